/*
 * Lets a teacher write and send a text notice to one class. onCreate titles the screen with the
 * grade and class name from the intent and restores the last draft stored in the database. onStop
 * writes the current text back, or an empty string, so a draft survives leaving the screen. Send
 * hands the text to SendTeacherNoticeTask with this activity as listener. The controls stay locked
 * until onFailed unlocks them or onSuccess closes the screen.
 */
package cn.com.tordavia.joyenglish.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.db.TeacherNoticeBean;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.teacher.task.SendTeacherNoticeTask;
import cn.com.tordavia.joyenglish.entity.common.TeacherNoticeEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

//老师发布公告界面 ...
public class TeacherNoticeActivity extends BaseActivity implements View.OnClickListener, TaskProcessListener
{
	/**
	 * Target class id from the intent's "classId" extra, passed to each send task.
	 */
	private int classId;
	private EditText noticeContent;
	private View closeBtn, sendBtn;
	
	private View sendingView;
	
	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.dialog_teacher_notice);
		
		Intent i = super.getIntent();
		// Requires the launching intent to carry extras; a missing classId reads as 0.
		classId = i.getExtras().getInt("classId");
		TextView tv_title = (TextView) super.findViewById(R.id.text_teacher_notice_classname);
		String gradeName = "";
		// The grade extra is optional; if reading it throws, the title falls back to the empty
		// prefix.
		try
		{
			gradeName = i.getExtras().getString("grade");
		}
		catch (Exception e)
		{
		}
		tv_title.setText(gradeName + i.getExtras().getString("className"));
		noticeContent = (EditText) super.findViewById(R.id.edit_teacher_notice_content);
		// 显示保存到数据库中的最新数据 ..
		TeacherNoticeBean lastContent = UserDbUtils.getTeacherNotice(super.getDbHelper().getTeacherNoticeDao());
		if (lastContent != null)
		{
			noticeContent.setText(lastContent.getContent());
			// Places the cursor after the restored draft so typing continues at its end.
			Selection.setSelection(noticeContent.getText(), noticeContent.getText().length());
		}
		closeBtn = super.findViewById(R.id.layout_teacher_notice_closebtn);
		closeBtn.setOnClickListener(this);
		sendBtn = super.findViewById(R.id.text_teacher_notice_send);
		sendBtn.setOnClickListener(this);
		sendingView = super.findViewById(R.id.probar_teacher_notice_sending);
		sendingView.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.layout_teacher_notice_closebtn)
		{
			TeacherNoticeActivity.this.finish();
		}
		else if (v.getId() == R.id.text_teacher_notice_send)
		{
			sendContent();
		}
	}
	
	// 是否可以点击发布按钮
	private void changeBtnEnabled(boolean enabled)
	{
		// Locks editing and both buttons while a send is in flight, so the same text is not sent
		// twice and the screen is not closed mid-send; the progress view is visible exactly while
		// they are locked.
		noticeContent.setEnabled(enabled);
		sendBtn.setEnabled(enabled);
		closeBtn.setEnabled(enabled);
		if (enabled)
		{
			sendingView.setVisibility(View.GONE);
		}
		else
		{
			sendingView.setVisibility(View.VISIBLE);
		}
	}
	
	// 发送内容 ..
	private void sendContent()
	{
		String content = this.getAvailableContent();
		if (content != null)
		{
			changeBtnEnabled(false);
			// The task reports back through onFailed or onSuccess on this activity.
			new SendTeacherNoticeTask(this, this, classId).execute(content);
		}
	}
	
	// 获取可用的内容
	private String getAvailableContent()
	{
		String content = noticeContent.getText().toString();
		// Empty text maps to null, which sendContent treats as nothing to send.
		if (TextUtils.isEmpty(content))
		{
			content = null;
		}
		return content;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		String content = this.getAvailableContent();
		if (content == null)
		{
			// Null becomes "" so an empty field is stored as an empty draft.
			content = "";
		}
		saveToDb(content);
	}
	
	// 保存到数据库
	private void saveToDb(String content)
	{
		UserDbUtils.saveTeacherNotice(super.getDbHelper(), content);
	}
	
	@Override
	public void onComplete(Object... args) throws AppException
	{
	}
	
	@Override
	public void onFailed(Object... args) throws AppException
	{
		// Unlocks the form so the teacher can edit and retry.
		changeBtnEnabled(true);
		String errorMsg = (String) args[0];
		// A non-empty error string from the task selects the empty-notice message; a null or empty
		// one gives the generic failure text.
		if (StringUtils.isNotEmpty(errorMsg))
		{
			Toast.makeText(this, "发布失败,不能发送无内容的公告", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onSuccess(Object... args) throws AppException
	{
		if (args != null)
		{
			TeacherNoticeEntity result = (TeacherNoticeEntity) args[0];
			Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
			// Clearing the field before finish makes the following onStop store an empty draft, so
			// the sent text is not restored next time.
			noticeContent.setText("");
			TeacherNoticeActivity.this.finish();
		}
	}
}
