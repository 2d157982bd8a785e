/*
 * Holds a configuration payload: a splash entry, a list of VIP fee entries, advertisement and
 * evaluate-ratio objects, a rank banner list and two flags. Unlike the other entities in this
 * package it extends JoyEnglishEntity rather than BaseApiEntity.
 */
package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.net.ConfigDataEntity;

import java.util.List;

public class ConfigGuidEntity extends JoyEnglishEntity {
	/**
	 * The object and list fields are null until set, so callers reading splash, vipFees,
	 * advertisement, evaluateRatio or rankBanner need a null check.
	 */
	private SplashEntity splash;
	private List<VipFeesEntity> vipFees;
	private InlineModel2Entity advertisement;
	private InlineModel3Entity evaluateRatio;
	private List<ConfigDataEntity> rankBanner;
	/**
	 * Primitive booleans default to false, so a flag that was never set reads the same as an
	 * explicit false.
	 */
	private boolean vipWelcomeFlag;
	private boolean validChallengeCount;

	public SplashEntity getSplash() {
		return splash;
	}

	public void setSplash(SplashEntity splash) {
		this.splash = splash;
	}

	public List<VipFeesEntity> getVipFees() {
		return vipFees;
	}

	public void setVipFees(List<VipFeesEntity> vipFees) {
		this.vipFees = vipFees;
	}

	public InlineModel2Entity getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(InlineModel2Entity advertisement) {
		this.advertisement = advertisement;
	}

	public InlineModel3Entity getEvaluateRatio() {
		return evaluateRatio;
	}

	public void setEvaluateRatio(InlineModel3Entity evaluateRatio) {
		this.evaluateRatio = evaluateRatio;
	}

	public List<ConfigDataEntity> getRankBanner() {
		return rankBanner;
	}

	public void setRankBanner(List<ConfigDataEntity> rankBanner) {
		this.rankBanner = rankBanner;
	}

	public boolean isVipWelcomeFlag() {
		return vipWelcomeFlag;
	}

	public void setVipWelcomeFlag(boolean vipWelcomeFlag) {
		this.vipWelcomeFlag = vipWelcomeFlag;
	}

	public boolean isValidChallengeCount() {
		return validChallengeCount;
	}

	public void setValidChallengeCount(boolean validChallengeCount) {
		this.validChallengeCount = validChallengeCount;
	}
}
