/*
 * Multiple-choice exercise. Each item is a question shown with its choices in random order, and
 * each choice is a tappable panel tagged with its ChoiceEntity. A tap scores the item 100 for the
 * right answer or 0 otherwise and stores the result, with begin and end times, on the item
 * context. It then either builds the next question or tells the host activity the exercise is
 * complete. Choice images load from the course folder of the part's unit.
 */
package cn.com.tordavia.joyenglish.ui.exercise.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.core.exercise.item.BaseItemContext;
import cn.com.tordavia.joyenglish.core.exercise.item.QuestionContext;
import cn.com.tordavia.joyenglish.entity.common.eval.ChoiceEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.QuestionEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class QuestionFragment extends BaseExerciseFragment {
	private TextView mTxtName,mTxtSn;
	private Date mLastBeginTime;
	private ViewGroup mVwChoice;
	private LayoutInflater mInflater;
	private TextView tv_title;
	protected String mCourseFileDir; // 课程文件所在路径
	
	public QuestionFragment(){
		super();
		// Sets the description text that getDescp returns, before any lifecycle call runs.
		mDescp="请回答问题";
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_exercise_question, container, false);
		mTxtSn=(TextView)view.findViewById(R.id.exercise_question_sn);
		mTxtName=(TextView)view.findViewById(R.id.exercise_question_name);
		mVwChoice=(ViewGroup)view.findViewById(R.id.exercise_question_choices);
		tv_title=(TextView)view.findViewById(R.id.tv_title);
		String title = null;
		// Any failure reading the stored part name leaves title null, and the default heading is
		// used instead.
		try {
			title = SpfUtils.getString(mContext, 
					"part_name", "spfname_part_name");
		} catch (Exception e) {
		}
		if(title != null) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		} else {
			tv_title.setText("回答问题");
		}

		// The course directory and the inflater must be set before beginQuestion, which uses both
		// to build the choice panels.
		mCourseFileDir=EvalHelper.getInstance().getCourseFileDirOfUnit(
				mPart.getUnitId());
		mInflater=inflater;
		beginQuestion();
		return view;
	}
	 @Override
	public void onPause() {
		super.onPause();
	}
	 @Override
	 public void onAttach(Activity activity) {
		 super.onAttach(activity);
	 }
	 


	@Override
	protected void pauseExercise() {
		
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Choice panels carry their ChoiceEntity as tag. The pause button is handled by the base
		// class call above.
		if(v.getTag()!=null&&v.getTag() instanceof ChoiceEntity){
			finishCurrent((ChoiceEntity)v.getTag());
		}
		
	}

	private QuestionEntity getCurQuestion(){
    	BaseItemContext item=getCurItemContext();
    	// Every item is expected to be a QuestionContext; null comes back once the index is past
    	// the last item.
    	if(item!=null)
    		return ((QuestionContext)item).getQuestion();
    	else
    		return null;
	}
	
	
	 // returns the choices in random order; the input array is overwritten
	 public ChoiceEntity[] m3(ChoiceEntity[] arr){
         ChoiceEntity[] ar = new ChoiceEntity[arr.length];
         int i=0,len=arr.length;
         // Needs at least one choice, since the loop body calls nextInt(len) before any length
         // check.
         do{
             // Each round picks a random slot among the len-i unpicked entries, copies it out, and
             // moves the last unpicked entry into that slot. For example, with three choices and a
             // first pick of 0, arr[0] is copied and arr[2] takes its place.
             int cb = new Random().nextInt(len-i);
             ar[i++]=arr[cb];
             arr[cb]=arr[len-i];
         }while(i<len);
         return ar;
     }
	
	private void beginQuestion(){
		QuestionEntity question=getCurQuestion();
		// Shows a one-based position, e.g. "2/5" for index 1 of five items.
		mTxtSn.setText((mCurRecIndex+1)+"/"+mItems.size());
		mTxtName.setText(Html.fromHtml(question.getQuestion()));
		mVwChoice.removeAllViews();
		ChoiceEntity[] arr=m3(question.getChoices().toArray(new ChoiceEntity[0]));
		int i=1;
		for(ChoiceEntity entity:arr){
			// With a root given, inflate attaches the layout to mVwChoice and returns mVwChoice
			// itself, so the lookup below searches every panel added so far.
			View parent=mInflater.inflate(R.layout.item_question_choice, mVwChoice);
			View panelView=parent.findViewById(R.id.item_exercise_question_choice_panel);
			// Clearing the id of the panel just found means the next pass's findViewById reaches
			// the newly added panel instead of this one.
			panelView.setId(-1);
			LinearLayout panel=(LinearLayout)panelView.findViewById(R.id.item_exercise_question_choice_selector);
			TextView  txtSn=(TextView)panelView.findViewById(R.id.exercise_question_choice_sn);
			txtSn.setText(i+")");
			TextView txtName=(TextView)panelView.findViewById(R.id.exercise_question_choice_name);
			if(StringUtils.isNotEmpty(entity.getName())){
				txtName.setText(entity.getName());
			}else{
				txtName.setVisibility(View.GONE);
			}
			if(StringUtils.isNotEmpty(entity.getImg())){
				int viewId;
				// Image align 1 puts the image right and 2 left in a row. Align 3 uses the left
				// slot of a column, and any other value uses the right slot of a column.
				if(entity.getImgAlign()==1){
					viewId=R.id.exercise_question_choice_img_right;
					panel.setOrientation(LinearLayout.HORIZONTAL);
				}else if(entity.getImgAlign()==2){
					viewId=R.id.exercise_question_choice_img_left;
					panel.setOrientation(LinearLayout.HORIZONTAL);
				}else if(entity.getImgAlign()==3){
					viewId=R.id.exercise_question_choice_img_left;
					panel.setOrientation(LinearLayout.VERTICAL);
				}else{
					viewId=R.id.exercise_question_choice_img_right;
					panel.setOrientation(LinearLayout.VERTICAL);
				}
				ImageView img=(ImageView)panelView.findViewById(viewId);
				// Builds a file URI under the img subfolder of the course folder for the image
				// loader.
				String imgPath = "file://" + mCourseFileDir + "img"+File.separator +entity.getImg();
				ImageLoaderHelper.displayImage(img, imgPath);
				img.setVisibility(View.VISIBLE);
			}
			panelView.setTag(entity);
			panelView.setOnClickListener(this);
			i++;
		}
		// This start time becomes the result's begin time when the user taps a choice.
		mLastBeginTime=new Date();
	}
	
	private void finishCurrent(ChoiceEntity choice){
		QuestionContext item=(QuestionContext)getCurItemContext();
		QuestionEntity question=item.getQuestion();
		BaseItemResult itemResult=new BaseItemResult(item.getIndex());
		itemResult.setOriginText(question.getQuestion());
		itemResult.setText(choice.getItem());
		itemResult.setEndTime(new Date());
		// Compares the choice's item code with the answer, ignoring case. The score is full marks
		// or nothing, with no partial score.
		if(choice.getItem().equalsIgnoreCase(question.getAnswer())){
			itemResult.setScore(100.0F);
		}else{
			itemResult.setScore(0.0F);
		}
		itemResult.setBeginTime(mLastBeginTime);
		item.setResult(itemResult);
		
		// At the last item nextItem returns false, and the host activity is told the exercise is
		// complete.
		if(nextItem())
			beginQuestion();
		else
			mExerciseHandler.onCompleteExercise();
	}
}
