/*
 * Renders one classmate row (avatar, code, name, class name, points, sex icon and follow icon) and
 * handles two kinds of tap on it. A tap on the follow area starts ChangeConcernStateTask with that
 * view, whose tag is the MyClassmateEntity. A tap on the row container opens
 * UserBusinessCardActivity with the classmate's id as the "wxId" extra. The logged-in user's own
 * row gets a different background, and the class name given at construction is shown on every row.
 */
package cn.com.tordavia.joyenglish.core.more.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.more.task.ChangeConcernStateTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.more.MyClassmateEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.more.UserBusinessCardActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 我的同学
 *
 */
public class MyClassmateBinder extends EntityViewBinder implements View.OnClickListener{
	 
    private BaseActivity context;
	private String className;

	public MyClassmateBinder(BaseActivity context, String className){
        this.context = context;
        this.className = className;
    }
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {
		AppContext.getInstance().getLoginUserEntity();
		MyClassmateEntity entity = (MyClassmateEntity) wrapEntity.getData();
		
		//头像处理
		ImageView imgUserFace = (ImageView) v.findViewById(R.id.item_more_classmate_face_img);
		TextView tvUserCode= (TextView) v.findViewById(R.id.item_more_classmate_code);
		TextView tvUserName = (TextView) v.findViewById(R.id.item_more_classmate_name);
		TextView tvUserSchoolClass = (TextView) v.findViewById(R.id.item_more_school_class);
		TextView tvIntegral = (TextView) v.findViewById(R.id.item_more_classmate_integral);
		View morelassmateRl = (View) v.findViewById(R.id.item_more_classmate_rl);
		// onClick later reads this container's tag as a WrapDataEntity, so the container must
		// carry the wrapper, not the bare entity.
		viewOnClickListener(morelassmateRl, this);

        super.displayUriImage(imgUserFace, entity.getAvatar());
        
        //关注状态
        View textConcern = v.findViewById(R.id.text_classmate_jiguanzhu);

		View vwConcern = v.findViewById(R.id.item_more_classmate_vw_focus);
		// The follow view carries the bare entity, unlike the container; ChangeConcernStateTask
		// receives it only through the view passed to execute.
		vwConcern.setTag(entity);
		ImageView imgConcern = (ImageView)v.findViewById(R.id.item_more_classmate_img_focus);
		// fansFlag and concernFlag, each treated as false when null, pick one of four icons: both
		// true gives classmate_guanzhu_both, fans only gives classmate_guanzhu_me, concern only
		// gives classmate_guanzhu_other, and neither gives classmate_guanzhu, the only case where
		// text_classmate_jiguanzhu is shown.
		if(entity.getFansFlag() != null && entity.getFansFlag())
		{
			if(entity.getConcernFlag() != null && entity.getConcernFlag()==true)
			{
				imgConcern.setImageResource(R.drawable.classmate_guanzhu_both);
				textConcern.setVisibility(View.GONE);
			}
			else
			{
				imgConcern.setImageResource(R.drawable.classmate_guanzhu_me);
				textConcern.setVisibility(View.GONE);
			}
		}
		else
		{
			if(entity.getConcernFlag() != null && entity.getConcernFlag()==true)
			{
				imgConcern.setImageResource(R.drawable.classmate_guanzhu_other);
				textConcern.setVisibility(View.GONE);
			}
			else
			{
				imgConcern.setImageResource(R.drawable.classmate_guanzhu);
				textConcern.setVisibility(View.VISIBLE);
			}
		}
		
		// One listener serves both the follow view and the row container; onClick tells them apart
		// by view id.
		vwConcern.setOnClickListener(this);
        
        //人背景
        if(entity.getId()==AppContext.getInstance().getLoginUserEntity().getWxId())
        {
        	// Both branches set a background, so a reused row does not keep the highlight for the
        	// logged-in user's own entry.
        	morelassmateRl.setBackgroundResource(R.drawable.selector_panel_2);
        }
        else
        {
        	morelassmateRl.setBackgroundResource(R.drawable.selector_panel_1);
        }
        //性别
        ImageView imgUserSex = (ImageView) v.findViewById(R.id.item_more_classmate_sex);
        // Only 2 shows the woman icon; any other value shows the man icon, matching the 女/男 split
        // in UpdateUserSexTask.
        if(entity.getSex() == 2){
        	imgUserSex.setImageResource(R.drawable.user_sex_woman);
        }else{
        	imgUserSex.setImageResource(R.drawable.user_sex_man);
        }
        
        tvUserCode.setText(entity.getCode());
        tvUserName.setText(entity.getName());
        tvUserSchoolClass.setText(className);
        // Concatenating with an empty string passes text; an int passed to TextView.setText would
        // be taken as a string resource id.
        tvIntegral.setText(entity.getPoints()+"");
	}
	
	
	/**
     * 重写读取图片的参数
     */
    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
            Integer emptyUri, Integer onFail) {
        // No loading image, with widget_dface for empty and failed avatar URLs; the caller's three
        // arguments are ignored.
        return super.getDisplayImageOptions(null, R.drawable.widget_dface,
                R.drawable.widget_dface);
    }
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_more_classmate_vw_focus) {
			 ChangeConcernStateTask concernEvent = new ChangeConcernStateTask(this.context);
			 concernEvent.execute(v);
		}
		else if (v.getId() == R.id.item_more_classmate_rl) 
		{
			WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
			// This local Context shadows the BaseActivity field; the tapped view's own context
			// starts the activity.
			Context context = v.getContext();
			Intent intent = new Intent(context, UserBusinessCardActivity.class);

			intent.putExtra("wxId",
					((MyClassmateEntity) wrapEntity.getData()).getId());

			context.startActivity(intent);
		}
	}
}
