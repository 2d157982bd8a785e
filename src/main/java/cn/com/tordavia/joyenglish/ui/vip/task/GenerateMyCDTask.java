/*
 * Asks VipApi.generateCD to build a CD from a name and a string of work ids, and returns the
 * DefaultApiEntity response as a successful result tagged "1", the tag GetConfigTask and
 * MyCertificateListTask also use.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class GenerateMyCDTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    private String name;
    /**
     * Both name and workIds are sent exactly as given; no trimming or checks happen here.
     */
    private String workIds;

    public GenerateMyCDTask(BaseActivity context, TaskProcessListener processListener, String name, String workIds) {
        super(context, processListener);
        this.name = name;
        this.workIds = workIds;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        ApiDataEntity<DefaultApiEntity> apiResult = httpApi.generateCD(context, name, workIds);
        // An AppException from generateCD propagates instead of reaching this line.
        return new SuccessfulTaskResult<DefaultApiEntity>(apiResult.getData(), "1");
    }
}
