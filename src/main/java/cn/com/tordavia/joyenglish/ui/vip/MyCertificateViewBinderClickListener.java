/*
 * Handles taps on certificate grid items by opening MyCertificateDetailActivity for the tapped
 * certificate; the fragment removes this listener while in edit mode and restores it afterwards.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.content.Intent;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.listener.EntityAdapterClickListener;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CertificateItemEntity;

public class MyCertificateViewBinderClickListener extends
		EntityAdapterClickListener {

	public MyCertificateViewBinderClickListener(BaseActivity context) {
		super(context);
	}

	protected void redirectToPage(WrapDataEntity wrapEntity) {
		CertificateItemEntity entity = (CertificateItemEntity) wrapEntity
				.getData();
		int id = entity.getId();

		// The detail screen receives the certificate's id as an int extra under the key "id".
		Intent intent = new Intent(context, MyCertificateDetailActivity.class);
		intent.putExtra("id",id);
		context.startActivity(intent);

	}

	/**
	 * Long presses start no navigation here; the method only returns false.
	 */
	protected boolean ItemLongRedirectToPage(WrapDataEntity entity)
			throws AppException {
		return false;
	}

}
