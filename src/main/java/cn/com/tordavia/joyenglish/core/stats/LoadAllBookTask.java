/*
 * Loads the textbooks of a suite and hands them to the list adapter in rows of four. The list is
 * cached in the SuiteModel, so a later run with a non-empty cache skips the request. Each row is a
 * MultiEntityContainer with slots 1 to 4, the shape AllBookViewBinder reads. Each book gets the
 * suite id stamped on it so a pick can return it. On success the rows replace the adapter's data.
 */
package cn.com.tordavia.joyenglish.core.stats;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.adapter.BaseListAdapter;
import cn.com.tordavia.joyenglish.core.course.MultiEntityContainer;
import cn.com.tordavia.joyenglish.core.course.SuiteModel;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LoadAllBookTask extends BusinessTask{

	private TextbookApi httpApi;
	
	private BaseListAdapter adapter;
	
	private SuiteModel model;
	
	public LoadAllBookTask(BaseActivity context, BaseListAdapter adapter, SuiteModel model){
		super(context);
		this.model = model;
		this.adapter = adapter;
		this.httpApi = new TextbookApi();
	}
	
	@Override
	public TaskResult doTask(Object... params) throws AppException {
		
		String suiteId = (String) params[0];
		TaskResult result = null;
		
		// The cache is not keyed by suiteId: any non-empty cached list is reused whatever suiteId
		// is passed. An empty or null list triggers a fetch.
		if(model.getBookList()!=null && !model.getBookList().isEmpty()){
			result = new SuccessfulTaskResult<List>(createContainerList(model.getBookList(),suiteId));
		}else{
			ApiListEntity<TextbookEntity>  apiResult = httpApi.getSimpleTextbooks(context,suiteId);
			List<TextbookEntity> dataList = apiResult.getDataList();
			// The fetched list is stored so the next run takes the cached branch.
			model.setBookList(apiResult.getDataList());
			result = new SuccessfulTaskResult<List>(createContainerList(dataList,suiteId));
		}
		return result;
	}

	private  List createContainerList(List<TextbookEntity> dataList, String suiteId) {
		// This is only the initial capacity. For 10 books it gives 10/4 + 10%4 = 4, while 3 rows
		// are actually built.
		List    list = new ArrayList(dataList.size()/4+dataList.size()%4);
		// The loop steps by four. Slot 1 is always filled and slots 2 to 4 only when books remain,
		// so 10 books give rows of 4, 4 and 2, and the last row leaves slots 3 and 4 empty.
		// setSuiteId changes the book objects themselves, including those held in the model's
		// cache.
		for (int i = 0; i < dataList.size(); i+=4) {
			MultiEntityContainer<TextbookEntity> container = new MultiEntityContainer<TextbookEntity>(4);
			TextbookEntity e1 = dataList.get(i);e1.setSuiteId(suiteId);container.add(1, e1);
			if (dataList.size() > i+1){
				TextbookEntity e2 = dataList.get(i+1); e2.setSuiteId(suiteId);container.add(2, e2);
			}if(dataList.size() > i+2){
				TextbookEntity e3 = dataList.get(i+2); e3.setSuiteId(suiteId);container.add(3, e3);
			}if(dataList.size() > i+3){
				TextbookEntity e4 = dataList.get(i+3); e4.setSuiteId(suiteId);container.add(4, e4);
			}
			list.add(container);
		}
		return list;
	}
	
	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		// The result is the row list from createContainerList, which replaces the adapter's data
		// after the base class's success handling.
		adapter.setListData((List)result.getResult());
	}
	
	
}
