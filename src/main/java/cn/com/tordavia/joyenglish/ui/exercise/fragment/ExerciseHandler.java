/*
 * Host-activity contract: supplies the shared exercise items and receives notice when the last
 * item is done.
 */
package cn.com.tordavia.joyenglish.ui.exercise.fragment;

import cn.com.tordavia.joyenglish.core.exercise.item.BaseItemContext;

import java.util.ArrayList;

public interface ExerciseHandler {
	public void onCompleteExercise();
	public ArrayList<BaseItemContext> getRecords();	
}
