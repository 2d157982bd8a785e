/*
 * Static wrappers around JsonUtils parsing that log an AppException and return null instead of
 * throwing. The context is used only to get the error description for the log.
 */
package cn.com.tordavia.joyenglish.core;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class JsonHelper extends JoyEnglishEntity {
	
	private static final String TAG = JsonHelper.class.getSimpleName();
	
	/**
	 * Parse failures are logged as warnings; the cast is unchecked, so callers must handle a null
	 * result.
	 */
	public static final <T> T getEntityFromJson(Context context,String json,Class<T> clz) {
		Object configEntity = null;
		try {
			configEntity = JsonUtils.parseObject(json, clz);
		} catch (AppException e) {
			LogUtils.w(TAG,e.getDescp(context));
		}
		return (T) configEntity;
	}
	
	/**
	 * Unlike the single-object method, failures here are logged as errors; the result is null on
	 * failure.
	 */
	public static final <T> List<T> getListFromJson(Context context, String json,Class<T> clz) {
		ArrayList<T> list=null;
		try {
			list = JsonUtils.parseList(json, clz);
		} catch (AppException e) {
			LogUtils.e(TAG,e.getDescp(context));
		}
		return list;
	}
}
