/*
 * Lists the exercise parts of one textbook unit and opens the selected one. renderPage reads the
 * unit id and version from the intent. It takes the unit's parts from the cached database row, or
 * parses the unit's descriptor file and caches the result. It keeps only supported party types,
 * wraps each in an ExerciseDetailEntity with its image file, and hands the list to the adapter. It
 * then runs LoadUnitExerciseTask on the same dataList; onSuccess rebinds the adapter and enables
 * item clicks. initContentView has to create listView and adapter before renderPage or onPause use
 * them.
 */
package cn.com.tordavia.joyenglish.ui.textbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.course.CourseUtils;
import cn.com.tordavia.joyenglish.core.course.textbook.listener.UnitExerciseListener;
import cn.com.tordavia.joyenglish.core.course.textbook.task.LoadUnitExerciseTask;
import cn.com.tordavia.joyenglish.core.course.viewbinder.ExerciseViewBinder;
import cn.com.tordavia.joyenglish.core.db.UnitPartBean;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalParser;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.UnitEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.ExerciseDetailEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.vip.NotVIPDialog;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectTextbookExerciseActivity extends ProgressActivity implements TaskProcessListener{
	private ListView listView = null;
	/**
	 * Together with currVersion, records the unit last rendered so that renderPage can skip
	 * reloading parts when neither value has changed.
	 */
	private String currUnitId;
	private Integer currVersion;
	private WrapEntityListAdapter adapter;
	/**
	 * The same list instance goes to LoadUnitExerciseTask and back into the adapter in onSuccess,
	 * so it is cleared and refilled in place rather than replaced.
	 */
	private List<ExerciseDetailEntity> dataList = new ArrayList<ExerciseDetailEntity>();
	/**
	 * Attached to the list only after the load task succeeds, so rows cannot be clicked before
	 * that.
	 */
	private UnitExerciseListener listener = new UnitExerciseListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_select_exercise);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 处理vip弹框
		int vip_dialog=SpfUtils.getInt(SelectTextbookExerciseActivity.this, mApp.getLoginUserEntity().getWxId()+100+"");
		System.out.println("onResume处理提示框的情况=="+SpfUtils.getInt(SelectTextbookExerciseActivity.this, mApp.getLoginUserEntity().getWxId()+100+""));
		if(vip_dialog==100){
			if (ConfigHelper.getVipFlag()== 1) {// 1 表示开启vip
				// 如果VIP过期弹框
				if (AppContext.getInstance().getLoginUserEntity().getVipFlag()==null||AppContext.getInstance().getLoginUserEntity().getVipFlag()==false) {
					Intent intent=new Intent(this,NotVIPDialog.class);
					intent.putExtra("type", 4);
					startActivity(intent);
					SpfUtils.saveInt(SelectTextbookExerciseActivity.this, mApp.getLoginUserEntity().getWxId()+100+"", 101);
				}
			}else if(ConfigHelper.getVipFlag() == 0){// 0 表示关闭vip 不弹框
			}
		}
	}
	@Override
	public void finish() {
		super.finish();
		SpfUtils.saveInt(SelectTextbookExerciseActivity.this, mApp.getLoginUserEntity().getWxId()+"", 101);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		listView.clearFocus();
	}
	@Override
	protected void renderPage() {
		Intent intent = getIntent();
		// The extras must include "id" and "version", because the comparison below calls methods
		// on both without a null check.
		String unitId = (String) intent.getExtras().get("id");
		Integer version = (Integer) intent.getExtras().get("version");
		String title = (String) intent.getExtras().get("title");
		if(!TextUtils.isEmpty(title)){
			super.setMenuTitle(title);
		}
		// Parts are reloaded only when the unit or its version changed; returning with the same id
		// and version reuses the current dataList.
		if (!unitId.equals(currUnitId) || !version.equals(currVersion)) {
			List<PartyEntity> plist = null;
			try {
				// The database copy wins; the descriptor file for this unit and version is parsed
				// only when no row exists, and its parts are stored so the next visit uses the
				// cache.
				UnitPartBean bean = UserDbUtils.getUnitPart(super.getDbHelper().getUnitPartDao(), unitId);
				if (bean != null) {
					plist = CourseUtils.rebuildParts(bean.getParts());
				} else {
					UnitEntity unitEntity = EvalParser.parseUnitFromXml(this, new FileInputStream(
							FileUtils.getDescFile(this, unitId, version)));
					plist = unitEntity.getAllParts();
					UserDbUtils.cleanAndCreateUnitPart(super.getDbHelper().getUnitPartDao(), unitId, plist);
				}

			} catch (AppException e) {
				e.makeToast(this);
			} catch (Exception e){
				LogUtils.e(TAG, e);
			}
				
			if(plist != null && !plist.isEmpty()){
				dataList.clear();
				for(PartyEntity entity : plist){
					// Unsupported party types are dropped, so a unit with 5 parts of which 2 are
					// unsupported shows 3 rows.
					if(EvalHelper.getInstance().isPartySupported(entity.getType())){
						ExerciseDetailEntity exerciseDetail = new ExerciseDetailEntity();
						exerciseDetail.setPartyEntity(entity);
						File imageFile = FileUtils.getImageFile(this, unitId, entity.getImageName());
						exerciseDetail.setImageFile(imageFile);
						dataList.add(exerciseDetail);
					}
				}
				
				adapter.setListData(dataList);
			}
			// These are recorded whether or not parts loaded, so a later call with the same id and
			// version skips the lookup.
			currUnitId = unitId;
			currVersion = version;
		}
		super.showContent();
		super.showLoadingDialog();
		// The task runs on every render, even when parts were not reloaded, and it receives the
		// shared dataList together with the unit id.
		new LoadUnitExerciseTask(this, this, dataList).execute(unitId);
	}


	@Override
	public void onComplete(Object... params) throws AppException {
		// This closes the loading dialog opened in renderPage; onFailed leaves the dialog alone.
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		
	}

	@Override
	public void onSuccess(Object... params) throws AppException{
		if(params != null){
			adapter.setListData(dataList);
			listView.setOnItemClickListener(null);
			listView.setOnItemClickListener(listener);
		}
	}


	@Override
	protected int getMenuTitleResId() {
		return R.string.please_select;
	}
	@Override
	protected void initContentView(View contentView) {
		listView = (ListView) contentView.findViewById(R.id.grid_view_select_exercise);
		adapter = new WrapEntityListAdapter(this , R.layout.adapter_select_exercise);
		adapter.setViewBinder(new ExerciseViewBinder());
		listView.setAdapter(adapter);
	}

}
