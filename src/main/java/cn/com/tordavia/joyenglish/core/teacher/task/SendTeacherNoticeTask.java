/*
 * Sends a text notice to one class via TeacherApi.sendNotice, taking the text as the first execute
 * parameter. Empty text produces a FailedTaskResult with no network call. Otherwise the notice
 * entity from the response becomes the successful result.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.TeacherNoticeEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.TeacherApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

public class SendTeacherNoticeTask extends BusinessTask {

	private TeacherApi httpApi = new TeacherApi();
	private int classId;

	public SendTeacherNoticeTask(BaseActivity context,TaskProcessListener processListener, int classId) {
		super(context,processListener);
		this.classId = classId;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// At least one parameter is required; calling with none throws
		// ArrayIndexOutOfBoundsException, and a non-String throws ClassCastException.
		String content = (String) params[0];
		// Image and voice paths are always sent empty with length -1, so this task sends only
		// text.
		String imgPath = "";
		String voicePath = "";
		Integer length = -1;

		TaskResult result;

		if (StringUtils.isNotEmpty(content)) {
			ApiDataEntity<TeacherNoticeEntity> apiResult = httpApi.sendNotice(context, classId, content, imgPath, voicePath, length);

			result = new SuccessfulTaskResult<TeacherNoticeEntity>(apiResult.getData());
		} else {
			result = new FailedTaskResult<String>("失败");
		}

		return result;
	}
}
