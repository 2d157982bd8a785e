/*
 * Renders one candidate opponent row (name, points, avatar, sex icon, code, class name and a PK
 * button icon) and handles taps on the row. The highlighted button icon appears only when the
 * logged-in user has PKs available and the opponent's pass and pk flags are both set. A tap hands
 * the opponent's flags, id and name to PkHelper.checkPkAvaliable, which decides what happens next.
 */
package cn.com.tordavia.joyenglish.core.pk.viewbinder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.PkHelper;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.PkOppEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 挑战对手item
 */
public class PkOppViewBinder extends EntityViewBinder implements View.OnClickListener {

    private BaseActivity context;

    public PkOppViewBinder(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        PkOppEntity entity = (PkOppEntity) wrapEntity.getData();
        TextView nameText = (TextView) v.findViewById(R.id.text_pk_opp_name);
        textValue(nameText, entity.getName());
        TextView pointsText = (TextView) v.findViewById(R.id.text_pk_opp_points);
        textValue(pointsText, entity.getPoints() + "");
        ImageView avatarImg = (ImageView) v.findViewById(R.id.img_pk_opp_avatar);
        displayUriImage(avatarImg, entity.getAvatar());
        ImageView sexImg = (ImageView) v.findViewById(R.id.img_pk_opp_sex);
        // Sex 1 shows the male icon; every other value, including 0, shows the female icon.
        if (entity.getSex() == 1) {
            imageResourceId(sexImg, R.drawable.user_sex_man);
        } else {
            imageResourceId(sexImg, R.drawable.user_sex_woman);
        }
        TextView codeText = (TextView) v.findViewById(R.id.text_pk_opp_code);
        // A null or empty code sets the text to "", so a reused row does not keep the previous
        // opponent's code.
        if (!TextUtils.isEmpty(entity.getCode())) {
            textValue(codeText, entity.getCode());
        } else {
            codeText.setText("");
        }

        View rootLayout = v.findViewById(R.id.layout_pk_opp_root);
        ImageView pkImg = (ImageView) v.findViewById(R.id.img_pk_opp_btn);
        // Only the root layout gets the listener here; onClick matches on its id and reads the
        // entity from its tag.
        viewOnClickListener(rootLayout, this);
        // The available PK count is read at render time, so the icon reflects the count as of the
        // last bind.
        if (AppContext.getInstance().getLoginUserEntity().pkNumAvaliable() && entity.isPassFlag() && entity.isPkFlag()) {
            imageResourceId(pkImg, R.drawable.pk_p);
        } else {
            imageResourceId(pkImg, R.drawable.pk);
        }

        TextView classNameText = (TextView) v.findViewById(R.id.text_pk_opp_classname);
        // Grade and class names are joined with no separator, e.g. "Grade 3" and "Class 2" give
        // "Grade 3Class 2". If either is empty, the logged-in user's class name is shown instead,
        // or "" when that is null.
        if (!TextUtils.isEmpty(entity.getGradeName()) && !TextUtils.isEmpty(entity.getClassName())) {
            textValue(classNameText, entity.getGradeName() + entity.getClassName());
        } else {
            UserEntity user = AppContext.getInstance().getLoginUserEntity();
            textValue(classNameText, user.getClassName() == null ? "" : user.getClassName());
        }

    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        return super.getDisplayImageOptions(null, R.drawable.widget_dface, R.drawable.widget_dface);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_pk_opp_root) {
            WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
            PkOppEntity entity = (PkOppEntity) wrapEntity.getData();

            // No check is made here; PkHelper receives the opponent's pk and pass flags and
            // decides whether a PK may start.
            PkHelper.checkPkAvaliable(context, entity.isPkFlag(), true, entity.isPassFlag(), entity.getId(), entity.getName());

        }
    }

}
