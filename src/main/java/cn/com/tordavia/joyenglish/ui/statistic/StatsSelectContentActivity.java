/*
 * Lets the user pick a book, then a unit, then a part for a statistics query, and hands the choice
 * back to the caller. Each row opens a picker activity with its own request code (100 book, 101
 * unit, 102 part), and onActivityResult merges the returned extras into the StatsMemoryEntity
 * received in the intent. setSelectName then redraws the three labels and turns the submit button
 * on or off. It needs the views assigned in initContentView, so it only runs from there or after a
 * picker returns. Submit returns the edited entity as the result.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.StatsMemoryEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

public class StatsSelectContentActivity extends ProgressActivity {
	private StatsMemoryEntity statsEntity;
	private View submitBtn;
	private TextView name1Text, name2Text, name3Text;
	private int classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classId = super.getIntent().getExtras().getInt("classId");
		statsEntity = (StatsMemoryEntity) super.getIntent().getExtras()
				.getSerializable("statsEntity");
		super.setContentView(R.layout.activity_stats_select_content);
	}

	/**
	 * Labels show the stored names, or the please-select text when a name is empty.
	 */
	private void setSelectName() {
		if (!TextUtils.isEmpty(statsEntity.getBookName()))
			name1Text.setText(statsEntity.getBookName());
		else
			name1Text.setText(R.string.please_select);

		if (!TextUtils.isEmpty(statsEntity.getUnitName()))
			name2Text.setText(statsEntity.getUnitName());
		else
			name2Text.setText(R.string.please_select);

		if (!TextUtils.isEmpty(statsEntity.getPartName()))
			name3Text.setText(statsEntity.getPartName());
		else
			name3Text.setText(R.string.please_select);

		// Submit works only when all three ids are set. Otherwise its listener is removed, so taps
		// do nothing, and this overrides the listener set in initContentView.
		if (TextUtils.isEmpty(statsEntity.getBookId())
				|| TextUtils.isEmpty(statsEntity.getUnitId())
				|| TextUtils.isEmpty(statsEntity.getPartId())) {
			submitBtn.setBackground(super.getResources().getDrawable(
					R.drawable.shape_disabled_button));
			submitBtn.setOnClickListener(null);
		} else {
			submitBtn.setBackground(super.getResources().getDrawable(
					R.drawable.selector_button_4));
			submitBtn.setOnClickListener(this);
		}
	}

	@Override
	protected void initContentView(View contentView) {
		contentView.findViewById(R.id.layout1).setOnClickListener(this);
		contentView.findViewById(R.id.layout2).setOnClickListener(this);
		contentView.findViewById(R.id.layout3).setOnClickListener(this);

		submitBtn = contentView.findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(this);
		name1Text = (TextView) contentView.findViewById(R.id.tv_name1);
		name2Text = (TextView) contentView.findViewById(R.id.tv_name2);
		name3Text = (TextView) contentView.findViewById(R.id.tv_name3);
		setSelectName();
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_stats_selectcontent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing. The superclass is still called for every result.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				String id = data.getExtras().getString("bookId");
				// Units and parts belong to a book, so choosing a different book clears them. For
				// example, going from book "A" to "B" empties the unit and part, while picking "a"
				// again keeps them because the match ignores case.
				if (!id.equalsIgnoreCase(statsEntity.getBookId())) {
					statsEntity.setUnitId(null);
					statsEntity.setUnitName(null);
					statsEntity.setPartId(null);
					statsEntity.setPartName(null);
					statsEntity.setPartIndex(0);
				}
				// The suite type and id are kept here so they can be sent to the unit and part
				// pickers.
				statsEntity.setSuiteType(data.getExtras().getInt("suiteType"));
				statsEntity.setBookId(id);
				statsEntity.setBookName(data.getExtras().getString("bookName"));
				statsEntity.setSuiteId(data.getExtras().getString("suiteId"));
			} else if (requestCode == 101) {
				String id = data.getExtras().getString("id");
				// Likewise, a new unit clears the part and resets its index to 0.
				if (!id.equalsIgnoreCase(statsEntity.getUnitId())) {
					statsEntity.setPartId(null);
					statsEntity.setPartName(null);
					statsEntity.setPartIndex(0);
				}
				statsEntity.setUnitId(id);
				statsEntity.setUnitName(data.getExtras().getString("name"));
			} else if (requestCode == 102) {
				// The part picker also returns its list as JSON and the chosen position, which are
				// stored with the id and name.
				statsEntity.setPartJson(data.getExtras().getString("jsonList"));
				statsEntity.setPartIndex(data.getExtras().getInt("index"));
				statsEntity.setPartId(data.getExtras().getString("id"));
				statsEntity.setPartName(data.getExtras().getString("name"));
			}
			setSelectName();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each picker gets the current selection so it can start from it.
		if (v.getId() == R.id.layout1) {
			Intent intent = new Intent(this, StatsSelectBookActivity.class);
			intent.putExtra("suiteId", statsEntity.getSuiteId());
			intent.putExtra("bookId", statsEntity.getBookId());
			intent.putExtra("suiteType", statsEntity.getSuiteType());
			startActivityForResult(intent, 100);
		} else if (v.getId() == R.id.layout2) {
			// Units can only be chosen after a book, and parts only after a unit; otherwise a
			// short toast is shown. Type 1 asks for units under the book, and type 2 asks for
			// parts under the unit.
			if (!TextUtils.isEmpty(statsEntity.getBookId())) {
				Intent intent = new Intent(this,
						StatsSelectUnitPartActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("suiteId", statsEntity.getSuiteId());
				intent.putExtra("parentId", statsEntity.getBookId());
				intent.putExtra("contentId", statsEntity.getUnitId());
				startActivityForResult(intent, 101);
			} else {
				Toast.makeText(this, "请先选择教材", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.layout3) {
			if (!TextUtils.isEmpty(statsEntity.getUnitId())) {
				Intent intent = new Intent(this,
						StatsSelectUnitPartActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("suiteId", statsEntity.getSuiteId());
				intent.putExtra("parentId", statsEntity.getUnitId());
				intent.putExtra("contentId", statsEntity.getPartId());
				startActivityForResult(intent, 102);
			} else {
				Toast.makeText(this, "请先选择单元/章节", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.btn_submit) {
			// Returns the same entity object, edited in place, under the key it arrived with.
			Intent intent = new Intent();
			intent.putExtra("statsEntity", statsEntity);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	}
}
