/*
 * Fills one row of the feedback history: time, type and content go straight into text views, and
 * any replies are joined into one block. When the entity has at least one reply, each reply's text
 * is appended with a trailing newline and the reply label is shown. With a null or empty reply
 * list the reply text is cleared and the label hidden. The click handler only reads the view's
 * tag.
 */
package cn.com.tordavia.joyenglish.core.more.viewbinder;

import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.FeedbackListEntity;
import cn.com.tordavia.joyenglish.entity.common.Replay;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * @ClassName: FeedbackListViewBinder
 * @Description: 反馈列表绑定器
 */
public class FeedbackListViewBinder extends EntityViewBinder implements
        View.OnClickListener {
    private BaseActivity mContext;

    public FeedbackListViewBinder(BaseActivity context) {
        mContext = context;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity)
            throws AppException {
        FeedbackListEntity entity = (FeedbackListEntity) wrapEntity.getData();
        TextView tv_feedback_time = (TextView) v.findViewById(R.id.tv_feedback_time);
        TextView tv_feedback_type = (TextView) v.findViewById(R.id.tv_feedback_type);
        TextView tv_feedback_content = (TextView) v.findViewById(R.id.tv_feedback_content);

        TextView tv_feedback_replay = (TextView) v.findViewById(R.id.tv_feedback_replay);
        TextView tv_feedback_replay_text = (TextView) v.findViewById(R.id.tv_feedback_replay_text);
        tv_feedback_time.setText(entity.getFeedbackTime());
        tv_feedback_type.setText(entity.getType());
        tv_feedback_content.setText(entity.getContent());
        // The else branch clears the text as well as hiding the label, so a reused row cannot show
        // another item's replies.
        if (entity.getReplay() != null && entity.getReplay().size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < entity.getReplay().size(); i++) {
                // The list is raw, hence the cast to Replay; for replies "A" and "B" the text
                // becomes "A\nB\n", final newline included.
                sb.append(((Replay) entity.getReplay().get(i)).getReplayContent()).append("\n");
            }
            tv_feedback_replay.setText(sb.toString());
            tv_feedback_replay_text.setVisibility(View.VISIBLE);
        } else {
            tv_feedback_replay.setText("");
            tv_feedback_replay_text.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        WrapDataEntity tag = (WrapDataEntity) v.getTag();

    }

}
