/*
 * Loads one page of the works a user has shared. The user id and paging values are fixed in the
 * constructor, and doTask ignores its params and calls findMyShareList with them. The page comes
 * back together with the type marker, so the listener can tell a refresh from a load-more.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadPartWorkCommentsTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 我分享过的作品列表
 */
public class LoadMyShareListTask extends BusinessTask {
	private static final String TAG = LoadPartWorkCommentsTask.class
			.getSimpleName();

	private UserApi userApi;
	private Integer wxId;
	private Integer pageStart;
	private Integer pageSize;
	private String type; // 刷新，加载更多标识

	public LoadMyShareListTask(BaseActivity context,
			TaskProcessListener listener, String type, Integer wxId,
			Integer pageStart, Integer pageSize) {
		super(context, listener);
		userApi = new UserApi();
		this.type = type;
		this.wxId = wxId;
		this.pageStart = pageStart;
		this.pageSize = pageSize;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		ArrayList<PartWorkEntity> result = userApi.findMyShareList(
				context, wxId,  pageStart, pageSize);
		// The type string is carried in the result unchanged, and doTask itself behaves the same
		// for refresh and load-more.
		return new SuccessfulTaskResult<ArrayList<PartWorkEntity>>(result,
				type);
	}
}
