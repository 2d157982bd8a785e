package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * The advertisement block of the configuration. No present screen reads its fields.
 */
public class InlineModel2Entity extends JoyEnglishEntity {

}
