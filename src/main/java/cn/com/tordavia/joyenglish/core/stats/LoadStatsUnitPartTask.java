/*
 * Loads the units or sections used to pick a part for class statistics. With type 1, parentId is
 * treated as a book: findUnitsByBook is called when suiteId is non-empty, and
 * findUnitsByExpandbook otherwise. Any other type treats parentId as a unit and loads its
 * sections. The list is returned tagged with dataType so the listener can tell which level
 * arrived.
 */
package cn.com.tordavia.joyenglish.core.stats;

import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.UnitPartSimpleEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.StatisticApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

public class LoadStatsUnitPartTask extends BusinessTask{

	private StatisticApi httpApi = null;
	private String suiteId;
	private String parentId;
	private int type;
	private String dataType;
	
	public LoadStatsUnitPartTask(BaseActivity context,TaskProcessListener processListener
			,String dataType, int type, String parentId, String suiteId){
		super(context,processListener);
		this.httpApi = new StatisticApi();
		this.dataType = dataType;
		this.type = type;
		this.parentId = parentId;
		this.suiteId = suiteId;
	}
	
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		
		ApiListEntity<UnitPartSimpleEntity> apiResult = null;
		
		if(type==1){
			// suiteId only selects the endpoint and is not itself sent. A null or empty suiteId
			// both lead to the expand-book call.
			if(!TextUtils.isEmpty(suiteId)){
				apiResult = httpApi.findUnitsByBook(context, this.parentId);
			}else{
				apiResult = httpApi.findUnitsByExpandbook(context, this.parentId);
			}
		}else{
			// Every type other than 1, not just 2, lands here.
			apiResult = httpApi.findSectionsByUnit(context, this.parentId);
		}
		
		TaskResult  result = new SuccessfulTaskResult<List<UnitPartSimpleEntity>>(apiResult.getDataList(),this.dataType);
		
		return result;
	}

}
