/*
 * Fills a liked-work row from a PartWorkEntity: title, relative time, praise and comment counts,
 * author name, rounded duration and avatar. It also wires two actions: a praise button that runs
 * PraisePartWorkTask on the work's id unless the work is already praised, and a play area that
 * hands the entity to the shared RecordPlayListener. Each render hides the progress bar and the
 * unread marker.
 */
package cn.com.tordavia.joyenglish.core.partwork.viewbinder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.DateUtils;

import java.math.BigDecimal;
import java.util.Date;

public class MyLikeViewBinder extends EntityViewBinder {

    private BaseActivity context;
    private RecordPlayListener playListener;

    public MyLikeViewBinder(BaseActivity context, RecordPlayListener playListener) {
        this.context = context;
        this.playListener = playListener;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {

        final PartWorkEntity entity = (PartWorkEntity) wrapEntity.getData();
        // The row is tagged with the work id, while the play layout below is tagged with the whole
        // wrapper, so a handler reading a tag must know which view it was given.
        v.setTag(entity.getId());

        TextView titleText = (TextView) v.findViewById(R.id.text_adapter_mylike_title);
        titleText.setText(entity.getTitle());

        TextView timeText = (TextView) v.findViewById(R.id.text_adapter_mylike_time);
        timeText.setText(DateUtils.getTimeDescForCurrent(new Date(entity.getTime())));

        TextView praiseCountText = (TextView) v.findViewById(R.id.text_adapter_mylike_zan);
        // Appending an empty string turns the count into a CharSequence; TextView.setText(int)
        // would treat a bare int as a resource id.
        praiseCountText.setText(entity.getPraiseCount() + "");

        TextView commentCountText = (TextView) v.findViewById(R.id.text_adapter_mylike_pinglu);
        commentCountText.setText(entity.getCommentCount() + "");

        TextView nameText = (TextView) v.findViewById(R.id.text_adapter_mylike_name);
        nameText.setText(entity.getName());

        TextView durationText = (TextView) v.findViewById(R.id.text_adapter_mylike_duration);
        // Divides by 1000 and rounds half up to whole seconds: 2500 becomes 2.5 and is shown as
        // 3", while 2499 is shown as 2".
        durationText.setText(String.format("%d\"", new BigDecimal(entity.getDurationVal()/1000.0).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));

        ImageView avatarImage = (ImageView) v.findViewById(R.id.img_adapter_mylike_avatar);
        // TextUtils.isEmpty covers both a null and an empty avatar, and either one falls back to
        // the default face drawable.
        if(!TextUtils.isEmpty(entity.getAvatar())){
            super.displayUriImage(avatarImage, entity.getAvatar());
        }else{
            avatarImage.setImageResource(R.drawable.widget_dface);
        }

        View praiseLayout = v.findViewById(R.id.layout_mylike_praise);
        final ImageView imageView2 = (ImageView) v.findViewById(R.id.img_adapter_mylike_zan);
        // Boolean.TRUE.equals treats a null flag as not praised. Both branches set the icon, the
        // listener and the enabled state, so a view rendered earlier in the other state does not
        // keep that state.
        if(Boolean.TRUE.equals(entity.getPraiseFlag())){
            imageView2.setImageResource(R.drawable.zan_p);
            praiseLayout.setOnClickListener(null);
            praiseLayout.setEnabled(false);
        }else{

            imageView2.setImageResource(R.drawable.zan);
            viewOnClickListener(praiseLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the flag again at click time instead of relying on the state seen
                    // when the row was bound.
                    if (!Boolean.TRUE.equals(entity.getPraiseFlag())) {
                        PraisePartWorkTask praisePartWorkTask = new PraisePartWorkTask(context,
                                imageView2, (TextView) v.findViewById(R.id.text_adapter_mylike_zan));
                        praisePartWorkTask.execute(entity.getId());
                    }
                }
            });
            praiseLayout.setEnabled(true);
        }

        ViewGroup layout = (ViewGroup) v.findViewById(R.id.layout_adapter_mylike_play);
        layout.setTag(wrapEntity);
        viewOnClickListener(layout, entity, playListener);


        View probar = v.findViewById(R.id.probar_adapter_mylike_list);
        viewVisibility(probar, View.GONE);

        ImageView voiceImage = (ImageView) v.findViewById(R.id.img_adapter_mylike_voice);
        View unreadView = v.findViewById(R.id.unread_mylike);
        unreadView.setVisibility(View.GONE);
    }

}
