package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Answer of a banner click trace. Its content is not read.
 */
public class TraceEntity extends JoyEnglishEntity {

}
