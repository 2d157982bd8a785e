package cn.com.tordavia.joyenglish.thirdparty;

import android.content.Intent;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.JoinSchoolEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.TeacherApi;
import cn.com.tordavia.joyenglish.ui.MainActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.jpush.android.api.JPushInterface;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 教师端加入学校（直接登录时选择学校后）. Param: the school id (Integer). On success the school
 * data is copied onto the login user, the push tags are refreshed and MainActivity replaces every
 * open screen; the caller's loading dialog is closed either way.
 */
public class TeacherJoinSchoolTask extends BusinessTask {

	private TeacherApi httpApi = new TeacherApi();
	private BaseActivity context;

	public TeacherJoinSchoolTask(BaseActivity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		Integer schoolId = (Integer) params[0];
		ApiDataEntity<JoinSchoolEntity> apiResult = httpApi.joinSchool(context, schoolId);
		return new SuccessfulTaskResult<JoinSchoolEntity>(apiResult.getData());
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		//关闭转圈控制器
		context.closeLoadingProgress();

		JoinSchoolEntity entity = (JoinSchoolEntity) result.getResult();
		UserEntity loginUser = AppContext.getInstance().getLoginUserEntity();
		loginUser.setSchoolName(entity.getSchoolName());
		loginUser.setPreMiddleFlag(entity.isPreMiddleFlag());
		loginUser.setSchoolType(entity.getSchoolType());
		loginUser.setSchoolMoneyName(entity.getSchoolMoneyName());
		// 保存极光Tag标签: the server sends the tags comma separated. An empty value keeps the old
		// tags, as SubmitMyClassTask does.
		Set<String> tags = new LinkedHashSet<String>();
		if (entity.getTags() != null) {
			for (String tag : entity.getTags().split(",")) {
				if (tag.trim().length() > 0) {
					tags.add(tag.trim());
				}
			}
		}
		if (!tags.isEmpty()) {
			loginUser.setTags(tags);
			JPushInterface.setTags(AppContext.getInstance(), loginUser.getTags(), null);
		}

		// The school pickers and the direct-login screen are closed, then the main screen opens.
		AppManager.getAppManager().finishAllActivity();
		context.startActivity(new Intent(context, MainActivity.class));
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		// A failed result or a server error closes the progress indicator too, and the picker
		// stays open.
		context.closeLoadingProgress();
	}
}
