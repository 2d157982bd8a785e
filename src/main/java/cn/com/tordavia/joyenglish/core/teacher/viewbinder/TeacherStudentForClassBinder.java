/*
 * Renders one student row in a teacher's student list and reports taps on the row's delete icon to
 * the caller's Handler. renderEntity fills the avatar, name and code views from the UserEntity in
 * the wrapped data, then makes this binder the delete icon's click listener; onClick posts the
 * entity back as a Message.
 */
package cn.com.tordavia.joyenglish.core.teacher.viewbinder;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 此Binder用于显示查寻学生列表信息
 */
public class TeacherStudentForClassBinder extends EntityViewBinder implements View.OnClickListener {

    /**
     * Receives the delete requests; this binder only sends to it, and the owning screen decides
     * what a delete does.
     */
    private Handler handler = null;

    public TeacherStudentForClassBinder(BaseActivity context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        UserEntity userEntity = (UserEntity) wrapEntity.getData();
        v.setTag(userEntity);
        ImageView ivUserFace = (ImageView) v.findViewById(R.id.item_find_student_face);
        TextView tvUserName = (TextView) v.findViewById(R.id.item_find_student_name);
        TextView tvschoolCode = (TextView) v.findViewById(R.id.item_find_student_code);
        ImageView ivdelete = (ImageView) v.findViewById(R.id.item_find_student_delete);
        // When there is no avatar URL, the bundled default face is set directly and no image load
        // is started.
        if (StringUtils.isNotEmpty(userEntity.getAvatar())) {
            ImageLoaderHelper.displayImage(ivUserFace, userEntity.getAvatar());
        } else {
            ivUserFace.setImageResource(R.drawable.widget_dface);
        }
        tvUserName.setText(userEntity.getName());
        tvschoolCode.setText(userEntity.getCode());
        // onClick reads the UserEntity back from the clicked view's tag, so the delete icon has to
        // carry that entity as its tag.
        viewOnClickListener(ivdelete, userEntity, this);
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        // The caller's arguments are ignored: there is no loading image, and the default face is
        // shown for an empty URI or a failed load.
        return super.getDisplayImageOptions(null, R.drawable.widget_dface, R.drawable.widget_dface);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_find_student_delete:
                UserEntity entity = (UserEntity) v.getTag();
                Message msg = new Message();
                // A what of 1 marks a delete request, and the handler gets the student in obj.
                msg.what = 1;
                msg.obj = entity;
                handler.sendMessage(msg);
                break;
        }
    }
}
