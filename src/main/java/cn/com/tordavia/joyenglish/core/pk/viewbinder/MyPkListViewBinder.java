/*
 * Renders one row of the user's PK list: challenger and acceptor panels, a state icon, an unread
 * badge read from the local message table, and a relative time. Rendering a row in state 3 also
 * marks that PK's messages as read. Clicking a row that is not in state 3 stores its entity in the
 * shared map and starts a LoadPkInfoTask for it. Only one such task runs at a time, and the row's
 * badge is hidden at once.
 */
package cn.com.tordavia.joyenglish.core.pk.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.core.PkHelper;
import cn.com.tordavia.joyenglish.core.pk.task.LoadPkInfoTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MyPkListViewBinder extends EntityViewBinder implements View.OnClickListener {

    private BaseActivity context;
    /**
     * Shared with the owner of this binder. onClick puts each clicked entity under its id as a
     * string key, e.g. id 42 becomes "42", before the load task starts.
     */
    private Map entityMap;
    private DatabaseHelper dbHelper;

    /**
     * The task started by the latest accepted click. A new click is ignored while this task is
     * still running.
     */
    private BusinessTask clickTask;

    public MyPkListViewBinder(BaseActivity context, Map entityMap) {
        this.context = context;
        this.dbHelper = context.getDbHelper();
        this.entityMap = entityMap;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        PkInfoEntity entity = (PkInfoEntity) wrapEntity.getData();

        View c = v.findViewById(R.id.include_pk_list_c);
        View a = v.findViewById(R.id.include_pk_list_a);

        // A null challenger score is shown as 0; the acceptor score is passed through as it is.
        Float challengeScore = 0f;
        if (entity.getChallengeScore() != null) {
            challengeScore = entity.getChallengeScore();
        }
        PkHelper.setPersonInfo(c, challengeScore, entity.getChallengerAvatar(), entity.getChallengeSex(), entity.getChallengerName(),
                entity.isChallengerVipFlag());

        PkHelper.setPersonInfo(a, entity.getAcceptorScore(), entity.getAcceptorAvatar(), entity.getAcceptorSex(), entity.getAcceptorName(),
                entity.isAcceptorVipFlag());

        // The challenger's score image is hidden only in state 1 and shown for every other state.
        if (entity.getPkState() == 1) {
            ((ImageView) c.findViewById(R.id.img_pk_score)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) c.findViewById(R.id.img_pk_score)).setVisibility(View.VISIBLE);
        }

        View unread = v.findViewById(R.id.img_adapter_pk_list_unread);
        // The check uses the PK id as a string and the PK message types. GONE rather than
        // INVISIBLE lets the badge give up its space.
        if (dbHelper.getMessageDao().checkUnread("" + entity.getId(), MessageHelper.PK_TYPES)) {
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }

        // For state 3 this call also writes to the database, so rendering a row can change unread
        // flags.
        setPkState((ImageView) v.findViewById(R.id.text_adapter_pk_list_state), entity);

        // onClick reads the WrapDataEntity from the clicked view's tag and acts only when the view
        // id is layout_adapter_pk_list_root.
        v.setOnClickListener(this);

        TextView timeText = (TextView) v.findViewById(R.id.text_adapter_pk_list_time);
        // entity.getTime() is used as epoch milliseconds, since that is what Date(long) takes.
        EntityViewBinder.textValue(timeText, DateUtils.getTimeDescForCurrent(new Date(entity.getTime())));
    }

    /**
     * Maps states 1 to 7 to an icon. Any other value leaves the image unchanged.
     */
    private void setPkState(ImageView img, PkInfoEntity entity) {
        switch (entity.getPkState()) {
        case 1:
            img.setImageResource(R.drawable.pk_list_accept);
            break;
        case 2:
            img.setImageResource(R.drawable.pk_list_wait);
            break;
        case 3:
            // A state 3 row has its unread flags cleared as soon as it is shown, because onClick
            // never opens such rows.
            setRead(entity);
            img.setImageResource(R.drawable.pk_list_notf);
            break;
        case 4:
            img.setImageResource(R.drawable.pk_list_giveup);
            break;
        case 5:
            img.setImageResource(R.drawable.pk_list_win);
            break;
        case 6:
            img.setImageResource(R.drawable.pk_list_draw);
            break;
        case 7:
            img.setImageResource(R.drawable.pk_list_lose);
            break;
        }
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        // Ignores the arguments it receives: it uses no loading image and widget_dface for both an
        // empty URI and a failed load.
        return super.getDisplayImageOptions(null, R.drawable.widget_dface, R.drawable.widget_dface);
    }

    private void setRead(PkInfoEntity entity) {
        // The PK_TYPES array is copied into a set because updateUnread takes a Set, while
        // checkUnread takes the array.
        Set<Integer> typeSet = new HashSet<Integer>(MessageHelper.PK_TYPES.length);
        for (int i = 0; i < MessageHelper.PK_TYPES.length; i++) {
            typeSet.add(MessageHelper.PK_TYPES[i]);
        }
        dbHelper.getMessageDao().updateUnread(entity.getId(), typeSet);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_adapter_pk_list_root) {
            WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
            PkInfoEntity entity = (PkInfoEntity) wrapEntity.getData();

            // Rows in state 3 do not respond to clicks at all.
            if (entity.getPkState() == 3) {
                return;
            }

            // If a load is still running, the click is dropped entirely, and the badge also stays
            // visible.
            if (clickTask == null || !clickTask.isRunning()) {
                entityMap.put(entity.getId() + "", entity);
                clickTask = new LoadPkInfoTask(context, false);
                clickTask.execute(entity.getId());

                // The badge is hidden only in the view; no database flag is changed here.
                v.findViewById(R.id.img_adapter_pk_list_unread).setVisibility(View.GONE);

            }
        }

    }
}
