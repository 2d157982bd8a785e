package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Score adjustment of the configuration: a ratio above 0 is handed to the speech scorer.
 */
public class InlineModel3Entity extends JoyEnglishEntity {

	private float ratio; // 评分调整系数

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

}
