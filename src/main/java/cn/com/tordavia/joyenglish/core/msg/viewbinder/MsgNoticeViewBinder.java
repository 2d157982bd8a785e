/*
 * Binds one notice row in the message list and handles taps and long presses on it. renderEntity
 * sets the date, unread dot, name and content for each message type and makes the listed types
 * clickable. onClick opens the screen that matches the type, then marks the message read in the
 * database and posts a MessageReadEvent. onLongClick asks the owning activity to show its delete
 * prompt. Both handlers read the MessageBean from the WrapDataEntity stored in the row's tag.
 */
package cn.com.tordavia.joyenglish.core.msg.viewbinder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.db.MessageBean;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.entity.common.JsonMessageEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.event.MessageReadEvent;
import cn.com.tordavia.joyenglish.ui.DefaultWebViewActivity;
import cn.com.tordavia.joyenglish.ui.MessageNoticeActivity;
import cn.com.tordavia.joyenglish.ui.exchange.ExchangeCenterActivity;
import cn.com.tordavia.joyenglish.ui.more.FeedbackListActivity;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;
import cn.com.tordavia.joyenglish.ui.pk.PkResultActivity;
import cn.com.tordavia.joyenglish.utils.DateUtils;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MsgNoticeViewBinder extends EntityViewBinder implements
		View.OnClickListener, View.OnLongClickListener {
	private MessageNoticeActivity context;
	private DatabaseHelper dbHelper;

	public MsgNoticeViewBinder(MessageNoticeActivity context) {
		this.context = context;
		this.dbHelper = context.getDbHelper();
	}

	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {

		MessageBean bean = (MessageBean) wrapEntity.getData();
		ImageView img = (ImageView) v.findViewById(R.id.item_msg_notice_img);
		TextView tvContent = (TextView) v
				.findViewById(R.id.item_msg_notice_content);
		TextView tvDate = (TextView) v.findViewById(R.id.item_msg_notice_date);
		ImageView imgNotice = (ImageView) v
				.findViewById(R.id.item_msg_notice_iv);
		View rlVoice = v.findViewById(R.id.item_msg_notice_play);
		TextView nameText = (TextView) v
				.findViewById(R.id.text_msg_notice_username);
		View unreadView = v.findViewById(R.id.img_adapter_notice_unread);

		tvDate.setText(DateUtils.getMonthAndDayStr(bean.getCreateTime()));
		if (bean.isRead()) {
			unreadView.setVisibility(View.GONE);
		} else {
			unreadView.setVisibility(View.VISIBLE);
		}

		// The message JSON is parsed here for link detection. A parse failure throws AppException
		// out of renderEntity, unlike in onClick, where it is caught and logged.
		JsonMessageEntity jsonMsg = JsonUtils.parseObject(bean.getJson(), JsonMessageEntity.class);
		boolean isLink = checkLink(jsonMsg);
		
		// Every row gets the notice icon. The branches below differ only in name text, content and
		// visibility. Types other than 1, 2, 13 to 15, 22, 31, 32, 41 and 42 get no click listener
		// from this call.
		imageResourceId(img, R.drawable.ic_msg_notice);
		if (bean.getType() == 2 || bean.getType() == 1) {
			
			// A link message shows a fixed "open link" label instead of its content, which holds
			// the URL that onClick opens.
			if (isLink) {// 外链
				textValue(tvContent, "[点击打开链接]");
			} else {
				textValue(tvContent, bean.getContent());
			}
			nameText.setText(bean.getTitle());
			imgNotice.setVisibility(View.GONE);
			rlVoice.setVisibility(View.GONE);
			setClickable(v);

		} else if (bean.getType() == 13 || bean.getType() == 14
				|| bean.getType() == 15) {

			textValue(tvContent, bean.getContent());
			rlVoice.setVisibility(View.GONE);
			imgNotice.setVisibility(View.GONE);
			nameText.setText(bean.getTitle());
			setClickable(v);

		} else if (bean.getType() == 31 || bean.getType() == 32) {

			textValue(tvContent, bean.getContent());
			rlVoice.setVisibility(View.GONE);
			imgNotice.setVisibility(View.GONE);
			setClickable(v);
			// Type 31 is labelled as a teacher like, and 32 as a teacher comment.
			nameText.setText(bean.getType() == 31 ? "老师点赞" : "老师评论");
		} else if (bean.getType() == 22) {
			textValue(tvContent, bean.getContent());
			rlVoice.setVisibility(View.GONE);
			imgNotice.setVisibility(View.GONE);
			nameText.setText(bean.getTitle());
			setClickable(v);

		} else if (bean.getType() == 41) {

			textValue(tvContent, bean.getContent());
			rlVoice.setVisibility(View.GONE);
			imgNotice.setVisibility(View.GONE);
			nameText.setText("礼品兑换");
			setClickable(v);

		} else if (bean.getType() == 42) {
			// Type 42 sets only content and clickability and leaves the name text as it was.
			textValue(tvContent, bean.getContent());
			rlVoice.setVisibility(View.GONE);
			imgNotice.setVisibility(View.GONE);
			setClickable(v);
		}
		// The long press is attached to every row, whatever its type.
		v.setOnLongClickListener(this);
	}

	/**
	 * Only this message's id is marked read. The in-memory bean switches to read only when the DAO
	 * reports success, so a failed update keeps the unread dot on the next render.
	 */
	private void setRead(MessageBean bean) {
		List<Integer> list = new ArrayList<Integer>(1);
		list.add(bean.getId());
		if (dbHelper.getMessageDao().readMsg(list)) {
			bean.setRead(true);
		}
	}

	/**
	 * Sets this binder as the row's click listener and applies the selector_panel_1 background.
	 */
	private void setClickable(View v) {
		v.setOnClickListener(this);
		v.setBackground(context.getResources().getDrawable(
				R.drawable.selector_panel_1));
	}

	@Override
	public boolean onLongClick(View v) {
		WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
		MessageBean bean = (MessageBean) wrapEntity.getData();
		context.showDeleteAlert(bean);

		return true;
	}

	@Override
	public void onClick(View v) {
		WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
		MessageBean bean = (MessageBean) wrapEntity.getData();
		// The unread dot hides at once on tap, before the database update at the end of this
		// method.
		v.findViewById(R.id.img_adapter_notice_unread).setVisibility(View.GONE);
		if (bean.getType() == 41) {
			// 礼品兑换
			Intent intent = new Intent(context, ExchangeCenterActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("id", bean.getBizId());
			context.startActivity(intent);
		} else if (bean.getType() == 31 || bean.getType() == 32) {
			Intent intent = new Intent(context, PartWorkCommentActivity.class);
			// The comment screen receives the biz id as an Integer, while the exchange and PK
			// screens get it unconverted.
			intent.putExtra("id", Integer.valueOf(bean.getBizId()));
			context.startActivity(intent);

		} else if (bean.getType() == 22) {
			Intent intent = new Intent(context, PkResultActivity.class);
			intent.putExtra("pkId", bean.getBizId());
			context.startActivity(intent);
		} else if (bean.getType() == 1 || bean.getType() == 2) {

			try {
				JsonMessageEntity jsonMsg = JsonUtils.parseObject(
						bean.getJson(), JsonMessageEntity.class);

				// Only link messages open the web view, with the JSON content as the URL along
				// with its title. Plain type 1 or 2 notices are just marked read.
				if (checkLink(jsonMsg)) {

					Intent intent = new Intent(context,
							DefaultWebViewActivity.class);
					intent.putExtra("url", jsonMsg.getContent());
					intent.putExtra("title", jsonMsg.getTitle());
					context.startActivity(intent);
				}
			} catch (AppException e) {
				LogUtils.e(TAG, e);
			}
		} else if (bean.getType() == 42) {
			try {
				JsonMessageEntity jsonMsg = JsonUtils.parseObject(
						bean.getJson(), JsonMessageEntity.class);
				// Only type 42 messages whose JSON msgType is 1 open the feedback list.
				if (jsonMsg.getMsgType() != null
						&& jsonMsg.getMsgType().intValue() == 1) {
					// 系统反馈
					Intent intent = new Intent(context,
							FeedbackListActivity.class);
					context.startActivity(intent);
				}

			} catch (AppException e) {
				LogUtils.e(TAG, e);
			}
		}
		// Runs for every tap, including types that open nothing, then posts the shared
		// MessageReadEvent instance on the default EventBus.
		setRead(bean);
		EventBus.getDefault().post(MessageReadEvent.instance);
	}

	/**
	 * A link needs non-empty content, contentType 2 and a non-null linkType. For example,
	 * contentType 1 with a URL in the content is not a link.
	 */
	private boolean checkLink(JsonMessageEntity jsonMsg) {

		return !TextUtils.isEmpty(jsonMsg.getContent()) 
				&& jsonMsg.getContentType() != null
				&& jsonMsg.getContentType().intValue() == 2
				&& jsonMsg.getLinkType() != null;
	}
}
