/*
 * Feedback form whose type choices load asynchronously. renderPage starts LoadFeedbackTypeTask,
 * and onSuccess stores the types, enables the type picker and selects the first one. Typing
 * updates a live character count, and the contact field is prefilled with the user's mobile.
 * Submit checks that the content is filled and the contact is a mobile number, then runs
 * SubmitUserFeedbackTask with the selected type id, the content and the contact. A header text
 * view opens FeedbackListActivity.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.more.task.LoadFeedbackTypeTask;
import cn.com.tordavia.joyenglish.core.more.task.SubmitUserFeedbackTask;
import cn.com.tordavia.joyenglish.core.more.viewbinder.FeedbackTypeViewBinder;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.FeedbackTypeEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.utils.CroutonUtils;
import cn.com.tordavia.joyenglish.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

public class UserFeedbackActivity extends ProgressActivity implements
		TaskProcessListener, View.OnClickListener {

	/**
	 * Id of the chosen feedback type; it stays 0 when no types have loaded, and it is submitted as
	 * is.
	 */
	private int selectType = 0;

	private EditText feedbackContent;
	private EditText contactContent;
	private TextView contentLength;
	private TextView feedbackType;
	private TextView useful_text;

	/**
	 * Holds the open type dialog so selectType can dismiss it; null while none is shown.
	 */
	private AlertDialog typeDialog = null;
	/**
	 * Empty until the types load; the dialog lists whatever this holds at the time it opens.
	 */
	private List<FeedbackTypeEntity> typeList = new ArrayList<FeedbackTypeEntity>(
			0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);
		
		useful_text = (TextView) findViewById(R.id.useful_text);
		// The text is empty, so only the icon set below shows.
		useful_text.setText("");
		useful_text.setVisibility(TextView.VISIBLE);
		useful_text.setOnClickListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_feedback);     
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());     
		useful_text.setCompoundDrawables(drawable, null, null, null);   
		useful_text.setCompoundDrawablePadding(10);  
	}

	@Override
	protected void renderPage() {
		new LoadFeedbackTypeTask(this, this).execute();
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_user_feedback;
	}

	@Override
	protected void initContentView(View contentView) {
		feedbackType = (TextView) contentView
				.findViewById(R.id.text_feedback_type);
		feedbackContent = (EditText) contentView
				.findViewById(R.id.edit_feedback_content);
		contentLength = (TextView) contentView
				.findViewById(R.id.text_feedback_length);
		feedbackContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length, e.g. "hello" gives 5.
				contentLength.setText(new StringBuilder(String.valueOf(s
						.length())).toString());
			}
		});
		contactContent = (EditText) contentView
				.findViewById(R.id.edit_feedback_contact);
		// Prefills the contact field only when the logged-in user has a mobile; otherwise it stays
		// empty for the user to fill.
		if (!TextUtils.isEmpty(mApp.getLoginUserEntity().getMobile())) {
			contactContent.setText(mApp.getLoginUserEntity().getMobile());
		}
		contentView.findViewById(R.id.text_feedback_submit).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.text_feedback_submit) {
			doSubmit();
		} else if (v.getId() == R.id.text_feedback_type) {
			showFeedbackTypeDialog(selectType);
		}else if (v.getId() == this.useful_text.getId()) {
			Intent intent = new Intent();
			intent.setClass(UserFeedbackActivity.this,
					FeedbackListActivity.class);
			startActivity(intent);
		}
	}

	private void showFeedbackTypeDialog(int selectType) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.dialog_feedback_type,
				null);
		ListView listView = (ListView) layout
				.findViewById(R.id.dialog_list_feedback_type);
		WrapEntityListAdapter adapter = new WrapEntityListAdapter(this,
				R.layout.adapter_dialog_feedback_type);
		// The binder receives the current selection id.
		adapter.setViewBinder(new FeedbackTypeViewBinder(this, selectType));
		listView.setAdapter(adapter);
		dialog.setTitle(R.string.dialogMenu_feedback_type);
		// The list view handles no item clicks itself.
		listView.setOnItemClickListener(null);
		dialog.setView(layout);
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Shows whatever types are held now, which may be an empty list.
		adapter.setListData(typeList);
		// show() returns the dialog, which is kept so selectType can close it.
		typeDialog = dialog.show();
	}

	private void doSubmit() {
		if (checkContent()) {
			// Arguments go in the order type id, content, contact; nothing runs when validation
			// fails.
			new SubmitUserFeedbackTask(this).execute(selectType,
					feedbackContent.getText().toString(), contactContent
							.getText().toString());
		}
	}

	/**
	 * Checks in order: content empty, contact empty, contact not a mobile number; only the first
	 * failure is shown, and true is returned only when all three pass.
	 */
	private boolean checkContent() {
		boolean b = false;
		String content = feedbackContent.getText().toString();
		String contact = contactContent.getText().toString();

		if (TextUtils.isEmpty(content)) {
			CroutonUtils.showError(this,
					Integer.valueOf(R.string.tips_feedback_content_empty));
		} else {
			if (TextUtils.isEmpty(contact)) {
				CroutonUtils.showError(this,
						Integer.valueOf(R.string.tips_feedback_contact_empty));
			} else if (!checkFormat(contact)) {
				CroutonUtils.showError(this,
						Integer.valueOf(R.string.tips_feedback_contact_format));
			} else {
				b = true;
			}
		}
		return b;
	}

	private boolean checkFormat(String contact) {
		return ValidateUtils.isMobile(contact);
	}

	@Override
	public void onComplete(Object... params) throws AppException {
	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// Treats params[0] as the list of feedback types; the cast is unchecked.
		if (params != null) {
			this.typeList = (List<FeedbackTypeEntity>) params[0];
			// An empty list leaves the type picker without a click listener and selectType at 0.
			if (!typeList.isEmpty()) {
				feedbackType.setOnClickListener(this);
				selectType(typeList.get(0));
			}
		}
	}

	/**
	 * A null entity leaves the selection unchanged but still closes any open dialog.
	 */
	public void selectType(FeedbackTypeEntity entity) {
		if (entity != null) {
			this.selectType = entity.getId();
			feedbackType.setText(entity.getName());
		}
		if (typeDialog != null) {
			typeDialog.dismiss();
			typeDialog = null;
		}
	}
}
