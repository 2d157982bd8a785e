/*
 * Lays out a vertical list of stories with a blank row at each end and story rows in between,
 * alternating two layouts by parity. getItemViewType picks the layout, and initItemView inflates
 * it only when no view is recycled. getView then fills interior rows by wrapping each entity with
 * its position and passing it to the supplied ViewBinder.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.levelread.StoryDetailEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LevelReadingAdapter extends BaseListAdapter<StoryDetailEntity> {

	private static final String TAG = LevelReadingAdapter.class.getSimpleName();

	private BaseActivity context;
	private SimpleAdapter.ViewBinder viewBinder;

	public LevelReadingAdapter(BaseActivity context, SimpleAdapter.ViewBinder viewBinder) {
		super(context);
		this.context = context;
		this.viewBinder = viewBinder;
	}

	static class LevelReadingViewHolder {
		TextView textView;
		ImageView imageView;
		ImageView lineImageView;
		ImageView lockImageView;
	}

	/**
	 * A non-null convertView is reused as is, relying on the list to hand back a view of the same
	 * type; getViewTypeCount reports three types so that holds.
	 */
	private View initItemView(int pos, View convertView) {

		int type = this.getItemViewType(pos);

		if (convertView == null) {
			switch (type) {
			case 0: {
				LevelReadingViewHolder holder = new LevelReadingViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_levelreading_story2, null);

				holder.lineImageView = (ImageView) convertView.findViewById(R.id.img_adapter_levelreading_story_line2);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_adapter_levelreading_story_url2);
				holder.lockImageView = (ImageView) convertView.findViewById(R.id.img_adapter_levelreading_story_lock2);

				convertView.setTag(holder);

				break;
			} 
			case 1: {
				LevelReadingViewHolder holder = new LevelReadingViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_levelreading_story1, null);

				holder.lineImageView = (ImageView) convertView.findViewById(R.id.img_adapter_levelreading_story_line1);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_adapter_levelreading_story_url1);
				holder.lockImageView = (ImageView) convertView.findViewById(R.id.img_adapter_levelreading_story_lock1);

				convertView.setTag(holder);
				break;
			} 
			case 2: {
				LevelReadingViewHolder holder = new LevelReadingViewHolder();
				// The blank row gets an empty holder; its fields are never read because blank rows
				// are not bound.
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_levelreading_story_blank, null);

				convertView.setTag(holder);
				break;
			}
			}
		}

		return convertView;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View view = initItemView(pos, convertView);

		// Only interior positions are bound, so with fewer than three items nothing is bound.
		if (pos > 0 && pos < this.getCount() - 1) {
			StoryDetailEntity detailEntity = getItem(pos);
			LevelReadingViewHolder holder = (LevelReadingViewHolder) view.getTag();

			// The last interior row hides its connecting line.
			if (pos == this.getCount() - 2) {
				holder.lineImageView.setVisibility(View.INVISIBLE);
			} else {
				holder.lineImageView.setVisibility(View.VISIBLE);
			}

			WrapDataEntity wrapEntity = new WrapDataEntity(detailEntity);
			// Sn is set to the row position before the binder sees it.
			wrapEntity.setSn(pos);

			if (viewBinder != null) {
				viewBinder.setViewValue(view, wrapEntity, "");
			}
		}
 
		return view;
	}

	@Override
	public int getItemViewType(int pos) {

		// With five items, positions 0 and 4 give type 2, positions 1 and 3 give type 1 (story1
		// layout), and position 2 gives type 0 (story2 layout).
		return pos > 0 && pos < this.getCount() - 1? pos % 2 : 2;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
}
