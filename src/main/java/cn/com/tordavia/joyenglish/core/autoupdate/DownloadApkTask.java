/*
 * Downloads an update package and stores it in the app's package folder. The single parameter
 * packs URL, version and update time joined with the separator. doTask splits it and downloads
 * through ServerApi, reporting progress via ApkDownloadListener. It then copies the temporary file
 * to a name built from version and update time, deletes the temporary file, and returns a success
 * result, or null when no file arrived.
 */
package cn.com.tordavia.joyenglish.core.autoupdate;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.task.AbstractDownloadTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.net.ServerApi;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadApkTask extends AbstractDownloadTask
{
	public static final String SEP = "@@@";
	
	private ServerApi httpApi = new ServerApi();

	@Override
	protected TaskResult doTask(Object... params) throws AppException
	{
		TaskResult result = null;
		
		publishTaskProgress(1);

		String[] arr = parseParams((String)params[0]);
		String apkUrl = arr[0];
		String version = arr[1];
		String updateTime = arr[2];
		publishTaskProgress(2);
		File downloadFile = httpApi.downloadApkFile(context, apkUrl, new ApkDownloadListener(this));
		LogUtils.i(TAG, "downloadFile="+downloadFile);
		if (downloadFile != null && downloadFile.exists())
		{
			File destDir = new File(FileUtils.getApkDir(context));
			destDir.mkdirs();
			File destFile = new File(FileUtils.getApkDir(context) + FileUtils.getApkFileName(version, updateTime));
			
			try
			{
				destFile.createNewFile();
				copyApkFile(downloadFile, destFile);
			}
			catch (IOException e)
			{
				// A partial copy is deleted and the error is rethrown as an AppException; the
				// finally block removes the temporary download in every case.
				destFile.delete();
				throw AppException.io(e);
			}
			catch(Exception e)
			{
				destFile.delete();
				throw AppException.run(e);
			}
			finally
			{
				downloadFile.delete();
			}
			publishTaskProgress(100);

			result = new SuccessfulTaskResult<Void>(null);
		}

		return result;
	}

	public static String makeParams(String ... strs)
	{
		if(strs==null || strs.length<=0)
			return null;
		StringBuffer buff = new StringBuffer();
		for(int i=0; i<strs.length-1; i++)
			buff.append(strs[i]).append(SEP);
		buff.append(strs[strs.length-1]);
		return buff.toString();
	}

	public static String[] parseParams(String params)
	{
		// String.split drops trailing empty parts, so doTask's arr[2] needs all three fields to be
		// non-empty.
		return params.split(SEP);
	}
	
	public void copyApkFile(File fromFile, File toFile) throws IOException
	{
		FileInputStream ins = new FileInputStream(fromFile);
		FileOutputStream out = new FileOutputStream(toFile);
		byte[] b = new byte[2048];

		int len;
		// progress advances from 91 to 99 evenly over the file's chunks
		double step = 9.0d/(fromFile.length()/(double)b.length);
		double count = step;
		while ((len = ins.read(b)) != -1)
		{
			out.write(b, 0, len);
			out.flush();
			int toalSize = (int)(91d + count);
			if(toalSize>99)
				toalSize=99;
			publishTaskProgress(toalSize);
			count += step;
		}

		out.close();
		ins.close();
	}
}
