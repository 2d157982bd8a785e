/*
 * Records a banner click on the server. The constructor captures every trace field, and doTask
 * forwards them unchanged to VipApi.trace. The returned TraceEntity is wrapped in a
 * SuccessfulTaskResult tagged with the integer 123321.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.TraceEntity;

/**
 *  点击数据埋点
 */
public class TraceTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    private String busId;
    private int bannerType;
    private int position;
    private String url;
    private boolean needReturn;
    /**
     * The caller supplies this token instead of it being read from AppContext. The trace request
     * therefore carries whatever value is given here, null included.
     */
    private String token;

    public TraceTask(BaseActivity context, TaskProcessListener processListener, String busId, int bannerType, int position, String url, boolean needReturn, String token) {
        super(context, processListener);
        this.busId=busId;
        this.bannerType=bannerType;
        this.position=position;
        this.url=url;
        this.needReturn=needReturn;
        this.token=token;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        // The doTask params are not used; every value sent comes from the fields set in the
        // constructor.
        ApiDataEntity<TraceEntity> apiResult = httpApi.trace(context,busId,bannerType,position,url,needReturn,token);
        return new SuccessfulTaskResult<TraceEntity>(apiResult.getData(),123321);
    }
}
