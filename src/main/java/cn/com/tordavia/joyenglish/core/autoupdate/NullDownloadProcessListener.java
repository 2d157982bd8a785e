/*
 * A download listener whose callbacks all do nothing, for callers that need a listener but don't
 * react to download outcomes.
 */
package cn.com.tordavia.joyenglish.core.autoupdate;

import cn.com.tordavia.joyenglish.AppException;

public class NullDownloadProcessListener implements DownloadProcessListener
{

	@Override
	public void downloadSuccess(Object... params)
			throws AppException {}

	@Override
	public void downloadFailed(Object... params)
			throws AppException {}

	@Override
	public void downloadComplete(Object... params)
			throws AppException {}

}
