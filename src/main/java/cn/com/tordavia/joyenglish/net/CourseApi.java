/*
 * Fetches textbook unit data. Two methods request a unit's description text, one of them
 * encrypting its parameters first. downloadUnitFile downloads a unit's zip archive, unpacks it
 * into the app's unit directory, and reports through the given listeners. The class is abstract
 * but declares no abstract members here, and after unpacking is attempted the downloaded archive
 * is deleted.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.entity.common.textbook.UnitDescEntity;
import cn.com.tordavia.joyenglish.net.core.HttpDownloadListener;
import cn.com.tordavia.joyenglish.net.core.HttpHandler;
import cn.com.tordavia.joyenglish.net.core.UnzipListener;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public abstract class CourseApi extends BaseApi{

	private static final String TAG = CourseApi.class.getSimpleName();
	
	/**
	 * 下载Unit列表页里面的默认UnitDesc文件
	 * @param context
	 * @param unitId
	 * @return
	 * @throws AppException
	 */
	public String downloadMobileUnitDescFile(Context context,String unitId) throws AppException{
		String url= "tm/getMobileUnitDesc.action";
		HashMap pars = new HashMap();
		pars.put("unitId", unitId);
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "downloadMobileUnitDescFile.pars="+withoutToken(pars));
		// Returns the raw response text from requestBase using the get method instead of parsing
		// it into an entity.
		return super.requestBase(context,"get", url, pars, null, false);
	}


	/**
	 * 下载Unit详细文件
	 * @param context
	 * @param unitId
	 * @return
	 * @throws AppException
	 */
	public String downloadUnitDescFile(Context context,String unitId) throws AppException{
		String url= "student/getUnitDesc.action";
		HashMap pars = new HashMap();
		pars.put("unitId", unitId);
		pars.put("uuid", AppContext.getAesKey(context));
		
		// unitId and the AES key are encrypted together into one datas value. The map is then
		// cleared so neither goes out in plain form, and the token is added afterwards so it stays
		// unencrypted.
		String datas=BaseApi.getAesEncryptParams(pars);
		pars.clear();
		pars.put("datas", datas);
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "getTextbook.pars="+withoutToken(pars));
		UnitDescEntity unitDescEntity = super.get(context, UnitDescEntity.class,url, pars , null);
		// Returns null when get yields no entity; otherwise returns the unit string from it.
		return unitDescEntity!= null?unitDescEntity.getUnit():null;
	}

	/**
	 * 下载Unit压缩包
	 * @param context
	 * @param unitId
	 * @param unitUrl
	 * @param downloadProgress
	 * @param unitDownloadListener
	 * @return
	 */
	public boolean downloadUnitFile(Context context,String unitId,String unitUrl,HttpDownloadListener downloadProgress,UnzipListener unitDownloadListener){
		HttpHandler httphandler = HttpHandler.initialize(context);
		LogUtils.d(TAG, "unitUrl=\n"+unitUrl);
		// A random UUID file name keeps separate downloads from writing to the same zip; a null
		// file means nothing was downloaded, and the method returns false.
		File file=  httphandler.download(unitUrl, UUID.randomUUID().toString()+".zip", context,downloadProgress);
		LogUtils.d(TAG, "file=\n"+file);
		if(file!=null){
			LogUtils.d(TAG, "file.exists=\n"+file.exists());
			if (file.exists()) {
				try {
					String fileDir=FileUtils.getUnitDir(context);
					LogUtils.d(TAG, "fileDir=\n"+fileDir);
					// The unitId folder is created, but the archive is unpacked into the parent
					// unit directory, so the entry paths inside the zip decide where the files
					// land.
					File folder =new File(fileDir+File.separator+unitId);
					folder.mkdirs();
					ZipUtils.unZipFolder(file, fileDir, unitDownloadListener);
					return true;
				} catch (Exception e) {
					// Any unpack error is passed to the listener and logged, then false is
					// returned; the listener must be non-null at this point.
					unitDownloadListener.onFailure(e);
					LogUtils.e(TAG, e);
				}finally{
					// Deletes the zip whether unpacking succeeded or failed, after the return
					// value has been chosen.
					file.delete();
				}
			}
		}
		return false;
	}

	// 日志中不输出登录token
	private static HashMap withoutToken(HashMap pars) {
		// Copies before removing so the map passed to requestBase or get still holds the token;
		// only the logged copy loses it.
		HashMap copy = new HashMap(pars);
		copy.remove("token");
		return copy;
	}


}
