package cn.com.tordavia.joyenglish.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadCommentListTask;
import cn.com.tordavia.joyenglish.core.partwork.viewbinder.CommonlyUsedViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用语：评论时选择一条预设的评论. The phrases come from the server config (ConfigHelper) and are
 * listed at once. A tapped row returns its text in the "content" extra; leaving without a choice
 * returns "0", which the input view treats as nothing chosen.
 */
public class CommonlyUsedActivity extends AbstractListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller reads the extras of every result, so a back press must return one as well.
		// A tapped row replaces this result before it finishes the screen.
		Intent data = new Intent();
		data.putExtra("content", "0");
		setResult(RESULT_OK, data);

		super.setContentView(R.layout.activity_commonly_used);
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_commonly_used;
	}

	@Override
	protected void initContentView(View contentView) {
		listView = (PullToRefreshListView) contentView.findViewById(R.id.list_view_commonly_used);
		// The whole list loads at once from the local config, so there is nothing to pull.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setPullToRefreshOverScrollEnabled(false);
		adapter = new WrapEntityListAdapter(this, R.layout.adapter_comment_list);
		adapter.setViewBinder(new CommonlyUsedViewBinder(this));
		listView.setAdapter(adapter);
	}

	@Override
	protected void renderPage() {
		newData(true);
	}

	@Override
	protected BusinessTask getDataLoadTask(String refreshType, Integer pageStart, Integer pageSize) {
		return new LoadCommentListTask(this, this, refreshType, pageStart, pageSize);
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null && params.length > 0) {
			// params[0] is the phrase list (copied, as the config keeps its own), params[1] the
			// refresh type.
			List<?> list = params[0] != null ? new ArrayList((List<?>) params[0]) : new ArrayList();
			Object[] otherParams = (Object[]) params[1];
			super.refreshDataComplete(list, (String) otherParams[0], false);
			if (list.isEmpty()) {
				super.showEmpty();
			}
		}
	}
}
