/*
 * Shows a pull-to-refresh list of PK entries of the kind named by the "dataType" argument, loaded
 * through LoadPkListTask. Pulling down or a PkUpdateEvent calls newData, and pulling up calls
 * addData. entityMap is handed to the row binder and cleared on each load result. A PkInfoEntity
 * posted on EventBus updates the matching listed entity when its state changed and opens
 * PkResultActivity. The EventBus registration lasts from onCreate to onDestroy.
 */
package cn.com.tordavia.joyenglish.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.pk.task.LoadPkListTask;
import cn.com.tordavia.joyenglish.core.pk.viewbinder.MyPkListViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.event.PkUpdateEvent;
import cn.com.tordavia.joyenglish.ui.pk.PkResultActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PkCenterFragment extends AbstractListFragment {

	private int dataType;
	
	
	private TextView emptyView;
	private ConcurrentHashMap<String, PkInfoEntity> entityMap = new ConcurrentHashMap<String, PkInfoEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments; a missing "dataType" key reads as 0.
		dataType = super.getArguments().getInt("dataType");
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		entityMap.clear();
	}
	
	public void onEventMainThread(PkInfoEntity entity) {

		// The key is the id as a string, so id 42 looks up "42". The entry is removed, so a repeat
		// event for that id does nothing until the map holds it again.
		PkInfoEntity oldEntity = entityMap.remove(entity.getId() + "");
		if (oldEntity != null && entity.getId() == oldEntity.getId()) {
			
			// Only a changed state copies the acceptor fields onto the listed entity and redraws
			// the list; the result screen opens either way, with the event's entity.
			if (oldEntity.getPkState() != entity.getPkState()) {
				oldEntity.setPkState(entity.getPkState());
				oldEntity.setAcceptTime(entity.getAcceptTime());
				oldEntity.setAcceptorMoney(entity.getAcceptorMoney());
				oldEntity.setAcceptorPoint(entity.getAcceptorPoint());
				oldEntity.setAcceptorXuedou(entity.getAcceptorXuedou());
				oldEntity.setAcceptorScore(entity.getAcceptorScore());
				adapter.notifyDataSetChanged();
			}
			
			Intent intent = new Intent(mContext, PkResultActivity.class);
			intent.putExtra("data", entity);
			startActivity(intent);
		}
	}
	
	public void onEventMainThread(PkUpdateEvent event) {
		// Any PK update reloads the list.
		newData(false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setContentView(R.layout.frag_pk_center);
		setEmptyText(R.string.data_loading);
		View view = super.getContentView();
		emptyView = (TextView) view.findViewById(R.id.text_nodata);
		if (AppContext.getInstance().getLoginUserEntity().isParents()) {
			emptyView.setText(R.string.pk_parents_data_empty);
		}
		
		listView = (PullToRefreshListView)view.findViewById(R.id.list_view_pk);
		listView.setPullToRefreshOverScrollEnabled(false);
		adapter = new WrapEntityListAdapter(mContext, R.layout.adapter_pk_list);
		// The binder gets the same map the PkInfoEntity handler reads.
		adapter.setViewBinder(new MyPkListViewBinder(mContext, entityMap));
		listView.setAdapter(adapter);

		// BOTH enables pull-down reload and pull-up paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				newData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				addData(false);
			}
		});
		newData(false);
	}

	@Override
	protected BusinessTask getDataLoadTask(String requestFrom, Integer page, Integer rows) {
		return new LoadPkListTask(mContext, this, requestFrom, page, rows, dataType);
	}
	
	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null && params.length > 0) {
			
			// params[0] is copied into a new list; params[1] must be an Object[] whose first
			// element is passed to refreshDataComplete as a string.
			List dataList = new ArrayList((List)params[0]);
			
			Object[] otherParams = (Object[])params[1];
			
			// Cleared before the refresh so entries from the previous result cannot match later
			// events.
			entityMap.clear();
			super.refreshDataComplete(dataList, (String)otherParams[0]);

			// The empty text shows only when the adapter holds no rows after the refresh.
			if (adapter.getListData().isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
}
