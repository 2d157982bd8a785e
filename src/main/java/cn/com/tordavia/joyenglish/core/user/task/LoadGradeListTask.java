/*
 * Background task that loads a grade list from OrgApi and returns it to the task listener under
 * the key "gradeList". The first parameter picks the request: 0 calls getAllGrade, and any other
 * value calls findGradeForSchoolType.
 */
package cn.com.tordavia.joyenglish.core.user.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.GradeEntity;
import cn.com.tordavia.joyenglish.net.OrgApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;

public class LoadGradeListTask extends BusinessTask {
    private OrgApi orgApi;
    private BaseActivity context;
    private UserApi userApi;

    public LoadGradeListTask(BaseActivity context, TaskProcessListener processListener) {
        super(context, processListener);
        this.context = context;
        this.userApi = new UserApi();
        orgApi = new OrgApi();
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // params[0] must be an Integer. A missing, null or non-Integer first argument throws
        // before any request is made.
        int paramType = (int) params[0];
        ArrayList<GradeEntity> gradeList = new ArrayList<>();
        if (paramType == 0) { //获取所有年级（后台）
            gradeList = orgApi.getAllGrade(context);
        } else {//获取注册选择学校类型获取年级
            gradeList = orgApi.findGradeForSchoolType(context);
        }
        return new SuccessfulTaskResult<>(gradeList, "gradeList");
    }
}
