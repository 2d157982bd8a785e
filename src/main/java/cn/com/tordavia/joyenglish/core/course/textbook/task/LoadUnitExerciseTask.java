/*
 * Fills a caller-owned list of exercise parts with the user's scores and counts for one unit. One
 * server request returns all parts of the unit. Each local part is then matched to the server
 * record with the same sequence number and type, and the score, listen and read counts, progress
 * and rate flag are copied into it. The list is changed in place, and the result only carries the
 * unit id back.
 */
package cn.com.tordavia.joyenglish.core.course.textbook.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.textbook.ExerciseDetailEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.PartApiEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

public class LoadUnitExerciseTask extends BusinessTask {
	private TextbookApi httpApi;
	private List<ExerciseDetailEntity> dataList;
	
	public LoadUnitExerciseTask(BaseActivity context, TaskProcessListener listener, List<ExerciseDetailEntity> dataList) {
		super(context, listener);
		this.httpApi = new TextbookApi();
		this.dataList = null;
		this.dataList = dataList;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		String unitId = (String) params[0];
		
		ApiListEntity<PartApiEntity> scoreEntity = httpApi.getPartsByUnit(context, AppContext.getCurrentWxId(), unitId);
		// Matching is a nested scan, so the work grows with the number of local parts times the
		// number of server parts.
		for (ExerciseDetailEntity entity : dataList) {
			setHttpData(entity, scoreEntity.getDataList());
		}
		return new SuccessfulTaskResult<String>(unitId);
	}
	
	private void setHttpData(ExerciseDetailEntity entity, List<PartApiEntity> detailList) {
		for (PartApiEntity se : detailList) {
			// A part matches only when seq equals its index and typeId equals its type. The first
			// match is used, and a part with no match keeps the values it already had.
			if (se.getSeq() == entity.getParty().getIndex() && se.getTypeId() == entity.getParty().getType()) {
				entity.setScore(se.getMaxScore());
				entity.setListenCount(se.getListenCount());
				entity.setReadCount(se.getReadCount());
				entity.setProgress(se.getProgress());
				entity.setRateFlag(se.getRateFlag());
				break;
			}
		}
	}
}
