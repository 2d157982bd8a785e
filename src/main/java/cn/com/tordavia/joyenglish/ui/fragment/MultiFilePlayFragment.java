/*
 * Drives the idle, loading and playing look of per-row audio buttons in a list from the messages
 * that MultiFilePlayer posts to a shared handler. WorkHandler takes the audio id and single flag
 * from the start-loading message into playingId and playingSingle. It then shows a progress bar,
 * starts or stops the button animation, and calls playSuccessFinished when the last file ends or
 * play stops. Subclasses supply each row's button, progress bar and mask views and the animation
 * itself. cancelAllAction resets the current button and drops pending messages when the data
 * changes, loading fails or the fragment is unchosen.
 */
package cn.com.tordavia.joyenglish.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.adapter.ViewBindEntityListAdapter;
import cn.com.tordavia.joyenglish.core.partwork.MultiFilePlayer;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadRecordFileTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.core.BizConfig;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

import java.util.concurrent.ConcurrentHashMap;

public abstract class MultiFilePlayFragment extends AbstractListFragment {
	
	/**
	 * The player is built with this handler, so its messages are handled on the looper of the
	 * thread that created the fragment.
	 */
	protected Handler handler = new WorkHandler(this);
	protected MultiFilePlayer player = new MultiFilePlayer(handler) ;
	protected ViewGroup myPlayButton = null;

	/**
	 * Id of the audio whose button currently shows playback, or null when nothing plays; together
	 * with playingSingle it decides which row view may be changed.
	 */
	private String playingId = null;
	private boolean playingSingle = false;
	private ConcurrentHashMap<String, View> myPlayArray = new ConcurrentHashMap<String, View>();
	protected RecordPlayListener playListener = null;
	
	/*取消所有动作*/
	public void cancelAllAction(){
		
		// stopPlay runs before playingId is cleared, because it needs the id to find and reset the
		// playing row's button.
		stopPlay();
		
		if (player != null) {
			player.stop();
		}
		playingId = null;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Binds a listener to the shared player and loads its audio through LoadRecordFileTask.
		playListener = new RecordPlayListener(mContext, player) {
			
			@Override
			protected LoadAudioFileTask getAudioFileTask(BaseActivity context,
					TaskProcessListener listener) {
				return new LoadRecordFileTask(context, listener);
			}
		};
	}
	
	public abstract void doInitView(View view);
	
	protected void stopPlay() {
		if (!TextUtils.isEmpty(playingId)) {
			stopPlayButton(playingId);
		}
		// drop every pending player message
		handler.removeMessages(BizConfig.MSG_PARTWORK_STARTLOADING);
		handler.removeMessages(BizConfig.MSG_PARTWORK_LOADING);
		handler.removeMessages(BizConfig.MSG_PARTWORK_STOPPLAY);
		handler.removeMessages(BizConfig.MSG_PARTWORK_STARTPLAY);
		// The media messages go too, so a MEDIA_FINISHED queued before the cancel cannot call
		// playSuccessFinished afterwards.
		handler.removeMessages(EvalConstants.MSG_MEDIA_PLAYING);
		handler.removeMessages(EvalConstants.MSG_MEDIA_FINISHED);
	}
	
	@Override
	public void onUnchoose() {
		super.onUnchoose();
		cancelAllAction();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null ;
			// Queued messages are dropped once the player is gone, since MEDIA_FINISHED handling
			// calls into the player.
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	private View getViewFromAdapter(String id) {
		if (!TextUtils.isEmpty(id)) {
			// A single play is looked up in myPlayArray first. Otherwise the row comes from a
			// ViewBindEntityListAdapter by audio id. Any other adapter, or an empty id, yields
			// null, which turns every button method into a no-op.
			if (playingSingle && myPlayArray.containsKey(id)) {
				return myPlayArray.get(id);
			} else if (adapter != null && adapter instanceof ViewBindEntityListAdapter) {
				return ((ViewBindEntityListAdapter)adapter).getView(id);
			}
		}
		
		return null;
	}
	
	protected abstract View getProgressBarFromViewGroup(View view);
	protected abstract View getPlayButtonFromViewGroup(View view);
	protected abstract View getMaskFromViewGroup(View view);
	protected abstract void startPlayButtonAnimation(View view, int duration);
	protected abstract void stopPlayButtonAnimation(View view);
	
	private final boolean checkSameView(MultiAudioPlayable audioEntity) {
		// Reads as null || (id match && single match). A row with no tag is always accepted. While
		// playingId is null, no tagged row matches, so a recycled row now bound to other audio is
		// left alone.
		return audioEntity == null || audioEntity.getAudioId().equals(playingId) &&
				playingSingle == audioEntity.isSingle();
	}
	
	private final void changePlayButton(View layout,int duration,boolean type) {
		if (layout != null) {
			MultiAudioPlayable audioEntity = (MultiAudioPlayable) layout.getTag();
			if (checkSameView(audioEntity)) {
				View view1 = getPlayButtonFromViewGroup(layout);
				View view2 = getProgressBarFromViewGroup(layout);
				View view3 = getMaskFromViewGroup(layout);
				if(view1 != null) {
					view1.setVisibility(View.VISIBLE);
				
					// true gives the playing look with the mask shown and the animation started;
					// false gives the idle look with progress bar and mask hidden.
					if(type) {
						if (view2 != null) 
							view2.setVisibility(View.GONE);
						if(view3 != null)
							view3.setVisibility(View.VISIBLE);
						
						LogUtils.e("####", view1 + "");
						startPlayButtonAnimation(view1,duration);
					}else {
						if(view2 != null)
							view2.setVisibility(View.GONE);
						if(view3 != null)
							view3.setVisibility(View.GONE);
						
						stopPlayButtonAnimation(view1);
					}
				}
			}
		}
	}
	
	protected final void stopPlayButton(String id) {
		changePlayButton(getViewFromAdapter(id), 0, false);
	}
	
	protected final void startPlayButton(String id,int duration) {
		changePlayButton(getViewFromAdapter(id), duration, true);
	}
	
	protected void continuePlayButton(String id, int duration) {
		changePlayButton(getViewFromAdapter(id), duration, true);
	}
	
	protected final void loadingPlayButton(String id) {
		View layout = getViewFromAdapter(id);
		if (layout != null) {
			MultiAudioPlayable audioEntity = (MultiAudioPlayable) layout.getTag();
			if (checkSameView(audioEntity)) {
				View view1 = getPlayButtonFromViewGroup(layout);
				View view2 = getProgressBarFromViewGroup(layout);
				View view3 = getMaskFromViewGroup(layout);

				// The play button is swapped for the progress bar only when the row has one; the
				// mask is shown either way.
				if (view2 != null) {
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
				}
				if(view3 != null)
					view3.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	@Override
	protected void afterNewData() {
		super.afterNewData();
		// New data rebinds the rows, so any playing state is dropped.
		cancelAllAction();
	}
	
	static class WorkHandler extends Handler {
		private MultiFilePlayFragment me;
		/**
		 * Keeps the last started id, because cancelAllAction clears playingId before the finish in
		 * MSG_MEDIA_FINISHED is reported.
		 */
		String ppid ;
		
		public WorkHandler(MultiFilePlayFragment me) {
			this.me = me;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case EvalConstants.MSG_MEDIA_PLAYING:
				// MEDIA_PLAYING and STARTPLAY both start the animation with duration 0.
				me.startPlayButton(me.playingId, 0);
				break;
			case EvalConstants.MSG_MEDIA_FINISHED:
				// no further file to play: the whole sequence is done
				if (!me.player.createPlayTask()) {
					
					// Exceptions from the subclass hook are caught and ignored here, and also
					// under STOPPLAY.
					me.cancelAllAction();
					try {
						me.playSuccessFinished(ppid);
						System.out.println("ppid==="+ppid);
					} catch (Exception e) {
					}
				}
				break;
			case BizConfig.MSG_PARTWORK_STOPPLAY:
				me.stopPlayButton(me.playingId);
				try {
					// Unlike MEDIA_FINISHED, playingId is still set here, so it is passed
					// directly.
					me.playSuccessFinished(me.playingId);
				} catch (Exception e) {
				}
				break;
			case BizConfig.MSG_PARTWORK_STARTLOADING:
				{
					// reset the previous button before switching to the new audio
					me.stopPlayButton(me.playingId);
					
					// msg.obj carries {audioId, isSingle}. For example, {"a1", false} makes a1 the
					// playing row, looked up through the adapter.
					Object[] objs = (Object[]) msg.obj;
					me.playingId = (String) objs[0];
					System.out.println("multy==="+me.playingId);
					ppid = me.playingId;
					me.playingSingle = (Boolean) objs[1];
				}
				break;
				
			case BizConfig.MSG_PARTWORK_STARTPLAY:
				me.startPlayButton(me.playingId, 0);
				break;
			case BizConfig.MSG_PARTWORK_LOADING:
				me.loadingPlayButton(me.playingId);
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Hook for subclasses, called with the id of the audio that ended; it does nothing by default.
	 */
	protected void playSuccessFinished(String playingId) {
		
	}
	
	@Override
	public void onFailed(Object... params) throws AppException {
		super.onFailed(params);
		// A failed load also ends playback so no button stays animated.
		cancelAllAction();
	}
}
