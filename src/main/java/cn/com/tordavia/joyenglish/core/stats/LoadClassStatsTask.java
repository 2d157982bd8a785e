/*
 * Fetches one page of a class's homework statistics for a part and a day type. Every request value
 * is fixed at construction, and the params passed to doTask are not used. The currentBtn value
 * decides whether the read or the unread list is requested. The result carries dataType and
 * currentBtn along with the data, so the listener can tell which request it answers.
 */
package cn.com.tordavia.joyenglish.core.stats;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.StatisticApi;
import cn.com.tordavia.joyenglish.net.StudyReportEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadClassStatsTask extends BusinessTask{

	private StatisticApi httpApi = null;
	private int classId;
	private String partId;
	private int dayType;
	private int start;
	private int max;
	private String dataType;
	private int currentBtn;
	
	public LoadClassStatsTask(BaseActivity context,TaskProcessListener processListener
			,String type, int start, int max, int currentBtn, int classId, String partId, int dayType){
		super(context,processListener);
		this.httpApi = new StatisticApi();
		this.dataType = type;
		this.currentBtn = currentBtn;
		this.start = start;
		this.max = max;
		this.classId = classId;
		this.partId = partId;
		this.dayType = dayType;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		boolean read = false;
		// The read flag is true only when currentBtn is 1. Every other value requests the unread
		// list.
		if(currentBtn==1){
			read = true;
		}
		ApiDataEntity<StudyReportEntity> apiResult =  httpApi.findClassHomewoekSt(context, classId, partId, dayType, start, max, read);
		// dataType and currentBtn travel with the data, so a listener handling several of these
		// tasks can match each result to its request.
		TaskResult  result = new SuccessfulTaskResult<StudyReportEntity>(apiResult.getData(),this.dataType,this.currentBtn);
		
		return result;
	}

}
