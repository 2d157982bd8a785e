/*
 * Joins the current user to a chosen class. The background step sends the class id to the server.
 * The success step runs with the returned user data: it wipes locally cached configuration and
 * course data, updates the logged-in user in memory, posts events on the EventBus, then opens the
 * share screen and closes the current activity. The class entity and code given to the constructor
 * feed both steps.
 */
package cn.com.tordavia.joyenglish.core.main.task;

import android.content.Intent;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.JoinClassEvent;
import cn.com.tordavia.joyenglish.event.MessageUpdateNewButtonEvent;
import cn.com.tordavia.joyenglish.net.ClassApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.ShareClassDialog;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;
import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

// 提交我的班级
public class SubmitMyClassTask extends BusinessTask {

    private ClassApi httpApi = new ClassApi();

    private ClassEntity entity;
    private String classCode;
    /**
     * Kept as BaseActivity so the success step can reach its database helper, start the share
     * screen and finish it.
     */
    private BaseActivity context;

    public SubmitMyClassTask(BaseActivity context, ClassEntity entity,
                             String classCode) {
        super(context);
        this.entity = entity;
        this.classCode = classCode;
        this.context = context;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // Only the class id is sent; the class code given to the constructor is used locally after
        // success.
        ApiDataEntity<UserEntity> apiResult = httpApi.submitMyClass(context,
                entity.getId());
        return new SuccessfulTaskResult<UserEntity>(apiResult.getData());
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        // 清空个人配置及教材信息
        UserDbUtils.cleanConfigAndCourse(context.getDbHelper());
        // 加入班级成功后，清空当前教材的本地缓存
        UserDbUtils.cleanCurTextbook(context.getDbHelper());
        // 加入班级成功后，清空精选课程的本地缓存
        UserDbUtils.cleanCurAdvanced(context.getDbHelper());

        // 加入班级成功后，发送通知，刷新之前缓存的课程
        EventBus.getDefault().post(JoinClassEvent.instance);
        // The cached login user is updated field by field from the chosen class. The class id list
        // becomes a one-element array, replacing any earlier ids, and the class name is the grade
        // name followed directly by the class name.
        UserEntity loginUser = AppContext.getInstance().getLoginUserEntity();
        loginUser.setClassId(new int[]{entity.getId()});
        loginUser.setClassName(entity.getGradeName() + entity.getName());
        loginUser.setGradeName(entity.getGradeName());
        loginUser.setSchoolName(entity.getSchoolName());
        loginUser.setClassCode(classCode);
        // 加入班级成功保存用户积分别名
        loginUser.setSchoolMoneyName(((UserEntity) result.getResult())
                .getSchoolMoneyName());
        // 加入班级成功保存极光Tag标签
        if (!((UserEntity) result.getResult()).getTags().isEmpty()) {
            loginUser.setTags(((UserEntity) result.getResult()).getTags());
            JPushInterface.setTags(
                    AppContext.getInstance(), loginUser.getTags(), null);
        }

        EventBus.getDefault().post(new MessageUpdateNewButtonEvent());
        // 加入班级成功后显示分享页面
        Intent intent = new Intent();
        intent.setClass(context, ShareClassDialog.class);
        // 传参传到目标类
        intent.putExtra("create_add", "add");
        intent.putExtra("classCode_share", classCode);
        intent.putExtra("className_share",
                entity.getGradeName() + entity.getName());
        context.startActivity(intent);
        // Finishing after starting the share screen takes the join screen off the back stack.
        context.finish();
    }

}
