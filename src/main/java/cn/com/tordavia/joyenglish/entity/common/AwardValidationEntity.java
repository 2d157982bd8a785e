package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Answer of the check whether the user's receiver information is complete before an exchange.
 * The present screens read none of its fields.
 */
public class AwardValidationEntity extends JoyEnglishEntity {

}
