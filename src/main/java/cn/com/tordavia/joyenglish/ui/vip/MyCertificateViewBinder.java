/*
 * Binds one certificate row of the grid: the creation time text, a star image chosen by
 * certificate level, and a delete checkbox whose visibility and state follow the entity's visible
 * and check flags. A single click listener, built with the fragment's handler, toggles the check
 * flag of the entity taken from the clicked view's tag and sends message 10101 so the fragment
 * recounts selections.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CertificateItemEntity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MyCertificateViewBinder extends EntityViewBinder {
	/**
	 * Shared by every row; renderEntity attaches it only while a row's visible flag is true.
	 */
	private View.OnClickListener clickListener;

	public MyCertificateViewBinder(final Handler handler) {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CertificateItemEntity entity = (CertificateItemEntity) v
						.getTag();
				// A null check flag counts as unchecked, so the first tap sets it to true.
				entity.setCheckFlag(entity.isCheckFlag() == null || !entity
						.isCheckFlag());
				handler.sendEmptyMessage(10101);
			}
		};
	}

	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {
		CertificateItemEntity entity = (CertificateItemEntity) wrapEntity
				.getData();

		TextView textView = (TextView) v
				.findViewById(R.id.text_adapter_textbook_unit);
		textView.setText(entity.getCreateTimeDesc());

		ImageView imageView = (ImageView) v
				.findViewById(R.id.img_adapter_textbook_url);

		CheckBox cbDelete = (CheckBox) v.findViewById(R.id.cb_delete);
		ImageView iv_item_click = (ImageView) v.findViewById(R.id.iv_item_click);
		// Levels 1 to 4 map to the matching star drawables and level 5 to vip_star_0; any other
		// level sets no background.
		switch (entity.getCertLevel()) {
		case 1:
			imageView.setBackgroundResource(R.drawable.vip_star_1);
			break;
		case 2:
			imageView.setBackgroundResource(R.drawable.vip_star_2);
			break;
		case 3:
			imageView.setBackgroundResource(R.drawable.vip_star_3);
			break;
		case 4:
			imageView.setBackgroundResource(R.drawable.vip_star_4);
			break;
		case 5:
			imageView.setBackgroundResource(R.drawable.vip_star_0);
			break;

		default:
			break;
		}

		// When the visible flag is not true, the listener passed is null, so the hidden checkbox
		// and click image get no toggle action.
		if (entity.isVisibleFlag() != null && entity.isVisibleFlag()) {
			cbDelete.setVisibility(View.VISIBLE);
			iv_item_click.setVisibility(View.VISIBLE);
			viewOnClickListener(iv_item_click, entity, clickListener);
			viewOnClickListener(cbDelete, entity, clickListener);
		} else {
			cbDelete.setVisibility(View.GONE);
			iv_item_click.setVisibility(View.GONE);
			viewOnClickListener(iv_item_click, entity, null);
			viewOnClickListener(cbDelete, entity, null);
		}

		// A null check flag renders as unchecked.
		if (entity.isCheckFlag() != null && entity.isCheckFlag()) {
			cbDelete.setChecked(true);
		} else {
			cbDelete.setChecked(false);
		}

	}

	/**
	 * Keeps the caller's loading image but always uses course_background for empty and failed
	 * loads, ignoring the two ids passed in.
	 */
	protected DisplayImageOptions getDisplayImageOptions(
			Integer onLoadingImageId, Integer emptyUriImageId,
			Integer onFailImageId) {
		return super.getDisplayImageOptions(onLoadingImageId,
				R.drawable.course_background, R.drawable.course_background);
	}
}
