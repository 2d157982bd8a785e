/*
 * Renders one comment on a part work, either as text (type 0) or as a voice clip (type 3) with a
 * duration label and a play area handed to the shared RecordPlayListener. It then fills the
 * commenter's name, relative time and avatar. A delete link appears only for users allowed to
 * remove the comment. Tapping it opens a confirm dialog, and confirming runs DeleteCommentTask
 * with the constructor's part work id and the comment's id.
 */
package cn.com.tordavia.joyenglish.core.partwork.viewbinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.task.DeleteCommentTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.PartWorkCommentEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.DateUtils;
import cn.com.tordavia.joyenglish.utils.UiUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.math.BigDecimal;
import java.util.Date;

public class PartWorkCommentsBinder extends EntityViewBinder implements View.OnClickListener{

    private BaseActivity context;
    private RecordPlayListener playListener;
    /**
     * partWorkId is sent with every delete; createUserId is compared with the logged-in id to
     * decide who may delete.
     */
    private int partWorkId;
    private int createUserId;

    public PartWorkCommentsBinder(BaseActivity context,
                                  RecordPlayListener playListener,
                                  int partWorkId,
                                  int createUserId) {
        this.context = context;
        this.playListener = playListener;
        this.partWorkId = partWorkId;
        this.createUserId = createUserId;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {

        PartWorkCommentEntity entity = (PartWorkCommentEntity) wrapEntity.getData();

        // Types other than 0 and 3 fill no content view; only the name, time, delete link and
        // avatar below are set for them.
        switch (entity.getType()){
            // text comment
            case 0:
                TextView contentText = (TextView) v.findViewById(R.id.text_adapter_partwork_comment_content);
                contentText.setText(entity.getContent());
                break;
            // voice comment
            case 3:

                TextView voiceTime = (TextView) v.findViewById(R.id.text_adapter_partwork_comment_voice_time);
                // A zero length hides the label. Otherwise the label shows whole seconds rounded
                // half up, and its width grows with the length: 8000 shows 8" and gets 100 px plus
                // 32 dp converted to pixels.
                if(entity.getLength() != 0){
                    voiceTime.setVisibility(View.VISIBLE);
                    voiceTime.setText(String.format("%d\"", new BigDecimal(entity.getLength() / 1000.0).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
                    voiceTime.setWidth(entity.getLength() / 80 + UiUtils.dip2px(context, 32));
                }else{
                    voiceTime.setVisibility(View.GONE);
                }

                View layoutVoice = v.findViewById(R.id.layout_adapter_partwork_comment_voice);
                viewOnClickListener(layoutVoice, entity, playListener);
                ImageView voiceImage = (ImageView) v.findViewById(R.id.img_adapter_partwork_comment_voice);
                voiceImage.setImageResource(R.drawable.voice_playing_bf3);
                break;
        }

        TextView nameText = (TextView) v.findViewById(R.id.text_adapter_partwork_comment_name);
        nameText.setText(entity.getName());

        TextView timeText = (TextView) v.findViewById(R.id.text_adapter_partwork_comment_time);
        timeText.setText(DateUtils.getTimeDescForCurrent(new Date(entity.getTime())));

        TextView deleteText = (TextView) v.findViewById(R.id.text_adapter_partwork_comment_delete);
        // Delete is allowed when the logged-in user created the part work and the comment's user
        // type is 2. It is also allowed when the comment was posted under the current login code,
        // compared ignoring case.
        if((createUserId == AppContext.getLoginWxId() && entity.getUserType() == 2) || entity.getLoginCode().equalsIgnoreCase(AppContext.getInstance().getLoginCode())){
            deleteText.setVisibility(View.VISIBLE);
            viewOnClickListener(deleteText, entity,this);
        }else{
            // INVISIBLE keeps the link's space in the layout. Clearing the listener stops a view
            // bound earlier from still deleting its old comment.
            deleteText.setVisibility(View.INVISIBLE);
            deleteText.setOnClickListener(null);
        }

        ImageView avatarImage = (ImageView) v.findViewById(R.id.img_adapter_partwork_comment_avatar);
        super.displayUriImage(avatarImage, entity.getAvatar());
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        // The caller's arguments are ignored: there is no placeholder while loading, and the
        // default face is used for an empty URI or a failed load, so the avatar call above needs
        // no empty check.
        return super.getDisplayImageOptions(null, R.drawable.widget_dface, R.drawable.widget_dface);
    }

    @Override
    public void onClick(View v) {
        showConfirmAlert(v);
    }

    private void showConfirmAlert(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_confirm, null);
        ((TextView)layout.findViewById(R.id.dialog_text)).setText("删除后无法恢复，你确认要删除吗？");
        dialog.setView(layout);

        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Casts the delete link's tag to the comment, so the link must carry its
                // PartWorkCommentEntity as tag when it is clicked.
                PartWorkCommentEntity entity = (PartWorkCommentEntity) v.getTag();
                DeleteCommentTask task = new DeleteCommentTask(context);
                task.execute(partWorkId, entity.getId());
            }
        });

        // The cancel handler does nothing itself; AlertDialog dismisses the dialog after a
        // button's handler runs. The prompt warns that a deleted comment cannot be restored.
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();
    }

}
