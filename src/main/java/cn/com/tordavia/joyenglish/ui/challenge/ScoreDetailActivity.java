/*
 * Shows a challenge's per-exercise scores as tabbed pages: a PagerSlidingTabStrip bound to a
 * ViewPager whose adapter makes one score fragment per ExerciseResult through ExerciseFactory. The
 * result comes either from the "result" intent extra in initContentView or from a UnitEntity
 * delivered to onSuccess, which createTestData turns into a ChallengeResult. Both paths end in
 * showResult, which rebuilds the adapter.
 */
package cn.com.tordavia.joyenglish.ui.challenge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.challenge.ChallengeResult;
import cn.com.tordavia.joyenglish.core.eval.EvalResult;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseConstants;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseFactory;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseResult;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.UnitEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.widget.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;

public class ScoreDetailActivity extends ProgressActivity implements
		TaskProcessListener {

	private PagerSlidingTabStrip mTabs;
	private ViewPager mPager;
	private MyPagerAdapter mAdapter;
	
	private ChallengeResult mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_challenge_score_detail);
	}
	
	@Override
	public void onComplete(Object... params) throws AppException {

	}

	@Override
	public void onFailed(Object... params) throws AppException {

	}
	
	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] must be a UnitEntity with at least one entry in getWords(), since
		// createTestData reads the first one.
		final UnitEntity unitEntity = (UnitEntity) params[0];
		mResult = createTestData(unitEntity);
		
		showResult();
	}
	
	/**
	 * Creates a fresh adapter on each call, so calling it again replaces all pages; mPager and
	 * mTabs must already be set by initContentView. The 4dp page margin is converted to pixels for
	 * the screen, for example 8px at density 2.0.
	 */
	private void showResult(){
        mAdapter = new MyPagerAdapter(super.getSupportFragmentManager(), mResult);
        mPager.setAdapter(mAdapter);
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        mPager.setPageMargin(pageMargin);
        mTabs.setViewPager(mPager);
	}

	@Override
	protected void renderPage() {
	}
	
	/**
	 * Uses only the unit's first party and gives every exercise one item per record of that party,
	 * each scored 90 with the record name as both origin and recognized text. Read exercises get
	 * an EvalResult pointing at a fixed audio path under files/ch, and other types get a
	 * BaseItemResult. index restarts at 0 for each exercise, so 2 exercises over 3 records yield
	 * two results with items 0, 1 and 2 each.
	 */
	private ChallengeResult createTestData(UnitEntity unitEntity){
		ChallengeResult cr = new ChallengeResult();
		PartyEntity part = unitEntity.getWords().get(0);
		
		cr.setUnitId(unitEntity.getUnitId());
		cr.setPartIndex(part.getIndex());
		cr.setPartType(part.getType());
		cr.setRecords(part.getRecords());
		
		String path = super.getFilesDir().getPath();
		path += File.separator + "ch" + File.separator;
		path += "0323215048/0.amr";
		
		int index;
		for(ExerciseEntity ec : part.getExercises()){
			ExerciseResult er = new ExerciseResult(ec);
			     index = 0;
			for(RecordEntity r : cr.getRecords()){
				if( ExerciseConstants.isReadExercise(ec.getType()) ){
					EvalResult rst = new EvalResult(index);
					rst.setScore(90);
					rst.setOriginText(r.getName());
					rst.setText(r.getName());
					rst.setMp3FilePath(path);
					er.getResults().add(rst);
				} else{
					BaseItemResult rst = new BaseItemResult(index);
					rst.setScore(90);
					rst.setOriginText(r.getName());
					rst.setText(r.getName());
					er.getResults().add(rst);
				}
				index++;
			}
			
			cr.getExerciseResults().add(er);
		}
		
		return cr;
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_score_detail;
	}
	
	@Override
	protected void initContentView(View contentView) {
        mTabs = (PagerSlidingTabStrip) contentView.findViewById(R.id.activity_challenge_sd_tabs);
        mPager = (ViewPager) contentView.findViewById(R.id.ctivity_challenge_sd_pager);
        
        mResult = (ChallengeResult) super.getIntent().getSerializableExtra("result");
        // When the extra is missing, the pager is left without an adapter.
        if(mResult==null){
            Toast.makeText(this, "界面初始化失败，缺少result参数", Toast.LENGTH_SHORT).show();
            return;
        }
		showResult();
	}
	
	/**
	 * Page order follows getExerciseResults(), so position n is the nth exercise result.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final ChallengeResult challengeResult;
		
        public MyPagerAdapter(FragmentManager fm, ChallengeResult challengeResult) {
            super(fm);
            this.challengeResult = challengeResult;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	ArrayList<ExerciseResult> ers = challengeResult.getExerciseResults();
            // The exercise type doubles as an index into EXERCISE_TYPE_NAMES, so every type must
            // fall within that array.
            return ExerciseConstants.EXERCISE_TYPE_NAMES[ers.get(position).getType()];
        }

        @Override
        public int getCount() {
            return challengeResult.getExerciseResults().size();
        }

        @Override
        public Fragment getItem(int position) {
            return ExerciseFactory.createScoreFragment(challengeResult, position);
        }
    }
}
