/*
 * Base for exercise screens. It reads the exercise and its part from the fragment arguments, takes
 * the shared item list from the host activity, and walks that list by index through
 * getCurItemContext and nextItem. A pause button tap, or the fragment leaving the foreground,
 * clears isPlaying and calls the pauseExercise hook. A dialog then waits for the user, and
 * dismissing or cancelling it calls resumeExercise and sets isPlaying back. The dlg field doubles
 * as a flag so that only one pause dialog is open at a time.
 */
package cn.com.tordavia.joyenglish.ui.exercise.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.exercise.item.BaseItemContext;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;

import java.util.ArrayList;

public abstract class BaseExerciseFragment extends BaseFragment implements View.OnClickListener {
	protected ArrayList<BaseItemContext> mItems;
	protected int mCurRecIndex;
	protected PartyEntity mPart;
	protected ExerciseEntity mExercise;
	protected View mBtnPause;
	protected boolean isPlaying;
	protected AlertDialog.Builder dlg;
	protected ExerciseHandler  mExerciseHandler;
	protected String mDescp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a serializable ExerciseEntity under "exercise", or the getParty
		// call below fails.
		mExercise=(ExerciseEntity)getArguments().getSerializable("exercise");
		mPart=mExercise.getParty();
		
    	mCurRecIndex=0;
		isPlaying=true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ExerciseHandler, or this cast throws
		// ClassCastException. onAttach runs before onCreate, so mItems is set before subclass view
		// code reads it.
		mExerciseHandler=(ExerciseHandler)activity;
		mItems=mExerciseHandler.getRecords();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.button_pause){
			pause();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isPlaying=false;
		pauseExercise();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPause has already set isPlaying to false, so returning to the foreground shows the
		// pause dialog instead of resuming at once.
		showPauseDlg();
	}

	public String getDescp() {
		return mDescp;
	}

	public void setDescp(String descp) {
		this.mDescp = descp;
	}
	
	protected void pause(){
		if(isPlaying){
			// isPlaying must be false before showPauseDlg, because the dialog only opens when not
			// playing.
			isPlaying=false;			
			showPauseDlg();
			
			pauseExercise();
		}
	}
	
	protected void initView(Bundle savedInstanceState,View rootView)  throws AppException {
    	mBtnPause=rootView.findViewById(R.id.button_pause);
    	if(mBtnPause!=null)
    		mBtnPause.setOnClickListener(this);
	}

	private void dismissPauseDlg(){
		resumeExercise();
		isPlaying=true;
		// Clearing the builder lets the next pause open a new dialog.
		dlg=null;
	}
	private void showPauseDlg(){
		// The null check stops a second dialog from stacking when onPause and onResume run while
		// one is already up.
		if(!isPlaying&&dlg==null){
        	dlg = new AlertDialog.Builder(mContext);
        	dlg.setTitle("提示");
        	dlg.setMessage("暂停了，快点回来哦!");
        	dlg.setPositiveButton("取消暂停",
        			new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissPauseDlg();
						}
        				
        			}
        	).create();
        	// Cancelling with the back button resumes the exercise the same way as the positive
        	// button.
        	dlg.setOnCancelListener(
        			new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							dismissPauseDlg();
						}
					}
					);
        	dlg.show();
        }
	}
	protected void pauseExercise(){
	}
	protected void resumeExercise(){
		
	}
	protected BaseItemContext getCurItemContext(){
    	// Returns null once the index is past the end, including for an empty item list.
    	if(mCurRecIndex<mItems.size())
   		 return mItems.get(mCurRecIndex);
   	else
   		return null;
    }
    protected boolean nextItem(){
   		boolean ret;
   		// Advances only while a later item exists. With 3 items the index goes 0, 1, 2, and at 2
   		// it stays put and returns false so the caller can finish.
   		if(mItems.size()-1>mCurRecIndex){
   			mCurRecIndex++;
   			ret=true;
   		}
   		else{
   			ret=false;
   		}
   		return ret;
    }
}
