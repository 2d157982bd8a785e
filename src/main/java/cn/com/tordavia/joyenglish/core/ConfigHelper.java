/*
 * Holds app-wide configuration in static fields that reloadConfig replaces as a whole and static
 * getters read. The three lists are final and are cleared and refilled in place, so a list
 * reference obtained earlier from getCommentList or getAdvList shows the new content after a
 * reload.
 */
package cn.com.tordavia.joyenglish.core;

import cn.com.tordavia.joyenglish.entity.net.ConfigDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ConfigEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class ConfigHelper {

	private static final List<ConfigDataEntity> tipList = new ArrayList<ConfigDataEntity>();
	private static final List<ConfigDataEntity> commentList = new ArrayList<ConfigDataEntity>();
	private static final List<ConfigDataEntity> advList = new ArrayList<ConfigDataEntity>();
	private static Integer evalStartFlag = new Integer(0);
	private static Integer evalColorFlag = new Integer(0);
	private static Integer vipFlag = new Integer(0);
	/**
	 * Returns null when no tips are loaded. Otherwise the index is the absolute random value
	 * modulo the tip count, e.g. 3 tips and a value of 7 give index 1.
	 */
	public static String getRandomTip() {
		String content = null;
		if (!tipList.isEmpty()) {
			Random random = new Random(System.currentTimeMillis());
			int index = Math.abs(random.nextInt()) % tipList.size();
			content = tipList.get(index).getContent();
		}
		return content;
	}

	public static List<ConfigDataEntity> getCommentList() {
		return commentList;
	}

	public static List<ConfigDataEntity> getAdvList() {
		return advList;
	}
	
	/**
	 * Lists are cleared before being refilled, so config and each of its three lists must be
	 * non-null; a null list makes addAll throw and leaves that list and any later ones empty.
	 */
	public static synchronized void reloadConfig(ConfigEntity config) {
		tipList.clear();
		commentList.clear();
		advList.clear();
		
		tipList.addAll(config.getTips());
		commentList.addAll(config.getComments());
		advList.addAll(config.getBanner());
		
		evalStartFlag = config.getEvalStartFlag();
		evalColorFlag = config.getEvalColorFlag();
		vipFlag = config.getVipFlag();
	}

	public static Integer getEvalStartFlag() {
		return evalStartFlag;
	}

	public static Integer getEvalColorFlag() {
		return evalColorFlag;
	}

	public static Integer getVipFlag() {
		return vipFlag;
	}
}
