/*
 * Renders one extend-book row in a statistics picker and returns the tapped book to the calling
 * activity. renderEntity fills the cover, name and summary from the wrapped
 * SimpleExtendbookEntity. It paints the text green when the book's id matches the bookId given at
 * construction. onClick reads the WrapDataEntity back from the tapped view's tag, puts the book's
 * id, name and the stored suite type in an Intent, sets it as an OK result and finishes the
 * activity.
 */
package cn.com.tordavia.joyenglish.core.stats;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.SimpleExtendbookEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class StatsExtendViewBinder extends EntityViewBinder implements
		OnClickListener {
	private BaseActivity context;

	private String bookId;
	private int suiteType;

	public StatsExtendViewBinder(BaseActivity context, String bookId,
			int suiteType) {
		this.context = context;
		this.bookId = bookId;
		this.suiteType = suiteType;
	}

	@Override
	protected void renderEntity(View view, WrapDataEntity wrapEntity)
			throws AppException {
		SimpleExtendbookEntity entity = (SimpleExtendbookEntity) wrapEntity
				.getData();

		ImageView img = (ImageView) view
				.findViewById(R.id.img_adapter_extend_unit_url);
		ImageLoaderHelper.displayImage(img, entity.getTitleImage());

		TextView nameText = (TextView) view
				.findViewById(R.id.text_adapter_extend_unit_name);
		nameText.setText(entity.getName());

		TextView summaryText = (TextView) view
				.findViewById(R.id.text_adapter_extend_unit_summary);
		summaryText.setText(entity.getSummary());

		// The numeric id is turned into a string and compared ignoring case, so an entity id of 12
		// matches a bookId of "12".
		if (String.valueOf(entity.getId()).equalsIgnoreCase(bookId)) {
			nameText.setTextColor(context.getResources().getColor(
					R.color.green_complete));
			summaryText.setTextColor(context.getResources().getColor(
					R.color.green_complete));
		} else {
			// Both branches set a color, so a row view rendered again for a different book does
			// not keep an earlier highlight.
			nameText.setTextColor(context.getResources().getColor(
					R.color.text_normal));
			summaryText.setTextColor(context.getResources().getColor(
					R.color.text_normal));
		}

		EntityViewBinder.viewOnClickListener(view, entity, this);
	}

	@Override
	public void onClick(View v) {
		WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
		SimpleExtendbookEntity entity = (SimpleExtendbookEntity) wrapEntity
				.getData();

		Intent data = new Intent();
		data.putExtra("suiteId", "");
		data.putExtra("bookId", String.valueOf(entity.getId()));
		data.putExtra("bookName", entity.getName());
		data.putExtra("suiteType", suiteType);

		// The starting activity receives bookId as a string, bookName and suiteType in
		// onActivityResult once this activity finishes.
		context.setResult(Activity.RESULT_OK, data);
		context.finish();
	}

	/**
	 * Keeps the caller's loading image but uses the extend course background for both the empty
	 * and the failure image.
	 */
	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoadingResId,
			Integer emptyResId, Integer onFailResId) {
		return super.getDisplayImageOptions(onLoadingResId,
				R.drawable.extend_course_bg, R.drawable.extend_course_bg);
	}

}
