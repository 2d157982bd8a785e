/*
 * Toggles whether a work is recommended. The ImageView is the only parameter and carries a
 * Recommendable as its tag. doTask calls cancelRecommendedWork or recommendedWork with the tag's
 * recommend id, and taskSuccess then flips the tag's flag locally and swaps the icon.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import android.widget.ImageView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.Recommendable;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.daimajia.androidanimations.library.attention.PulseAnimator;

/**
 * 作品推荐
 */
public class ChangeRecommendedStateTask extends BusinessTask {
	protected UserApi userApi = new UserApi();

	public ChangeRecommendedStateTask(BaseActivity context) {
		super(context);
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		ImageView imgRecommended = (ImageView) params[0];
		Recommendable entity = (Recommendable) imgRecommended.getTag();
		// A null flag counts as not recommended, so it leads to a recommend call.
		if (entity.getRecommendFlag() != null && entity.getRecommendFlag()) {
			userApi.cancelRecommendedWork(context, entity.getRecommendId());
		} else {
			userApi.recommendedWork(context, entity.getRecommendId());
		}
		return new SuccessfulTaskResult<Object>(0, params);
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		ImageView imgRecommended = (ImageView) result.getParams()[0];
		Recommendable entity = (Recommendable) imgRecommended.getTag();
		// 更新推荐标记
		entity.setRecommendFlag(!(entity.getRecommendFlag() != null && entity.getRecommendFlag()));
		// 更新界面
		if (entity.getRecommendFlag() != null && entity.getRecommendFlag()) {
			imgRecommended.setImageResource(R.drawable.tuijian_p);
			// 添加动画效果
			PulseAnimator animator = new PulseAnimator(1.1f);
			animator.prepare(imgRecommended);
			animator.animate();
		} else {
			imgRecommended.setImageResource(R.drawable.tuijian);
		}
	}
}
