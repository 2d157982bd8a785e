/*
 * Renders a chooser of advanced textbooks, two per row, and saves the tapped one as the user's
 * current choice. The constructor reads the stored curAdvanced JSON once to get the current
 * textbook id. renderEntity splits each row into two slots, and renderView highlights the slot
 * whose id matches. onClick writes the tapped textbook back to the user config and closes the
 * activity.
 */
package cn.com.tordavia.joyenglish.core.course.advanced.viewbinder;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.JsonHelper;
import cn.com.tordavia.joyenglish.core.course.MultiEntityContainer;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AllAdvancedViewBinder extends EntityViewBinder implements OnClickListener{

	private BaseActivity context;
	/**
	 * Id of the current advanced textbook taken from the user config. It stays null when no config
	 * exists; equalsIgnoreCase then returns false, so no slot is highlighted.
	 */
	private String textbookId;
	
	public AllAdvancedViewBinder(BaseActivity context){
		this.context = context;
		UserConfigBean uconfig = UserDbUtils.getUserConfig(context.getDbHelper().getUserConfigDao());
		if(uconfig!=null)
		{
			TextbookEntity entity = JsonHelper.getEntityFromJson(context, uconfig.getCurAdvanced(), TextbookEntity.class); 
			textbookId=entity.getId();
		}
	}
	
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException{
		MultiEntityContainer<TextbookEntity> entity = (MultiEntityContainer<TextbookEntity>)wrapEntity.getData();
		// Only the row with sequence number 1 shows the top divider.
		if(wrapEntity.getSn() == 1) {
			v.findViewById(R.id.img_adapter_select_advanced_div1).setVisibility(View.VISIBLE);
		}else {
			v.findViewById(R.id.img_adapter_select_advanced_div1).setVisibility(View.GONE);
		}
		// Container positions 1 and 2 fill the two slots. A null entry takes the empty branch of
		// renderView.
		renderView(v.findViewById(R.id.adapter_select_advanced_i1), entity.get(1));
		renderView(v.findViewById(R.id.adapter_select_advanced_i2), entity.get(2));
	}

	private void renderView(View v , TextbookEntity entity){
		if(entity != null) {
			TextView textView = (TextView)v.findViewById(R.id.text_adapter_select_content);
			// Ids are compared ignoring case, and only the matching textbook gets the checked
			// background.
			if(entity.getId().equalsIgnoreCase(textbookId))
			{
				textView.setBackgroundResource(R.drawable.shape_unit_ischeck_text);
			}else{
				textView.setBackgroundResource(R.drawable.shape_unit_text);
			}
			textView.setText(entity.getSimpleName());
			ImageView imageView = (ImageView)v.findViewById(R.id.img_adapter_select_content);
			super.displayUriImage(imageView, entity.getImageUrl());
			viewOnClickListener(v, entity, this);
			v.setVisibility(View.VISIBLE);
		}else {
			// The listener is reset with no entity. INVISIBLE rather than GONE keeps the empty
			// slot's space, so the row's other slot does not shift.
			viewOnClickListener(v, null);
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
		// Both empty-URI and failure images are forced to course_background_320400. The caller's
		// values for these are ignored.
		return super.getDisplayImageOptions(onLoading, R.drawable.course_background_320400, R.drawable.course_background_320400);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must be a TextbookEntity or null. Null skips the save.
		TextbookEntity entity = (TextbookEntity)v.getTag();
		RuntimeExceptionDao<UserConfigBean, Integer> dao = context.getDbHelper().getUserConfigDao();
		UserConfigBean uconfig = UserDbUtils.getUserConfig(dao);
		if(uconfig!=null && entity != null){
			try{
				// Saving the textbook as JSON under curAdvanced is what the constructor reads
				// back, so the next binder highlights this choice.
				UserDbUtils.updateUserConfig(context.getDbHelper(), "curAdvanced", JsonUtils.toJSONString(entity));
			}catch(AppException e){
				e.makeToast(context);
			}	
		}
		// The activity closes whether the save ran, was skipped or failed.
		context.finish();
	}
	
}
