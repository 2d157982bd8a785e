/*
 * Runs a picture-to-word choice quiz over the part's records. For each item it shows the image and
 * explanation and builds up to four buttons, each holding a record name as its tag. The names are
 * the current record and the ones after it, wrapping around, in shuffled order. A tap scores the
 * choice against the current record's name, stores a BaseItemResult with start and end times, and
 * then shows the next item or reports completion.
 */
package cn.com.tordavia.joyenglish.ui.exercise.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.core.exercise.item.RecordContext;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class WordSelectFragment extends BaseExerciseFragment  {

	protected String mCourseFileDir;
	
	private TextView mTxtSn;
	private TextView mTxtName;
	private ImageView mImg;
	
	private ViewGroup mVwChoice;
	private LayoutInflater mInflater;
	private Date mLastBeginTime;
	
	private TextView tv_title;
	/**
	 * mDescp holds the prompt text for this exercise type.
	 */
	public WordSelectFragment(){
		mDescp="请选择单词";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_exercise_word_select, container, false);

		mTxtSn=(TextView)rootView.findViewById(R.id.exercise_word_select_sn);
		mTxtName=(TextView)rootView.findViewById(R.id.exercise_word_select_name);
		mImg=(ImageView)rootView.findViewById(R.id.exercise_word_select_img);
		mVwChoice=(ViewGroup)rootView.findViewById(R.id.exercise_word_select_choices);
		tv_title = (TextView)rootView.findViewById(R.id.tv_title);
		
		mCourseFileDir = EvalHelper.getInstance().getCourseFileDirOfUnit(mPart.getUnitId());
		
		mInflater=(LayoutInflater)inflater;
		
		beginWrite();
		
		return rootView;
	}
	
	
	public void onPause() {
		super.onPause();
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only choice panels carry a String tag, and that tag is the word to check.
		if(v.getTag()!=null && v.getTag() instanceof String){
			finishCurrent((String)v.getTag());
		}
	}

	/**
	 * Left empty without calling super, so pausing does nothing here.
	 */
	@Override
	protected void pauseExercise() {
		
	}
	
	private void beginWrite() {

		RecordEntity item=getCurItemContext().getRecord();

		// Shows the position as a count, for example "3/10" for index 2 of ten items.
		mTxtSn.setText((mCurRecIndex+1)+"/"+mItems.size());

		if(StringUtils.isNotEmpty(item.getImageName())){
			String imgUrl=("file://"+mCourseFileDir+"img"+File.separator+item.getImageName());
			LogUtils.i(TAG, imgUrl);
			ImageLoaderHelper.displayImage(mImg, imgUrl);
			mImg.setVisibility(View.VISIBLE);
		}else{
			mImg.setVisibility(View.GONE);
		}
		if(StringUtils.isNotEmpty(item.getExplain())){
			mTxtName.setText(item.getExplain());
			mTxtName.setVisibility(View.VISIBLE);
		}else{
			mTxtName.setVisibility(View.GONE);
		}
		String part_name = null;
		try {
			part_name = SpfUtils.getString(mContext,
					"part_name","spfname_part_name");
		} catch (Exception e) {
		}
		if(part_name != null){
			tv_title.setText(part_name+"(看图选出正确的单词)");
			tv_title.setVisibility(View.VISIBLE);
		}else{
			tv_title.setText("看图选出正确的单词");
		}
		mVwChoice.removeAllViews();
		String[] selectItems=generateSelectItem();
		int i=1;
		for (String selectItem : selectItems) {
	
			// Inflating with a parent attaches the layout and returns the parent. findViewById
			// then finds the first panel with this id.
			View view=mInflater.inflate(R.layout.item_word_select_choice, mVwChoice)
				.findViewById(R.id.item_exercise_word_select_choice_panel);
			// Clearing the id stops the next pass from finding this panel again, so each pass
			// finds the panel it just added.
			view.setId(-1);
			
			TextView txtSn=(TextView)view.findViewById(R.id.exercise_word_select_choice_sn);
			txtSn.setText(i+")");
			TextView txtName=(TextView)view.findViewById(R.id.exercise_word_select_choice_name);
			txtName.setText(selectItem);
			
			view.setTag(selectItem);
			view.setOnClickListener(this);
			i++;
		}
		
		// The start time is taken after the choices are built and is used as the result's begin
		// time.
		mLastBeginTime=new Date();

	}

	@Override
	protected RecordContext getCurItemContext() {
		return (RecordContext) mItems.get(mCurRecIndex);
	}
	
	private void finishCurrent(String selectItem){

		RecordContext curItem=getCurItemContext();
		RecordEntity rec=curItem.getRecord(); 
		BaseItemResult ret=new BaseItemResult(curItem.getIndex());
		ret.setEndTime(new Date());
		ret.setOriginText(rec.getName());
		ret.setText(selectItem);
		// The match ignores case, so choosing "apple" for the record "Apple" scores 100. Any other
		// choice scores 0.
		if(selectItem.equalsIgnoreCase(rec.getName())){
			ret.setScore(100.0f);
		}else{
			ret.setScore(0.0f);
		}
		ret.setBeginTime(mLastBeginTime);
		
		curItem.setResult(ret);
		
		if(nextItem()){
			beginWrite();
		}else{
			mExerciseHandler.onCompleteExercise();
		}
	}
	
	/**
	 * Collects up to four names, starting with the correct one, by walking forward and wrapping at
	 * the end. For example, with 5 items at index 3 it takes 3, 4, 0 and 1. With 2 items at index
	 * 1 it takes 1 and 0, then stops back at the start.
	 */
	private String[] generateSelectItem() {
		ArrayList<String> items=new ArrayList<String>();

		int pos=mCurRecIndex;
		int first=mCurRecIndex;
		
		for(int i=0;i<4;i++){
			RecordContext rc=(RecordContext)mItems.get(pos);
			items.add(rc.getRecord().getName());
			
			pos++;
			if(pos>=mItems.size()){
				pos=0;
			}
			if(pos==first){
				break;
			}
			
		}
		
		return m3(items.toArray(new String[0]));
	}

	/**
	 * Shuffles by picking a random slot among those not yet taken and moving the last one into it.
	 * For example, [A,B,C] with a pick of 1 gives B and leaves [A,C,C], and the next pick comes
	 * from the first two slots. The source array is changed. It must not be empty, because the
	 * loop runs once and nextInt(0) throws.
	 */
	public String[] m3(String[] source)
	{
	  String[] shuffled = new String[source.length];
	  int source_count = source.length;
		
	  int cbRandCount = 0; //number of items already picked
	  int k=0;
	  do {
	    int cbPosition;
		Random rand = new Random();
	    cbPosition = rand.nextInt(source_count-cbRandCount); 
	    shuffled[k++] = source[cbPosition];
	    cbRandCount++;
	    source[cbPosition] = source[source_count-cbRandCount];
	  } while(cbRandCount < source_count);
	  
	  return shuffled;
	}

	/**
	 * Shows a notice dialog whose confirm button only closes it.
	 */
	private void alert(String content) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("提示");
		dialog.setMessage(content);
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
		dialog.show();
	}
}
