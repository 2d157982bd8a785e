/*
 * Fetches the teacher's class list through ClassApi.findTeacherAllClass in doTask and wraps it in
 * a SuccessfulTaskResult. When a list was given to the second constructor, taskSuccess replaces
 * that list's contents with the fetched classes, so the caller sees the new data in the same list
 * object.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.net.ClassApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载老师的班级数据
 */
public class LoadTeacherClassTask extends BusinessTask {

	/**
	 * Caller-owned list that is refilled on success; it stays null with the listener constructor,
	 * and then taskSuccess does only the base handling.
	 */
	private List<ClassEntity> classList;
	private ClassApi httpApi = new ClassApi();

	public LoadTeacherClassTask(BaseActivity context, TaskProcessListener processListener) {
		super(context, processListener);
	}

	public LoadTeacherClassTask(BaseActivity context, List<ClassEntity> classList) {
		super(context);
		this.classList = classList;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		ArrayList<ClassEntity> apiResult = httpApi.findTeacherAllClass(context);
		return new SuccessfulTaskResult<ArrayList<ClassEntity>>(apiResult);
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		if (classList != null) {
			// Both steps run under the list's own lock, so code that also synchronizes on this
			// list never sees it between clear and addAll.
			synchronized (classList) {
				classList.clear();
				// The cast matches doTask, which always returns an ArrayList of ClassEntity.
				classList.addAll((List<ClassEntity>) result.getResult());
			}
		}
	}

}
