/*
 * Toggles whether one of the user's works is shared. The clicked item view is the only parameter
 * and carries the PartWorkEntity as its tag. doTask calls cancelShareWork or shareWork based on
 * the current share flag. taskSuccess reads the view back from the result params, flips the flag,
 * updates the share icon and label inside that view, and pulses the icon.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.daimajia.androidanimations.library.attention.PulseAnimator;

/**
 * 作品分享
 */
public class ChangeShareStateTask extends BusinessTask {
	protected UserApi userApi = new UserApi();
	protected boolean isCurrentShared;

	public ChangeShareStateTask(BaseActivity context) {
		super(context);
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		View view = (View) params[0];
		PartWorkEntity work = (PartWorkEntity) view.getTag();
		// 分享或者取消分享
		if (work.getShareFlag()) {
			userApi.cancelShareWork(context, work.getId());
		} else {
			userApi.shareWork(context, work.getId());
		}
		return new SuccessfulTaskResult<Object>(0, params);
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		SuccessfulTaskResult sr = (SuccessfulTaskResult) result;
		// 分享按钮的界面效果
		View view = (View) sr.getParams()[0];
		PartWorkEntity work = (PartWorkEntity) view.getTag();
		ImageView imgShare = (ImageView) view.findViewById(R.id.item_more_mywork_img_share);
		TextView txtShare = (TextView) view.findViewById(R.id.item_more_mywork_share);
		// 更新分享标记
		work.setShareFlag(!work.getShareFlag());
		// When the work is shared, the label offers to cancel sharing; when it is not, the label
		// offers to share.
		if (work.getShareFlag()) {
			imgShare.setImageResource(R.drawable.ic_share);
			txtShare.setText("取消分享");
		} else {
			imgShare.setImageResource(R.drawable.ic_share_n);
			txtShare.setText("点击分享");
		}
		// 添加动画效果
		PulseAnimator animator = new PulseAnimator(1.3f);
		animator.prepare(imgShare);
		animator.animate();
	}

	@Override
	protected void taskFailed(TaskResult result) throws AppException {
		super.taskFailed(result);
	}
}
