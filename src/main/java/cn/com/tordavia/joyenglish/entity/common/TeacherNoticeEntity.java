package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A notice the teacher sent to a class, as the server confirms it. The sending screens read none of
 * its fields.
 */
public class TeacherNoticeEntity extends JoyEnglishEntity {

}
