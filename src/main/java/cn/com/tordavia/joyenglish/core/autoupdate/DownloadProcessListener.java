/*
 * Callbacks for the outcome of a package download, each taking free-form arguments and allowed to
 * throw AppException.
 */
package cn.com.tordavia.joyenglish.core.autoupdate;

import cn.com.tordavia.joyenglish.AppException;

/**
 * 下載安裝包監聽者
 */
public interface DownloadProcessListener
{
	public void downloadSuccess(Object ...params) throws AppException;
	
	public void downloadFailed(Object ...params) throws AppException;
	
	public void downloadComplete(Object ...params) throws AppException;
}
