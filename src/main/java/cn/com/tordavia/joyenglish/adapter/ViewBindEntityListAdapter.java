/*
 * Adds to the wrapped-entity list adapter an index from audio id to the row's child view with the
 * given layout id. The index is filled as rows are drawn and read back through getView(String). It
 * exists only when a nonzero layout id is given, and subclasses turn it off per mode by overriding
 * hasPlayable.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.concurrent.ConcurrentHashMap;

public class ViewBindEntityListAdapter extends WrapEntityListAdapter { 
	
	/**
	 * Stays null when layoutId is 0, which getView(String) treats as no match.
	 */
	private ConcurrentHashMap<String, View> viewArray = null; 
	
	private int layoutId;

	public ViewBindEntityListAdapter(BaseActivity context, int[] resources, int layoutId) {
		super(context, resources);
		
		this.layoutId = layoutId;
		
		if (this.layoutId != 0) {
			viewArray = new ConcurrentHashMap<String, View>(); 
		}
	}
	
	public ViewBindEntityListAdapter(BaseActivity context, int[] resources) {
		this(context, resources, 0);
	} 

	public ViewBindEntityListAdapter(BaseActivity context, int resources, int layoutId) {
		this(context, new int[] {resources}, layoutId);
	}
	
	public ViewBindEntityListAdapter(BaseActivity context, int resources) {
		this(context, resources, 0);
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = super.getView(position, convertView, parent);

		// 将可播放实体的音频ID与布局View对应起来，便于按ID查找View.
		if (hasPlayable() && layoutId != 0) {
			
			View layoutView = v.findViewById(layoutId);
			
			// The tag must be a WrapDataEntity wrapping a MultiAudioPlayable; other types throw
			// ClassCastException.
			if (layoutView != null && v.getTag() != null) {
				
				WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
				MultiAudioPlayable audioEntity = (MultiAudioPlayable) wrapEntity.getData();
				
				// Empty or null ids are skipped, which also keeps null keys out of the
				// ConcurrentHashMap; a repeated id maps to the newest view.
				if (!TextUtils.isEmpty(audioEntity.getAudioId())) {
					viewArray.put(audioEntity.getAudioId(), layoutView);
				}  
				
				// The row's tag is then replaced by the audio entity itself.
				v.setTag(audioEntity);
			} 
		}

		return v;
	}
	
	protected boolean hasPlayable() {
		return true;
	}

	public View getView(String id) {
		return id == null || viewArray == null ? null : viewArray.get(id);
	}
}
