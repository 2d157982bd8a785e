package cn.com.tordavia.joyenglish.entity.common.textbook;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A high score of the user on an exercise of a unit. No screen reads its fields yet.
 */
public class ExerciseApiEntity extends JoyEnglishEntity {

}
