/*
 * Loads all textbooks in a suite and regroups them into two-per-row containers for a list adapter.
 * doTask reuses the book list held by the shared SuiteModel when it is non-empty, and only
 * otherwise fetches it from TextbookApi and stores it in the model. createContainerList stamps
 * each book with the suite id and pairs consecutive books. taskSuccess then hands the container
 * list to the adapter.
 */
package cn.com.tordavia.joyenglish.core.course.advanced.task;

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

/**
 * 一：查询底下的所有进阶册教材;
 * 二：将结果重新打包到MultiEntityContainer
 */
public class LoadAllAdvancedTask extends BusinessTask {

    private static final String TAG = LoadAllAdvancedTask.class.getSimpleName();
    private TextbookApi httpApi = new TextbookApi();
    private BaseListAdapter adapter;
    private SuiteModel model;

    public LoadAllAdvancedTask(ProgressActivity context, BaseListAdapter adapter, SuiteModel model) {
        super(context);
        this.adapter = adapter;
        this.model = model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public TaskResult doTask(Object... params) throws AppException {
        String suiteId = (String) params[0];
        SuccessfulTaskResult result;
        // A null list and an empty list both trigger a fetch, so an empty server answer is
        // requested again on the next run.
        if (model.getBookList() == null || model.getBookList().isEmpty()) {
            ApiListEntity<TextbookEntity> apiResult = httpApi.getAllTextbooks(context, suiteId);
            List<TextbookEntity> dataList = apiResult.getDataList();
            // The model list is not tied to a suite id, so a later run with another suiteId reuses
            // these books.
            model.setBookList(apiResult.getDataList());
            result = new SuccessfulTaskResult(createContainerList(dataList, suiteId));
        } else {
            result = new SuccessfulTaskResult(createContainerList(model.getBookList(), suiteId));
        }
        return result;
    }

    /**
     * Builds one container per pair of books, using slots 1 and 2; for 5 books the capacity is 5/2
     * + 5%2 = 3, giving containers (1,2), (3,4) and (5), with slot 2 of the last left empty.
     */
    private List createContainerList(List<TextbookEntity> dataList, String suiteId) {
        List list = new ArrayList(dataList.size() / 2 + dataList.size() % 2);
        for (int i = 0; i < dataList.size(); i += 2) {
            MultiEntityContainer container = new MultiEntityContainer(2);
            TextbookEntity e1 = dataList.get(i);
            // Sets the suite id on the book objects themselves, so the books cached in the model
            // are changed too.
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
        // The result is the container list built in doTask, passed to the adapter after the base
        // success handling.
        adapter.setListData((List) result.getResult());
    }
}
