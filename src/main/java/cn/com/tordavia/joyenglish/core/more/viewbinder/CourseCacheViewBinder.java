/*
 * Renders one cached course as a selectable row and turns taps into selection changes. Each row
 * shows the course name, its image and a checkbox mirroring the bean's checkFlag. The image and
 * the checkbox share one listener, which flips the flag on the CourseCacheBean and sends message
 * 800001 to the Handler given at construction, so the owner can recount or refresh the selection.
 * Empty or failed image URLs fall back to the course background.
 */
package cn.com.tordavia.joyenglish.core.more.viewbinder;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.db.CourseCacheBean;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CourseCacheViewBinder extends EntityViewBinder{

    //点击事件
    private View.OnClickListener clickListener;

    public CourseCacheViewBinder(final Handler handler) {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener relies on the tapped view's tag holding the CourseCacheBean for
                // this row.
                CourseCacheBean entity = (CourseCacheBean) v.getTag();
                // A null flag counts as unchecked, so the first tap sets it to true and later taps
                // alternate.
                entity.setCheckFlag(entity.getCheckFlag() == null || !entity.getCheckFlag());
                //通知选择状态变化
                handler.sendEmptyMessage(800001);
            }
        };
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        CourseCacheBean entity = (CourseCacheBean) wrapEntity.getData();

        //字体信息
        TextView textView = (TextView) v.findViewById(R.id.text_adapter_textbook_unit);
        textView.setText(entity.getName());

        //imageview view
        ImageView imageView = (ImageView) v.findViewById(R.id.img_adapter_textbook_url);
        super.displayUriImage(imageView, entity.getImageUrl());
        viewOnClickListener(imageView, entity, clickListener);

        //check view
        CheckBox cbx = (CheckBox) v.findViewById(R.id.cbx_adapter_course_cache);
        // Both branches set the box explicitly, so a reused row never keeps an earlier item's
        // state; a null flag shows as unchecked.
        if(entity.getCheckFlag() != null && entity.getCheckFlag()){
            cbx.setChecked(true);
        }else{
            cbx.setChecked(false);
        }
        viewOnClickListener(cbx, entity, clickListener);
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        // The caller's emptyUri and onFail values are ignored; only onLoading passes through
        // unchanged.
        return super.getDisplayImageOptions(onLoading, R.drawable.course_background, R.drawable.course_background);
    }
}
