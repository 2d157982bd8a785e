/*
 * Lets the user pick a textbook suite and browse its textbooks. renderPage reads the current
 * textbook JSON from the user config row and runs LoadAllTextbookSuitsTask for its suite id.
 * onSuccess receives the suite list and the current suite id, lays out at most nine suite buttons
 * in three rows of three, and selects the current suite. selectSuite cancels any running textbook
 * load, highlights the chosen button, and starts LoadAllTextbookTask, which fills the grid
 * adapter. Each button's tag holds its suite index, which maps a click back into suiteList.
 */
package cn.com.tordavia.joyenglish.ui.textbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.course.SuiteModel;
import cn.com.tordavia.joyenglish.core.course.textbook.task.LoadAllTextbookSuitsTask;
import cn.com.tordavia.joyenglish.core.course.textbook.task.LoadAllTextbookTask;
import cn.com.tordavia.joyenglish.core.course.textbook.viewbinder.AllTextbookViewBinder;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookSuiteEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择课本
 * 
 */
public class SelectTextbookActivity extends ProgressActivity implements TaskProcessListener {
	/**
	 * Buttons per row; with three rows, at most nine suites are shown.
	 */
	private static final int suits_per_line = 3;

	private GridView gridView = null;
	private WrapEntityListAdapter adapter;
	/**
	 * Only the textbook-list task is kept; the suites task from renderPage is not stored, so
	 * cancelLoadTask never touches it.
	 */
	private BusinessTask loadTextbookTask;
	/**
	 * Since every index below nine yields a model, a suite's position here equals the tag on its
	 * button.
	 */
	private List<SuiteModel> suiteList = new ArrayList<SuiteModel>();
	private View suitsLayout1;
	private View suitsLayout2;
	private View suitsLayout3;
	private int selectSuiteIndex;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_select_textbook);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v.getId() == R.id.text_select_study_suit1 || v.getId() == R.id.text_select_study_suit2 || v.getId() == R.id.text_select_study_suit3) {
			// The tag is the Integer index set in createSuiteModel.
			selectSuite((Integer) v.getTag());
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		suiteList.clear();
		selectSuiteIndex = 0;
		// Runs after the list is cleared, so no new selection can follow.
		cancelLoadTask();
	}

	/**
	 * 取消加载任务
	 */
	private void cancelLoadTask() {
		if (loadTextbookTask != null) {
			if (!loadTextbookTask.isCancelled()) {
				loadTextbookTask.cancel(true);
			}
		}
	}

	@Override
	protected void renderPage() {

		// UserConfig
		RuntimeExceptionDao<UserConfigBean, Integer> userConfigDao = super.getDbHelper().getUserConfigDao();
		UserConfigBean uconfig = UserDbUtils.getUserConfig(userConfigDao);
		// Needs both a config row and a non-empty current textbook; otherwise control falls
		// through to the error toast.
		if (uconfig != null && !TextUtils.isEmpty(uconfig.getCurTextbook())) {
			super.showLoading();
			BusinessTask task = new LoadAllTextbookSuitsTask(this, this, uconfig);
			try {
				TextbookEntity textbook = JsonUtils.parseObject(uconfig.getCurTextbook(), TextbookEntity.class);
				// The return skips the toast; a JSON parse failure is logged, and the toast below
				// is shown.
				task.execute(textbook.getSuiteId());
				return;
			} catch (AppException e) {
				LogUtils.e(TAG, e.getDescp(this));
			}
		}
		Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onComplete(Object... params) throws AppException {
	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null) {
			// Expects params[0] to be the suite list and params[1] an Object[] whose first element
			// is the current suite id.
			Object[] obj = (Object[]) params[1];
			String currSuiteId = (String) obj[0];
			List<TextbookSuiteEntity> list = (List<TextbookSuiteEntity>) params[0];
			if(!list.isEmpty()) {
				// The row count follows the list size: 2 suites use one row; 5 use two rows with
				// displays=6; 11 use three rows with displays=9, and the last two are dropped by
				// the loop bound.
				int displays=suits_per_line;
				// 加载套件
				if (list.size() <= suits_per_line) {
					suitsLayout1.setVisibility(View.VISIBLE);
					suitsLayout2.setVisibility(View.GONE);
					suitsLayout3.setVisibility(View.GONE);
				} else if (list.size() <= 2 * suits_per_line) {
					displays=2 * suits_per_line;
					suitsLayout1.setVisibility(View.VISIBLE);
					suitsLayout2.setVisibility(View.VISIBLE);
					suitsLayout3.setVisibility(View.GONE);
				} else {
					displays=3 * suits_per_line;
					suitsLayout1.setVisibility(View.VISIBLE);
					suitsLayout2.setVisibility(View.VISIBLE);
					suitsLayout3.setVisibility(View.VISIBLE);
				}
	
				
				selectSuiteIndex = 0;
				suiteList.clear();
				// With 5 suites, i runs 0 to 4: indices 0 to 2 go to row one and 3 to 4 go to row
				// two.
				for (int i = 0; i < Math.min(displays, list.size()); i++) {
					
					SuiteModel model=null;
					TextbookSuiteEntity textbookSuiteEntity = (TextbookSuiteEntity) list.get(i);
					if( i<suits_per_line) {
						model=createSuitsBtn(textbookSuiteEntity, suitsLayout1, i);
					} else if( i<2*suits_per_line) {
						model=createSuitsBtn(textbookSuiteEntity, suitsLayout2, i);
					} else if( i<3*suits_per_line){
						model=createSuitsBtn(textbookSuiteEntity, suitsLayout3, i);
					}
					
					if(model!=null) {
						suiteList.add(model);
					}
					
					// 是否选中
					if (textbookSuiteEntity.getId().equalsIgnoreCase(currSuiteId)) {
						selectSuiteIndex = i;
					}
				}
				
				// Selecting the suite also starts loading its textbooks.
				selectSuite(selectSuiteIndex);
			}
		}

		// 加载完成
		super.showContent();
	}

	/**
	 * selectIndex must be below suiteList.size(); the previous textbook load is cancelled before a
	 * new one starts.
	 */
	private void selectSuite(int selectIndex) {
		cancelLoadTask();
		SuiteModel curSuitsModel = suiteList.get(selectIndex);
		
		// 设置选中状态
		for (SuiteModel suitsModel : suiteList) {
			// 设置选中样式
			if (curSuitsModel.getEntity().getId().equalsIgnoreCase(suitsModel.getEntity().getId())) {
				suitsModel.getButton().setBackground(super.getResources().getDrawable(R.drawable.shape_button_green_with_border));
			} else {
				suitsModel.getButton().setBackground(super.getResources().getDrawable(R.drawable.selector_button_suits));
			}
		}
		
		// The task gets the grid's adapter and fills it for the chosen suite.
		loadTextbookTask = new LoadAllTextbookTask(SelectTextbookActivity.this, adapter, curSuitsModel);
		loadTextbookTask.execute(curSuitsModel.getEntity().getId());
	}

	/**
	 * The column is i % 3, so index 4 maps to the second button of the row passed in.
	 */
	private SuiteModel createSuitsBtn(TextbookSuiteEntity textbookSuiteEntity, View suitLayout, int i) {
		SuiteModel model=null;
		switch (i%suits_per_line) {
			case 0:
				model=createSuiteModel(textbookSuiteEntity, suitLayout, R.id.text_select_study_suit1, i);
				break;
			case 1:
				model=createSuiteModel(textbookSuiteEntity, suitLayout, R.id.text_select_study_suit2, i);
				break;
			case 2:
				model=createSuiteModel(textbookSuiteEntity, suitLayout, R.id.text_select_study_suit3, i);
				break;
			default:
				break;
		}
		return model;
	}

	/**
	 * Each row layout reuses the same three ids, so the lookup is scoped to the row view; the tag
	 * is the global index, not the column.
	 */
	private SuiteModel createSuiteModel(TextbookSuiteEntity textbookSuiteEntity, View suitLayout, int viewId, int i) {
	
		TextView button = (TextView) suitLayout.findViewById(viewId);
		button.setVisibility(View.VISIBLE);
		button.setTag(i);
		button.setText(textbookSuiteEntity.getSimpleName());
		SuiteModel model = new SuiteModel(textbookSuiteEntity, button);
		return model;
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_select_textbooks;
	}

	@Override
	protected void initContentView(View contentView) {
		// textbookUnit
		gridView = (GridView) contentView.findViewById(R.id.grid_view_select_textbook);
		adapter = new WrapEntityListAdapter(SelectTextbookActivity.this, R.layout.adapter_select_textbook);
		adapter.setViewBinder(new AllTextbookViewBinder(this));
		gridView.setAdapter(adapter);

		// All nine buttons, across the three rows, send clicks to onClick, which tells them apart
		// by tag.
		suitsLayout1 = contentView.findViewById(R.id.layout_select_textbook_suits1);
		suitsLayout1.findViewById(R.id.text_select_study_suit1).setOnClickListener(this);
		suitsLayout1.findViewById(R.id.text_select_study_suit2).setOnClickListener(this);
		suitsLayout1.findViewById(R.id.text_select_study_suit3).setOnClickListener(this);

		suitsLayout2 = contentView.findViewById(R.id.layout_select_textbook_suits2);
		suitsLayout2.findViewById(R.id.text_select_study_suit1).setOnClickListener(this);
		suitsLayout2.findViewById(R.id.text_select_study_suit2).setOnClickListener(this);
		suitsLayout2.findViewById(R.id.text_select_study_suit3).setOnClickListener(this);

		suitsLayout3 = contentView.findViewById(R.id.layout_select_textbook_suits3);
		suitsLayout3.findViewById(R.id.text_select_study_suit1).setOnClickListener(this);
		suitsLayout3.findViewById(R.id.text_select_study_suit2).setOnClickListener(this);
		suitsLayout3.findViewById(R.id.text_select_study_suit3).setOnClickListener(this);
	}

}
