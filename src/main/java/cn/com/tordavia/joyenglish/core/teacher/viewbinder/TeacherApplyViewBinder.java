package cn.com.tordavia.joyenglish.core.teacher.viewbinder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.core.teacher.task.ApplyChangeAllowFlagTask;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.entity.common.ApplyEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.event.MessageReadEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * Renders one join application row. A teacher gets agree and refuse buttons, and a student sees
 * only the status.
 */
public class TeacherApplyViewBinder extends EntityViewBinder implements View.OnClickListener {

	private BaseActivity context;
	private DatabaseHelper dbHelper;
	private Boolean isStudent = false;

	public TeacherApplyViewBinder(BaseActivity context, Boolean isStudent) {
		this.context = context;
		this.isStudent = isStudent;
		dbHelper = context.getDbHelper();
	}

	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
		ApplyEntity entity = (ApplyEntity) wrapEntity.getData();
		v.setTag(entity);

		ImageView faceIv = (ImageView) v.findViewById(R.id.item_student_apply_face_iv);
		if (!TextUtils.isEmpty(entity.getAvatar())) {
			ImageLoaderHelper.displayImage(faceIv, entity.getAvatar());
		} else {
			faceIv.setImageResource(R.drawable.widget_dface);
		}

		ImageView sexIv = (ImageView) v.findViewById(R.id.item_student_apply_sex);
		if ("2".equals(entity.getSex()))
			sexIv.setImageResource(R.drawable.user_sex_woman);
		else
			sexIv.setImageResource(R.drawable.user_sex_man);

		TextView nameView = (TextView) v.findViewById(R.id.item_student_apply_name);
		if (TextUtils.isEmpty(entity.getName())) {
			nameView.setText(entity.getNickName());
		} else {
			nameView.setText(entity.getName());
		}

		View unreadImg = v.findViewById(R.id.img_adapter_student_apply_unread);
		// The unread state is read before it is cleared below. Reversing the order would always
		// hide the dot.
		boolean unreadFlag = dbHelper.getMessageDao().checkUnread("applyId", "" + entity.getId(), MessageHelper.TEACHER_TYPES);
		if (unreadFlag) {
			unreadImg.setVisibility(View.VISIBLE);
		} else {
			unreadImg.setVisibility(View.GONE);
		}
		// Binding a row marks its application messages of every teacher type as read, so the dot
		// shows only on the first bind.
		Set<Integer> set = new HashSet<Integer>(MessageHelper.TEACHER_TYPES.length);
		for (int i = 0; i < MessageHelper.TEACHER_TYPES.length; i++) {
			set.add(MessageHelper.TEACHER_TYPES[i]);
		}
		dbHelper.getMessageDao().updateUnread("applyId", entity.getId().intValue(), set);

		TextView schoolView = (TextView) v.findViewById(R.id.item_student_apply_school);
		schoolView.setText(entity.getDescp());

		TextView agreeView = (TextView) v.findViewById(R.id.item_student_apply_agree_flag_1);
		// Both buttons carry the entity and the unread dot, so onClick can update them without
		// looking up the row.
		agreeView.setTag(new Object[] { entity, unreadImg });
		TextView refuseView = (TextView) v.findViewById(R.id.item_student_apply_agree_flag_2);
		refuseView.setTag(new Object[] { entity, unreadImg });

		// Later branches may hide agreeView further but never show it again, so a student never
		// gets the agree button.
		if (isStudent) {// 学生成员
			agreeView.setVisibility(View.GONE);
		} else {// 老师查看的
			agreeView.setVisibility(View.VISIBLE);
		}
		if (!entity.getIsHistory()) {// 未处理状态时
			// acceptFlag true means this side may answer. Otherwise the row only shows that a
			// reply is awaited.
			if (entity.getAcceptFlag()) {
				agreeView.setText("同意");
				agreeView.setBackgroundResource(R.drawable.shape_grade_not_selected);
				refuseView.setText("拒绝");
				refuseView.setBackgroundResource(R.drawable.shape_grade_not_selected);// 拒绝
				agreeView.setOnClickListener(this);
				refuseView.setOnClickListener(this);
			} else {
				agreeView.setVisibility(View.GONE);
				refuseView.setBackgroundResource(R.color.white);
				refuseView.setText("等待回复");
			}
		} else {
			if (entity.getAllowFlag()) {
				refuseView.setText("已同意");
			} else {
				refuseView.setText("已拒绝");
			}
			refuseView.setBackgroundResource(R.color.white);
			agreeView.setVisibility(View.GONE);
			// Both listeners are cleared because the view may have been bound earlier to a pending
			// application.
			agreeView.setOnClickListener(null);
			refuseView.setOnClickListener(null);
		}

	}

	@Override
	public void onClick(View v) {
		Object[] objs = (Object[]) v.getTag();
		ApplyEntity entity = (ApplyEntity) objs[0];
		View unreadImg = (View) objs[1];
		// Any other id leaves the flag unchanged, but the task still runs.
		if (v.getId() == R.id.item_student_apply_agree_flag_1) {// 同意
			entity.setAllowFlag(true);
		} else if (v.getId() == R.id.item_student_apply_agree_flag_2) {
			entity.setAllowFlag(false);
		}
		// The dot is hidden and the read event is posted right after the task starts, without
		// waiting for its result.
		new ApplyChangeAllowFlagTask(context, isStudent, entity).execute();
		unreadImg.setVisibility(View.GONE);
		// 清除老师、全部未读
		EventBus.getDefault().post(MessageReadEvent.instance);
	}

}
