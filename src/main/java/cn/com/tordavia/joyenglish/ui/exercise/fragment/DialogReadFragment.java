/*
 * Role-play variant of the reading exercise in which the user plays one role. For each dialog
 * line, the fragment hands off to the inherited recording flow when the line belongs to that role.
 * Otherwise it plays the other role's audio segment itself. Playback runs through a media
 * controller that reports back by messages to an inner Handler, and a finished segment moves on
 * through nextOrFinish. Pausing follows the same role test.
 */
package cn.com.tordavia.joyenglish.ui.exercise.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.meida.MediaPlayerController;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.widget.ImageProgressButton;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

import java.io.File;

public class DialogReadFragment extends ReadFragment {
	private DialogWorkHandler mDialogWorkHandler;
	private MediaPlayerController mMediaPlayerController;
	protected TextView mTxtRoleName;
	protected View mVwRoleInfo;
	protected ImageProgressButton mProgressButtonPlay;
	private String actRoleName;
	
	
	@Override
	public void onDestroy() {
		// The controller is created in initView, so it is released here before the fragment goes
		// away to free the player.
		mMediaPlayerController.release();
		super.onDestroy();
	}

	@Override
	protected void initView(Bundle savedInstanceState, View rootView)
			throws AppException {
		super.initView(savedInstanceState, rootView);
		// A dialog needs at least two roles; fewer is reported as an AppException before any
		// player is set up.
		if(mPart.getRoles().size()<2)
			throw  AppException.run(new Exception("角色定义错误"));
		actRoleName=getArguments().getString("roleName");
		// The Handler is bound to the looper of the thread running initView. The controller posts
		// its progress, error and finish messages to it.
		mDialogWorkHandler=new DialogWorkHandler();
		mMediaPlayerController=new MediaPlayerController(mDialogWorkHandler);
		mMediaPlayerController.init();
		
		mTxtRoleName=(TextView)mRootView.findViewById(R.id.item_dialog_role_name);
		mVwRoleInfo=mRootView.findViewById(R.id.item_dialog_role_info);
		mVwRoleInfo.setVisibility(View.VISIBLE);
		 
	}
	@Override
	protected void beginRecord() {
		 RecordEntity record=getCurItemContext().getRecord();
    	 mTxtRoleName.setText("角色:"+record.getRole());
    	 // The role name from the "roleName" argument decides whose turn it is; it must be
    	 // non-null, or equals throws.
    	 if(actRoleName.equals(record.getRole())){
    		 super.beginRecord();
    	 }else{
    		 // other role's line: play its recording instead of recording the user
    		 mProgressBarRecord.setVisibility(View.INVISIBLE);
    		// Sound files live in the sound subfolder of the course folder, and only the record's
    		// from/to millisecond range is played.
    		String mp3Path=mCourseFileDir+ "sound" +File.separator+record.getSound();
    		try {
    			mMediaPlayerController.play(mp3Path, record.getFromMilliseconds(), record.getToMilliseconds());
    		} catch (AppException e) {
    			e.makeToast(mContext);
    		}
    		ViewGroup.LayoutParams lp=mProgressForeground.getLayoutParams();
    		// Multiplying before dividing keeps integer precision: width 300 at index 1 of 6
    		// records gives 300*2/6 = 100.
    		lp.width=mProgressWidth*(mCurRecIndex+1)/mPart.getRecords().size();
    		mProgressForeground.setLayoutParams(lp);
    		mTxtCurrent.setText(""+(mCurRecIndex+1));
    	 }
	}
	@Override
	protected void pauseExercise() {
		RecordEntity record=getCurItemContext().getRecord();
		 if(actRoleName.equals(record.getRole())){
			 super.pauseExercise();
		 }else{
			 // For the other role, a running text scroll is paused; otherwise the playing segment
			 // is stopped.
			 if(mTxt1.isScrolling())
				 mTxt1.pause();
			 else
				 mMediaPlayerController.stop();
		 }
	}

	@Override
	protected void clearMessage(boolean isAll) {
		super.clearMessage(isAll);
		// Dropping pending playback messages keeps a stale finish message from advancing to the
		// next line after a restart.
		mDialogWorkHandler.removeMessages(EvalConstants.MSG_MEDIA_FINISHED);
		mDialogWorkHandler.removeMessages(EvalConstants.MSG_MEDIA_PLAYING);
		mDialogWorkHandler.removeMessages(EvalConstants.MSG_EXCEPTION);
	}
	
	private class DialogWorkHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what ) {
			case EvalConstants.MSG_MEDIA_PLAYING:{
				// playback progress
				int totalDur=msg.arg1;
				int curDur=msg.arg2;
			}
			break;
			case EvalConstants.MSG_EXCEPTION:{
				// playback error
				AppException e=(AppException)msg.obj;
				e.makeToast(mContext);
			}
			break;
			case EvalConstants.MSG_MEDIA_FINISHED:{
				// playback finished
				nextOrFinish();
			}
			break;
			}

			super.handleMessage(msg);
		}
	}
}
