/*
 * Renders one class row of a teacher's class list and routes taps on its buttons to the matching
 * screens. renderEntity tags the row with its ClassEntity and fills the grade-and-name, class code
 * and student count text. It then attaches this binder to four buttons through
 * viewOnClickListener. onClick reads the ClassEntity from the tapped view's tag and starts the
 * edit, student list, notice or share activity with the extras each one expects.
 */
package cn.com.tordavia.joyenglish.core.teacher.viewbinder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherAddClassActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherClassActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherNoticeActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherShareClassActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

public class TeacherManagementViewBinder extends EntityViewBinder implements View.OnClickListener {

	private BaseActivity context;

	public TeacherManagementViewBinder(BaseActivity context) {
		this.context = context;
	}

	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
		ClassEntity entity = (ClassEntity) wrapEntity.getData();
		// The row root is tagged here, but onClick reads the tag of the tapped button.
		v.setTag(entity);

		TextView gradeView = (TextView) v.findViewById(R.id.item_class_msg_grade);
		// Grade name and class name are joined with no separator, and a null part shows as the
		// text "null".
		gradeView.setText(entity.getGradeName() + entity.getName());

		TextView classCodeView = (TextView) v.findViewById(R.id.item_class_msg_class_code);
		// Both branches set the text, so the label is written even when the code is empty or null.
		if (StringUtils.isNotEmpty(entity.getCode()))
			classCodeView.setText("班号: " + entity.getCode());
		else
			classCodeView.setText("班号: ");

		TextView studentNumView = (TextView) v.findViewById(R.id.item_class_msg_student_num);
		// Appending "" turns the Integer count into text; a bare int passed to setText would be
		// read as a string resource id.
		studentNumView.setText(entity.getStudentCount() + "");

		TextView studentView = (TextView) v.findViewById(R.id.item_class_msg_student);
		viewOnClickListener(studentView, entity, this);

		TextView noticeView = (TextView) v.findViewById(R.id.item_class_msg_notice);
		viewOnClickListener(noticeView, entity, this);

		TextView updateView = (TextView) v.findViewById(R.id.item_class_msg_update_btn);
		viewOnClickListener(updateView, entity, this);

		TextView shareView = (TextView) v.findViewById(R.id.item_class_msg_share);
		viewOnClickListener(shareView, entity, this);
	}

	@Override
	public void onClick(View v) {
		// The edit screen opens with isAdd false and the current values. Id and student count are
		// sent as strings, so a null id or count throws NullPointerException here.
		if (v.getId() == R.id.item_class_msg_update_btn) {// 修改
			ClassEntity entity = (ClassEntity) v.getTag();

			Intent intent = new Intent(context, TeacherAddClassActivity.class);
			intent.putExtra("isAdd", false);
			intent.putExtra("gradeId", entity.getGradeId());
			intent.putExtra("classId", entity.getId().toString());
			intent.putExtra("className", entity.getName());
			intent.putExtra("studentCount", entity.getStudentCount().toString());
			intent.putExtra("isAllowJoin", entity.getAllowJoin());

			context.startActivity(intent);
		} else if (v.getId() == R.id.item_class_msg_student) {// 班级学生
			ClassEntity entity = (ClassEntity) v.getTag();

			Intent intent = new Intent(context, TeacherClassActivity.class);
			// flagInt 3 is passed along with the class id under paramClassId, and the id keeps its
			// own type rather than a string as in the edit branch.
			intent.putExtra("flagInt", 3);
			intent.putExtra("paramClassId", entity.getId());

			context.startActivity(intent);
		} else if (v.getId() == R.id.item_class_msg_notice) {// 班级通知

			ClassEntity entity = (ClassEntity) v.getTag();

			Intent intent = new Intent(context, TeacherNoticeActivity.class);
			// The notice screen receives the id, grade name and class name as separate extras.
			intent.putExtra("classId", entity.getId());
			intent.putExtra("grade", entity.getGradeName());
			intent.putExtra("className", entity.getName());

			context.startActivity(intent);
		} else if (v.getId() == R.id.item_class_msg_share) {

			// Any other view id falls through every branch and does nothing.
			ClassEntity entity = (ClassEntity) v.getTag();

			Intent intent = new Intent(context, TeacherShareClassActivity.class);
			intent.putExtra("classCode", entity.getCode());
			// The share screen gets the class code and the same grade-plus-name text shown in the
			// row.
			intent.putExtra("className", entity.getGradeName() + entity.getName());
			context.startActivity(intent);
		}
	}

}
