/*
 * Loads one page of a challenge rank list in the background. The constructor stores the query, and
 * doTask sends it with the current user's wx id to PartWorkApi. The returned list of
 * PartWorkEntity rows goes back in a SuccessfulTaskResult.
 */
package cn.com.tordavia.joyenglish.core.partwork.ranklist.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadChallengeRankListTask extends BusinessTask {
    private PartWorkApi httpApi = new PartWorkApi();
    private int classId;
    private String type;
    private String unitId;
    /**
     * The boxed Integer fields let a caller pass null, which is handed to the API unchanged.
     */
    private Integer partIndex;
    private Integer partType;
    private Integer pageStart;
    private Integer length;

    public LoadChallengeRankListTask(BaseActivity context, TaskProcessListener listener, int classId, String type, String unitId, Integer partIndex, Integer partType,
                                     Integer pageStart, Integer length) {
        super(context, listener);

        this.type = type;
        this.unitId = unitId;
        this.classId = classId;
        this.partIndex = partIndex;
        this.partType = partType;
        this.pageStart = pageStart;
        this.length = length;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        ApiListEntity<PartWorkEntity> apiResult = httpApi.getChallengeRankList(context, AppContext.getCurrentWxId(), classId, unitId, partIndex, partType,
                pageStart, length);
        // Besides the rows, the result carries type, unitId, partIndex and partType, so the
        // receiver can match the rows to the query that produced them; type is never sent to the
        // server, and classId, pageStart and length are not echoed.
        return new SuccessfulTaskResult<>(apiResult.getDataList(), type, unitId, partIndex, partType);
    }

}
