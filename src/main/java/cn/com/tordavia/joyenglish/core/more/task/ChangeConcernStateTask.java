/*
 * Toggles whether the user follows a classmate and redraws the follow button. The clicked view is
 * the only parameter and carries the MyClassmateEntity as its tag. doTask calls cancelFollow or
 * addFollow based on the entity's current follow flag, copies the returned follow and fan flags
 * into that entity, and passes the original params on in the result. taskSuccess reads the view
 * back from those params, picks one of four icons from the two flags, then pulses the icon.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import android.view.View;
import android.widget.ImageView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.more.MyClassmateEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.daimajia.androidanimations.library.attention.PulseAnimator;

/**
 * 点击关注按钮的交互
 */
public class ChangeConcernStateTask extends BusinessTask {
	protected UserApi userApi = new UserApi();
	protected boolean isCurrentShared;

	public ChangeConcernStateTask(BaseActivity context) {
		super(context);
	}

	@Override
    protected TaskResult doTask(Object... params) throws AppException {
		View view = (View) params[0];
		MyClassmateEntity mMyClassmateEntity = (MyClassmateEntity) view.getTag();
		ApiDataEntity<MyClassmateEntity> result = new ApiDataEntity<MyClassmateEntity>();
		// 已关注则取消关注，否则加关注
		if (mMyClassmateEntity.getConcernFlag()) {
			result = userApi.cancelFollow(context, mMyClassmateEntity.getId());
		} else {
			result = userApi.addFollow(context, mMyClassmateEntity.getId());
		}
		// 成功后设置关注、粉丝状态
		mMyClassmateEntity.setConcernFlag(result.getData().getConcernFlag());
		mMyClassmateEntity.setFansFlag(result.getData().getFansFlag());
		view.setTag(mMyClassmateEntity);
		// Returning params is what keeps the clicked view reachable from taskSuccess.
		return new SuccessfulTaskResult<Object>(0, params);
    }

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		SuccessfulTaskResult sr = (SuccessfulTaskResult) result;
		// 加关注按钮界面效果
		View view = (View) sr.getParams()[0];
		MyClassmateEntity myClassmate = (MyClassmateEntity) view.getTag();
		ImageView imgConcern = (ImageView) view.findViewById(R.id.item_more_classmate_img_focus);
		View textConcern = view.findViewById(R.id.text_classmate_jiguanzhu);
		// Both flags true gives the mutual icon, only fan gives the followed-me icon, and only
		// follow gives the following icon. Neither gives the plain icon, which is the only case
		// that shows the follow text.
		if (myClassmate.getFansFlag()) {
			if (myClassmate.getConcernFlag()) {
				imgConcern.setImageResource(R.drawable.classmate_guanzhu_both);
				textConcern.setVisibility(View.GONE);
			} else {
				imgConcern.setImageResource(R.drawable.classmate_guanzhu_me);
				textConcern.setVisibility(View.GONE);
			}
		} else {
			if (myClassmate.getConcernFlag()) {
				imgConcern.setImageResource(R.drawable.classmate_guanzhu_other);
				textConcern.setVisibility(View.GONE);
			} else {
				imgConcern.setImageResource(R.drawable.classmate_guanzhu);
				textConcern.setVisibility(View.VISIBLE);

			}
		}
		// 添加动画效果
		PulseAnimator animator = new PulseAnimator(1.1f);
		animator.prepare(imgConcern);
		animator.animate();
	}
}
