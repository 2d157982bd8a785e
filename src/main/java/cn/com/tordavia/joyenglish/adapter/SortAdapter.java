/*
 * Lists sorted schools or organisations with a letter header above only the first row of each
 * letter group. Sections are the char codes of first letters: getSectionForPosition reads a row's
 * letter, getPositionForSection scans for the first row starting with it, and getView compares the
 * two to decide on the header.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.SortModel;

import java.util.List;

/**
 * 按首字母分组的城市/学校列表。列表须已按字母排序（PinyinComparator），每组第一项上方显示字母，
 * 侧边栏（SideBar）通过 {@link #getPositionForSection(int)} 跳转。
 */
public class SortAdapter extends BaseListAdapter<SortModel> implements SectionIndexer {

	public SortAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.widget_sort_item, parent, false);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.widget_sort_item_letter);
			holder.title = (TextView) convertView.findViewById(R.id.widget_sort_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SortModel model = getItem(position);

		// 该项是所在字母组的第一项时显示字母
		int section = getSectionForPosition(position);
		// Example: rows with letters A, A, B give sections 65, 65, 66; row 1 finds the A group
		// starting at 0 and hides its letter, while row 2 is the first B and shows it.
		if (position == getPositionForSection(section)) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(model.getSortLetters());
		} else {
			holder.letter.setVisibility(View.GONE);
		}

		holder.title.setText(getName(model));
		return convertView;
	}

	/**
	 * 学校或城市的名称
	 */
	private String getName(SortModel model) {
		// A school name wins over an organisation name; a row with neither shows an empty title.
		if (model.getSchoolData() != null) {
			return model.getSchoolData().getName();
		}
		if (model.getOrgData() != null) {
			return model.getOrgData().getName();
		}
		return "";
	}

	/**
	 * @return 该位置的首字母（char值）
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = getItem(position).getSortLetters();
		// A row with no letter gets -1, which getPositionForSection never matches, so it never
		// shows a header.
		return (letters == null || letters.length() == 0) ? -1 : letters.charAt(0);
	}

	/**
	 * @param section
	 *            首字母的char值
	 * @return 第一个以该字母开头的位置，没有时返回 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getItem(i).getSortLetters();
			if (sortStr != null && sortStr.length() > 0) {
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are offered; callers work with the char-code sections directly.
		return null;
	}

	static final class ViewHolder {
		TextView letter;
		TextView title;
	}
}
