/*
 * Fills one row of the course extension list from a CourseExtendEntity and handles taps on its
 * button, routing by type id and view type to update, download, exercise or extend-5 pages.
 * renderEntity registers this binder as the button's click listener together with the entity, and
 * onClick reads the entity back from the clicked view's tag. Type 2 content is first checked
 * against the installed app version. It is then checked against a description file on disk, which
 * decides between downloading and going straight to exercise selection. Every page is opened with
 * startActivity on the activity given to the constructor.
 */
package cn.com.tordavia.joyenglish.core.course.extend.viewbinder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.CourseExtendEntity;
import cn.com.tordavia.joyenglish.ui.advanced.DownloadLevelReadingUnitActivity;
import cn.com.tordavia.joyenglish.ui.advanced.SelectLevelReadingExerciseActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.extend.CourseExtend51Activity;
import cn.com.tordavia.joyenglish.ui.extend.CourseExtend52Activity;
import cn.com.tordavia.joyenglish.ui.textbook.DownloadTextbookUnitActivity;
import cn.com.tordavia.joyenglish.ui.textbook.SelectTextbookExerciseActivity;
import cn.com.tordavia.joyenglish.ui.vip.RequrieUpdateDialogActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SystemUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

public class CourseExtendViewBinder extends EntityViewBinder implements View.OnClickListener {


    /**
     * Activity used to build and start every Intent and to read the installed apk version.
     */
    private BaseActivity context;
    
    public CourseExtendViewBinder(BaseActivity context) {
        this.context = context;
    }
    
    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        CourseExtendEntity entity = (CourseExtendEntity) wrapEntity.getData();
        TextView textView = (TextView) v.findViewById(R.id.text_adapter_extend_unit_name);
        textView.setText(entity.getTitle());
        
        textView = (TextView) v.findViewById(R.id.text_adapter_extend_unit_summary);
        textView.setText(entity.getSummary());
        
        ImageView imageView = (ImageView) v.findViewById(R.id.img_adapter_extend_unit_url);
        // Empty or failed title images fall back to extend_course_bg through
        // getDisplayImageOptions below.
        super.displayUriImage(imageView, entity.getTitleImage());
        
        EntityViewBinder.viewOnClickListener(v.findViewById(R.id.layout_adapter_extend_unit_btn), entity, this);
        
        try{
       	 ImageView iv_cover= (ImageView) v.findViewById(R.id.iv_isactivity);
       	 Boolean rateFlag=entity.getRateFlag();
       	 Boolean schoolMoney=entity.getSchoolMoneyRateFlag();
       	 // A null flag counts as false; either flag shows the same small score bean, and with
       	 // neither set, background 0 clears the badge. Any exception, such as a layout without
       	 // iv_isactivity, is swallowed so the rest of the row stays rendered.
       	 if(rateFlag!=null && rateFlag){
       		 LogUtils.e("####", "1");
       		iv_cover.setBackgroundResource(R.drawable.ic_score_bean_small);
       	 }else if(schoolMoney!=null && schoolMoney){
       		 LogUtils.e("####", "2");
       		iv_cover.setBackgroundResource(R.drawable.ic_score_bean_small);
       	 }else if(rateFlag!=null && rateFlag && schoolMoney!=null && schoolMoney){
       		 iv_cover.setBackgroundResource(R.drawable.ic_score_bean_small);
       	 }else{
       		 LogUtils.e("####", "3");
       		 iv_cover.setBackgroundResource(0);
       	 }
       }catch(Exception e){
       }
    }
    
    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        // Keeps the caller's loading image but substitutes extend_course_bg for both the empty-URI
        // and the failure images.
        return super.getDisplayImageOptions(onLoading, R.drawable.extend_course_bg, R.drawable.extend_course_bg);
    }

    @Override
    public void onClick(View v) {
        // Only the extend unit button is handled; its tag must hold a CourseExtendEntity or the
        // cast fails.
        if(v.getId() == R.id.layout_adapter_extend_unit_btn){
            CourseExtendEntity entity = (CourseExtendEntity) v.getTag();
            entity.getAppVersion();
            // Type ids other than 2, 3 and 5 do nothing.
            switch (entity.getTypeId()) {
            case 2:
            	String serverVersionStr = entity.getAppVersion();
        		String localVersionStr = SystemUtils.getApkVersion(context);
        		// When isVersionUpgrade is true for the installed version against the entity's
        		// appVersion, the update-required dialog opens and the content is not reached;
        		// otherwise gotoExtend2 continues.
        		if(SystemUtils.isVersionUpgrade(localVersionStr, serverVersionStr)){
        			Intent intent = new Intent(context, RequrieUpdateDialogActivity.class);
	           		context.startActivity(intent);
	           	}else{
	           		this.gotoExtend2(entity);
	           	}
                break;
            case 3:
                this.gotoExtend3(entity);
                break;
            case 5:
                this.gotoExtend5(entity);
                break;
            default:
                break;
            }
        }
        
    }

    /**
     * View type 1 opens CourseExtend51Activity and view type 2 opens CourseExtend52Activity, each
     * with the extend id as "id" and the title as "menu"; any other view type opens nothing.
     */
    private void gotoExtend5(CourseExtendEntity entity) {
        if(entity.getViewType() == 1){
            Intent intent = new Intent(this.context, CourseExtend51Activity.class);
            intent.putExtra("id", entity.getExtendId());
            intent.putExtra("menu", entity.getTitle());
            context.startActivity(intent);
        }else if(entity.getViewType() == 2){
            Intent intent = new Intent(this.context, CourseExtend52Activity.class);
            intent.putExtra("id",  entity.getExtendId());
            intent.putExtra("menu", entity.getTitle());
            context.startActivity(intent);
        }
        
    }

    private void gotoExtend3(CourseExtendEntity entity) {
    }

    private void gotoExtend2(CourseExtendEntity entity){
        // The description file is looked up by the extend id as a string plus the content version.
        // Only an existing regular file counts as already downloaded, so a directory or a missing
        // file leads to the download page.
        File descFile = FileUtils.getDescFile(context, entity.getExtendId()+"", entity.getVersion());
        if(descFile != null && descFile.exists() && descFile.isFile()){
        	this.redirectToExcrPage(entity);
        }else{
            // View types other than 1 and 2 open nothing. Both download pages get the same extras,
            // so a new extra must be added to both branches.
            if(entity.getViewType() == 1){
                // 跳转至教材单元下载页
                Intent intent = new Intent(this.context, DownloadTextbookUnitActivity.class);
            	intent.putExtra("id", entity.getExtendId());
            	intent.putExtra("version", entity.getVersion());
            	intent.putExtra("zipUrl", entity.getUrl());
            	// versionUpdate holds the answer of FileUtils.checkOldDescFiles for the
            	// description directory keyed by getId(), not getExtendId(), with the current
            	// version.
            	intent.putExtra("versionUpdate", FileUtils.checkOldDescFiles(FileUtils.getDescDir(context, entity.getId() + ""), entity.getId() + "", entity.getVersion()));
            	intent.putExtra("imageUrl", entity.getTitleImage());
            	intent.putExtra("name", entity.getTitle());
            	intent.putExtra("unitDescp", entity.getSummary());
            	context.startActivity(intent);
            }else if(entity.getViewType() == 2){
                // 跳转至分级阅读单元下载页
            	Intent intent = new Intent(this.context, DownloadLevelReadingUnitActivity.class);
            	intent.putExtra("id", entity.getExtendId());
            	intent.putExtra("version", entity.getVersion());
            	intent.putExtra("zipUrl", entity.getUrl());
            	intent.putExtra("versionUpdate", FileUtils.checkOldDescFiles(FileUtils.getDescDir(context, entity.getId() + ""), entity.getId() + "", entity.getVersion()));
            	intent.putExtra("imageUrl", entity.getTitleImage());
            	intent.putExtra("name", entity.getTitle());
            	intent.putExtra("unitDescp", entity.getSummary());
            	context.startActivity(intent);
            }
        }
    }
    
    /**
     * Reached only when the description file exists. View type 1 opens textbook exercise selection
     * and view type 2 opens level-reading exercise selection, passing only id and version; other
     * view types open nothing.
     */
    private void redirectToExcrPage(CourseExtendEntity entity){
	    if(entity.getViewType() == 1){
	    	// 跳转至教材练习选择页
	    	Intent intent = new Intent(this.context, SelectTextbookExerciseActivity.class);
	    	intent.putExtra("id", entity.getExtendId());
	    	intent.putExtra("version", entity.getVersion());
	    	context.startActivity(intent);
	    }else if(entity.getViewType() == 2){
	    	// 跳转至拓展练习选择页
	    	Intent intent = new Intent(this.context, SelectLevelReadingExerciseActivity.class);
	    	intent.putExtra("id", entity.getExtendId());
	    	intent.putExtra("version", entity.getVersion());
	    	context.startActivity(intent);
	    }
    }
    
    
}
