/*
 * Shows a points ranking list for the logged-in user, with a pinned row for the user's own rank,
 * in a pull-to-refresh list. The fragment reads its RankListParams from the arguments, builds the
 * adapter and its two view binders, and starts a load on every onStart, on pull-down and on a
 * class change through reload. LoadRankListTask picks one of four UserApi queries by role and
 * params type and groups the rows into containers. The first container holds the top three
 * together and each later container holds one entry. onSuccess then fills the own-rank row and
 * passes the rows on to refreshDataComplete.
 */
package cn.com.tordavia.joyenglish.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.RankListAdapter;
import cn.com.tordavia.joyenglish.core.course.MultiEntityContainer;
import cn.com.tordavia.joyenglish.core.more.viewbinder.RankListViewBinder;
import cn.com.tordavia.joyenglish.core.more.viewbinder.Top3RankListViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.more.MyPointRankEntity;
import cn.com.tordavia.joyenglish.entity.common.more.PointRankEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.RankListParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RankListFragment extends AbstractListFragment {
	/**
	 * Number of leading entries that createContainerList merges into the single top row.
	 */
	private static final int top_count = 3; // 需展示排名的人数
	private TextView myNameText;
	private TextView myPointsView;// 积分
	private TextView myMoneyName; // 积分说明
	private TextView myRankView;// 我的排名
	private View myRankLayout; // 我的排名的布局
	/**
	 * Ranking query settings from the "params" argument, shared by both view binders and every
	 * load task; reload changes its class id in place so all of them see the new value.
	 */
	private RankListParams params;

	public RankListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before onActivityCreated, which hands params to the view binders.
		params = (RankListParams) getArguments().get("params");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setContentView(R.layout.frag_rank_list);
		View v = super.getContentView();
		myRankLayout = v.findViewById(R.id.layout_rank_list_my);
		myMoneyName = (TextView) v.findViewById(R.id.text_rank_list_moneyname);
		myPointsView = (TextView) v.findViewById(R.id.text_rank_list_mypoint);
		myRankView = (TextView) v.findViewById(R.id.text_rank_list_myrank);

		listView = (PullToRefreshListView) v.findViewById(R.id.list_rank_list);

		listView.setPullToRefreshOverScrollEnabled(false);

		myRankLayout = v.findViewById(R.id.layout_rank_list_my);
		myNameText = (TextView) myRankLayout.findViewById(R.id.text_username);
		// 加载数据
		adapter = new RankListAdapter(mContext, new int[] { R.layout.adapter_rank_list_top3,
				R.layout.adapter_rank_list });
		List<EntityViewBinder> vvbs = new ArrayList<EntityViewBinder>(2);

		vvbs.add(new Top3RankListViewBinder(mContext, params));
		vvbs.add(new RankListViewBinder(mContext, params));
		adapter.setViewBinders(vvbs);
		listView.setAdapter(adapter);

		// Only pull-down is enabled, so onPullUpToRefresh stays empty; the whole ranking arrives
		// in one request rather than in pages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				newData(false);
			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	public void reload(int classId) {
		// A load runs only when the class actually changes; calling this with the current class id
		// does nothing.
		if (params != null && params.getClassId() != classId) {
			params.setClassId(classId);
			newData(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads again on every start, so coming back to the screen refreshes the ranking.
		newData(false);
	}

	@Override
	public void onSuccess(Object... params) throws AppException
	{
		if (params != null) {
			// On the teacher path the task passes null here, so myEntity is read only in the
			// student branch below.
			MyPointRankEntity myEntity = (MyPointRankEntity) params[0];
			// 第二个参数是 Object[]：列表数据和加载类型
			Object[] objs = (Object[]) params[1];

			// 处理个人统计列表
			if (AppContext.getInstance().getLoginUserEntity().isTeacher()) { // 如果是老师角色的，则不展示自己的积分
				myRankLayout.setVisibility(View.GONE);
			} else {
				List list = (List) objs[0];
				if (list != null && !list.isEmpty()) {
					// A rank of 0 or less means the user is not on the list.
					if(myEntity.getRank()>0){//判断排行榜是不是上榜了；没上榜则显示未进榜
						myRankView.setText(myEntity.getRank() + "");
					} else {
						myRankView.setText("未进榜");
					}
					if(AppContext.getInstance().getLoginUserEntity().isStudent()){
						myNameText.setText("我的");
					}else{
						myNameText.setText("");
					}
					// Type 1 shows platform money, type 3 shows points, and type 2 shows school
					// money under the tab's own name.
					if(this.params.getType()==1){
						myMoneyName.setText(R.string.ranklist_platform);
						myPointsView.setText(myEntity.getMoney() + "");
					}else if(this.params.getType()==3){
						myMoneyName.setText(R.string.ranklist_fen);
						myPointsView.setText(myEntity.getPoints() + "");
					}else if(this.params.getType()==2){
						myMoneyName.setText(this.params.getTabName());
						myPointsView.setText(myEntity.getSchoolMoney() + "");
					}
					// Appends a full-width colon to whichever label was just set.
					myMoneyName.setText(myMoneyName.getText()+"：");
					myRankLayout.setVisibility(View.VISIBLE);				
				}
			}

			// Runs for teachers and students alike; objs[1] is the load type string the task was
			// created with.
			refreshDataComplete((List) objs[0], (String) objs[1]);
		}
	}

	/**
	 * 创建加载排行榜的任务，每次最多加载500条
	 */
	@Override
	protected BusinessTask getDataLoadTask(String type, Integer pageStart,
			Integer pageSize) {
		// The pageSize argument is not used: every request asks for up to 500 rows starting at
		// pageStart.
		return new LoadRankListTask(mContext, this, params, type,
				pageStart, 500);
	}

	/**
	 * 加载排行榜
	 */
	class LoadRankListTask extends BusinessTask {
		private Integer pageStart;
		private Integer length;
		private String type;
		private RankListParams params;
		private UserApi userApi = new UserApi();

		protected LoadRankListTask(BaseActivity context,
				TaskProcessListener taskListener, RankListParams params,
				String type, Integer pageStart, Integer length) {
			super(context, taskListener);
			this.type = type;
			this.pageStart = pageStart;
			this.length = length;
			this.params = params;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			TaskResult result;

			/**
			 * 如果是老师
			 */
			if (RankListFragment.this.mApp.getLoginUserEntity().isTeacher()) {
				ApiListEntity<PointRankEntity> listEntity;
				// Type 3 sends the time type to the class query; any other type is sent as is to
				// the money query.
				if(this.params.getType() == 3){ // 按班级
					listEntity = userApi.findTeacherClassRank(
							this.context, this.params.getClassId(), this.params.getTimeType(),
							pageStart, length);
				}else{ // 按平台积分
					listEntity = userApi.findTeacherMoneyRank(
							this.context, this.params.getClassId(), this.params.getType(),
							pageStart, length);
				}
				if (listEntity != null) {
					// No personal entity on this path, so onSuccess receives null as its first
					// value.
					result = new SuccessfulTaskResult<ApiListEntity<PointRankEntity>>(null,
							createContainerList(listEntity.getDataList()), type);
				} else {
					result = new FailedTaskResult<ApiListEntity<PointRankEntity>>(null);
				}
			} else {
				ApiDataEntity<MyPointRankEntity> dataEntity;
				if(this.params.getType() == 3){ // 学生按班级
					dataEntity = userApi.findStudentClassRank(
							this.context, this.params.getWxId(), this.params.getTimeType(),
							pageStart, length);
				} else { // 学生按平台积分
					dataEntity = userApi.findStudentMoneyRank(
							this.context, this.params.getWxId(), this.params.getType(),
							pageStart, length);
				}

				if (dataEntity != null) {
					// The same data entity supplies both the user's own rank and, through
					// getRankList, the rows to show.
					result = new SuccessfulTaskResult<MyPointRankEntity>(dataEntity.getData(),
							createContainerList(dataEntity.getData().getRankList()), type);
				} else {
					result = new FailedTaskResult<MyPointRankEntity>(null);
				}
			}

			return result;
		}

		/**
		 * Returns an empty list for null or empty input, and otherwise one container per displayed
		 * row.
		 */
		private List<MultiEntityContainer<PointRankEntity>> createContainerList(List<PointRankEntity> plist) {
			List<MultiEntityContainer<PointRankEntity>> list;
			if(plist==null){
				list = new ArrayList<MultiEntityContainer<PointRankEntity>>(0);
			}else{
				int length = plist.size();
				
				list = new ArrayList<MultiEntityContainer<PointRankEntity>>(0);
				if(plist != null && !plist.isEmpty()){
					// When the first entry's rank is above 3 (for example a page starting at rank
					// 51), no row is merged and each entry sits alone in slot 1 of its own
					// container.
					if(plist.get(0).getRank()>3){
						// 列表不含前三名，每条单独一行
						list = new ArrayList<MultiEntityContainer<PointRankEntity>>(length);
						for(int i = 0; i < length; i++){
							PointRankEntity d = plist.get(i);
							MultiEntityContainer<PointRankEntity> container = new MultiEntityContainer<PointRankEntity>(1);
							container.add(1, d);
							list.add(container);
						}
					}else{
						// 前三名合并为一行
						list = new ArrayList<MultiEntityContainer<PointRankEntity>>(length > top_count ? (length - top_count + 1) : 1);
						// 处理前三名以外的数据
						if(length > 3){
							for(int i = top_count; i < length; i++){
								PointRankEntity d = plist.get(i);
								MultiEntityContainer<PointRankEntity> container = new MultiEntityContainer<PointRankEntity>(1);
								container.add(1, d);
								list.add(container);
							}
						}
						
						// 处理前三名的数据，放在同一个MultiEntityContainer中
						MultiEntityContainer<PointRankEntity> firstContainer = new MultiEntityContainer<PointRankEntity>(Math.min(length, top_count));
						// Capacity is min(length, 3), so a list of only 2 entries fills slots 1
						// and 2 and never reads past its end.
						for(int i = 0; i < firstContainer.getCapacity(); i++) {
							PointRankEntity d = plist.get(i);
							firstContainer.add(i+1, d);
						}
						// The top row is inserted at index 0 after the other rows are added, so it
						// always comes first.
						list.add(0, firstContainer);
					}
				}
			}
			return list;
		}
	}
}
