/*
 * Lets callers fetch an adapter's AutoupdateFromCache rows as a SparseArray.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.util.SparseArray;

import cn.com.tordavia.joyenglish.entity.common.AutoupdateFromCache;

public interface CacheAutoupdateAdapter {
	public SparseArray<AutoupdateFromCache> getDataArray();
}
