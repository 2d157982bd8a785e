/*
 * Lets the user switch three kinds of push messages on or off and saves the choice as a notice
 * filter in the local user config. A switched-off kind is recorded by its code (1 system, 2
 * teacher, 3 other), and a kind switched back on by an empty string. initContentView restores the
 * switches from the stored comma-separated filter. Each later toggle starts SaveMoreMsgSetterTask
 * with all three values, which joins the non-empty codes and writes them to the noticeFilter
 * field.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * 
 * <p>
 * 消息推送设置
 * </p>
 */

public class MoreMsgSetterActivity extends ProgressActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = MoreMsgSetterActivity.class.getSimpleName();

    private Switch mSystemSwitch;

    private Switch mTeacherSwitch;

    private Switch mOtherSwitch;

    /**
     * Holds "1" when system messages are filtered out and an empty string once re-enabled; null
     * until one of those is set.
     */
    private String mSystemMsgSetter;

    private String mTeacherMsgSetter;

    private String mOtherMsgSetter;

    private UserConfigBean uconfig;

    private SaveMoreMsgSetterTask saveMoreMsgSetterTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_msg_setter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Switching a kind on clears its code; switching it off stores the code.
        switch (buttonView.getId()) {
            case R.id.open_system_msg:
                if (isChecked) {
                    mSystemMsgSetter = "";
                } else {
                    mSystemMsgSetter = "1";
                }
                break;

            case R.id.open_teacher_msg:
                if (isChecked) {
                    mTeacherMsgSetter = "";
                } else {
                    mTeacherMsgSetter = "2";
                }
                break;
            case R.id.open_others_msg:
                if (isChecked) {
                    mOtherMsgSetter = "";
                } else {
                    mOtherMsgSetter = "3";
                }
                break;
            default:
                break;
        }

        // Each toggle starts a new task with all three values, so the saved filter covers every
        // switch, not just the one changed.
        saveMoreMsgSetterTask = new SaveMoreMsgSetterTask(this);
        saveMoreMsgSetterTask.execute(mSystemMsgSetter, mTeacherMsgSetter, mOtherMsgSetter);
    }

    /**
     * Nothing to load here; the switches are set up from the local config in initContentView.
     */
    @Override
    protected void renderPage() {

    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_msg_setting;
    }

    @Override
    protected void initContentView(View contentView) {
        mSystemSwitch = (Switch) contentView.findViewById(R.id.open_system_msg);
        mTeacherSwitch = (Switch) contentView.findViewById(R.id.open_teacher_msg);
        mOtherSwitch = (Switch) contentView.findViewById(R.id.open_others_msg);

        // All switches start on, and then the stored filter turns off each listed kind; for a
        // filter of "1,3" the system and other switches end off and the teacher switch stays on.
        mSystemSwitch.setChecked(true);
        mTeacherSwitch.setChecked(true);
        mOtherSwitch.setChecked(true);

        uconfig = UserDbUtils.getUserConfig(getDbHelper().getUserConfigDao());
        if (uconfig != null && !TextUtils.isEmpty(uconfig.getNoticeFilter())) {
            String strlist[] = uconfig.getNoticeFilter().split(",");
            for (int i = 0; i < strlist.length; i++) {
                if ("1".equals(strlist[i])) {
                    mSystemMsgSetter = "1";
                    mSystemSwitch.setChecked(false);
                } else if ("2".equals(strlist[i])) {
                    mTeacherMsgSetter = "2";
                    mTeacherSwitch.setChecked(false);
                } else if ("3".equals(strlist[i])) {
                    mOtherMsgSetter = "3";
                    mOtherSwitch.setChecked(false);
                }
            }
        }

        // Listeners are attached only after the restore, so the setChecked calls above do not
        // start a save.
        mSystemSwitch.setOnCheckedChangeListener(this);
        mTeacherSwitch.setOnCheckedChangeListener(this);
        mOtherSwitch.setOnCheckedChangeListener(this);

    }

    class SaveMoreMsgSetterTask extends BusinessTask {

        private RuntimeExceptionDao<UserConfigBean, Integer> dao;

        protected SaveMoreMsgSetterTask(BaseActivity context) {
            super(context);
        }

        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            String systemMsg = (String) params[0];
            String teacherMsg = (String) params[1];
            String otherMsg = (String) params[2];
            String saveMsgstr = "";
            String noticeFilters = "";
            if (StringUtils.isNotEmpty(systemMsg)) {
                saveMsgstr = saveMsgstr + systemMsg + ",";
            }
            if (StringUtils.isNotEmpty(teacherMsg)) {
                saveMsgstr = saveMsgstr + teacherMsg + ",";
            }
            if (StringUtils.isNotEmpty(otherMsg)) {
                saveMsgstr = saveMsgstr + otherMsg + ",";
            }
            // 去掉末尾的逗号
            if (StringUtils.isNotEmpty(saveMsgstr)) {
                noticeFilters = saveMsgstr.substring(0, saveMsgstr.length() - 1);
            }
            UserDbUtils.updateUserConfig(MoreMsgSetterActivity.super.getDbHelper(), "noticeFilter", noticeFilters);
            // The result carries the joined string with its trailing comma, while the stored value
            // has it removed.
            return new SuccessfulTaskResult<String>(saveMsgstr);
        }

        @Override
        protected void taskSuccess(TaskResult result) throws AppException {
            super.taskSuccess(result);

        }

        @Override
        protected void taskFailed(TaskResult result) throws AppException {
            super.taskFailed(result);
        }
    }
}
