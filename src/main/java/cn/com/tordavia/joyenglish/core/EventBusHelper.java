/*
 * Applies a cache autoupdate event to the item an adapter's sparse array holds under the event
 * data key. Returns true only when that entry exists and its autoupdate call completes; a null
 * adapter, an absent key or an exception, which is logged, give false.
 */
package cn.com.tordavia.joyenglish.core;

import android.util.SparseArray;

import cn.com.tordavia.joyenglish.adapter.CacheAutoupdateAdapter;
import cn.com.tordavia.joyenglish.entity.common.AutoupdateFromCache;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.utils.LogUtils;

public abstract class EventBusHelper {
	private static final String TAG = EventBusHelper.class.getSimpleName();

	public static boolean changeEntityFromCacheAdapter(CacheAutoupdateEvent event,
			CacheAutoupdateAdapter adapter) {
		if (adapter != null) {
			SparseArray<AutoupdateFromCache> dataArray = adapter.getDataArray();
			AutoupdateFromCache entity = dataArray.get(event.getData().getKey());
			if (entity != null) {
				try {
					entity.autoupdate(event.getData());
					return true;
				} catch (Exception e) {
					LogUtils.e(TAG,e);
				}
			}
		}
		return false;
	}
}
