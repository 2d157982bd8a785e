/*
 * Loads the textbooks of one suite and hands them to a list adapter in rows of two. The SuiteModel
 * acts as a cache shared with the caller: a non-empty book list there is reused, otherwise the
 * server is asked and the model is filled. Each book is stamped with the requested suite id before
 * pairing. taskSuccess passes the paired rows to the adapter after the base class handling.
 */
package cn.com.tordavia.joyenglish.core.course.textbook.task;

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
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

import java.util.ArrayList;
import java.util.List;

public class LoadAllTextbookTask extends BusinessTask {
	private static final String TAG = LoadAllTextbookTask.class.getSimpleName();
	private TextbookApi httpApi;
	private BaseListAdapter adapter;
	private SuiteModel model;
	
	public LoadAllTextbookTask(ProgressActivity context, BaseListAdapter adapter, SuiteModel model) {
		super(context);
		this.httpApi = new TextbookApi();
		this.adapter = adapter;
		this.model = model;
	}

	@Override
	public TaskResult doTask(Object... params) throws AppException {
		String suiteId = (String) params[0];
		SuccessfulTaskResult<List> result;
		// An empty cached list is treated like a missing one, so a suite whose earlier fetch
		// returned no books is fetched again.
		if (model.getBookList() != null && !model.getBookList().isEmpty()) {
			result = new SuccessfulTaskResult<List>(createContainerList(model.getBookList(), suiteId));
		} else {
			ApiListEntity<TextbookEntity> apiResult = httpApi.getAllTextbooks(context, suiteId);
			List<TextbookEntity> dataList = apiResult.getDataList();
			model.setBookList(apiResult.getDataList());
			result = new SuccessfulTaskResult<List>(createContainerList(dataList, suiteId));
		}
		return result;
	}
	
	private List createContainerList(List<TextbookEntity> dataList, String suiteId) {
		// The capacity is the number of rows, rounded up. For example, 5 books give 5/2 + 5%2 = 3
		// rows.
		List list = new ArrayList(dataList.size() / 2 + (dataList.size() % 2));
		// Each step puts books i and i+1 into slots 1 and 2. With 5 books the rows hold 0 and 1, 2
		// and 3, and 4 alone, leaving slot 2 of the last container empty.
		for (int i = 0; i < dataList.size(); i += 2) {
			MultiEntityContainer<TextbookEntity> container = new MultiEntityContainer<TextbookEntity>(2);
			TextbookEntity e1 = dataList.get(i);
			// This changes the entities held in the model, so cached books carry the suite id of
			// the most recent request.
			e1.setSuiteId(suiteId);
			container.add(1, e1);
			if (dataList.size() > i + 1) {
				TextbookEntity e2 = dataList.get(i + 1);
				e2.setSuiteId(suiteId);
				container.add(2, e2);
			}
			list.add(container);
		}
		return list;
	}
	
	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		adapter.setListData((List)result.getResult());
	}
}
