/*
 * Asks the server for its release info and yields a success result carrying it, keyed
 * "serverInfo", only when the server's version is newer than the installed one. A failed request,
 * missing data, or an equal or older version each give a failed result.
 */
package cn.com.tordavia.joyenglish.core.autoupdate;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ServerInfoEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.ServerApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.SystemUtils;

public class LoadServerInfoTask extends BusinessTask
{
	private ServerApi httpApi = new ServerApi();

	public LoadServerInfoTask(BaseActivity context, TaskProcessListener taskProcessListener)
	{
		super(context, taskProcessListener);
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException
	{
		TaskResult result = null;

		ApiDataEntity<ServerInfoEntity> resultEntity = httpApi.getServerInfo(context);

		if ((resultEntity != null) && resultEntity.isOk())
		{
			ServerInfoEntity serverInfo = resultEntity.getData();
			if(serverInfo != null && isVersionUpgrade(SystemUtils.getApkVersion(context), serverInfo.getVersion()))
				result = new SuccessfulTaskResult<ServerInfoEntity>(resultEntity.getData(), "serverInfo");
			else
				result = new FailedTaskResult<Void>(null);
		}
		else
		{
			result = new FailedTaskResult<Void>(null);
		}

		return result;
	}

	protected boolean isVersionUpgrade(String oldVersion, String newVersion)
	{
		// Compares dot-separated numeric parts from left to right. "1.2" against "1.3" is an
		// upgrade and so is "1.2" against "1.2.1", while "1.2.1" against "1.2" or two equal
		// versions are not. A part that is not an integer throws NumberFormatException.
		String[] oldSps = oldVersion.split("\\.");
		String[] newSps = newVersion.split("\\.");
		for (int i = 0;;i++)
		{
			int oldV = Integer.parseInt(oldSps[i]);
			int newV = Integer.parseInt(newSps[i]);
			if (newV > oldV)
			{
				return true;
			}
			else if (newV < oldV)
			{
				return false;
			}
			else if(i + 1 >= oldSps.length && i + 1 < newSps.length)
			{
				// old version exhausted while the new one has more parts
				return true;
			}
			else if(i + 1 >= newSps.length)
			{
				// The new version has run out of parts with every part equal so far, so it is not
				// newer.
				return false;
			}
		}
	}
}
