package cn.com.tordavia.joyenglish.core.homepage.viewbinder;

import android.view.View;
import android.widget.ImageView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.db.MessageDao;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.fragment.main.MainParentsFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Renders one baby avatar with a selection border and an unread dot.
 */
public class BabyListViewBinder extends EntityViewBinder {

	private MessageDao msgDao;
	private MainParentsFragment fragment;

	public BabyListViewBinder(MainParentsFragment fragment, BaseActivity context) {
		this.fragment = fragment;
		this.msgDao = context.getDbHelper().getMessageDao();
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {
		BabyEntity entity = (BabyEntity) wrapEntity.getData();
		ImageView avatarImg = (ImageView) v
				.findViewById(R.id.img_hp_titlebar_avatar);
		super.displayUriImage(avatarImg, entity.getAvatar());

		View selectBorder = v.findViewById(R.id.img_select_border);
		// A null flag counts as not selected. INVISIBLE keeps the border's space so the avatars do
		// not shift.
		if (wrapEntity.getFlag() != null && wrapEntity.getFlag() == true) {
			selectBorder.setVisibility(View.VISIBLE);
		} else {
			selectBorder.setVisibility(View.INVISIBLE);
		}

		View unreadImg = v.findViewById(R.id.main_top_bar_unread);
		// The baby that is currently selected never shows the dot, whatever its count.
		if (entity.getWxId() != AppContext.getCurrentBaby().getWxId()
				&& countUnread(entity, msgDao)) {
			unreadImg.setVisibility(View.VISIBLE);
		} else {
			unreadImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true if the baby has unread notices, or else unread messages under any of its tags.
	 * Any exception, such as null tags, gives false.
	 */
	public static boolean countUnread(BabyEntity entity, MessageDao msgDao) {
		boolean unreadFlag = true;
		try {
			int unreadCount = msgDao.countUnread(
					MessageHelper.PARENTS_NOTICE_TYPES, entity.getWxId());
			if (unreadCount == 0) {
				// no direct notices: fall back to unread messages of the baby's tags
				for (String tag : entity.getTags()) {
					unreadCount = msgDao.countTagUnread(
							new int[] { 2 }, tag);
					// Stops at the first tag with unread messages. If every tag is at zero, the
					// last count of 0 gives false.
					if (unreadCount > 0) {
						return true;
					}
				}
			}
			unreadFlag = (unreadCount > 0) ? true : false;
		} catch (Exception e) {
			unreadFlag = false;
		}
		return unreadFlag;
	}

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
			Integer emptyUri, Integer onFail) {
		// The caller's emptyUri and onFail are ignored, so the default face always shows for
		// missing or failed avatars.
		return super.getDisplayImageOptions(onLoading,
				R.drawable.widget_dface, R.drawable.widget_dface);
	}

}
