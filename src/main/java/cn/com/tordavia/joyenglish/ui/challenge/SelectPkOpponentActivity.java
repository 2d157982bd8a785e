/*
 * Lists candidate opponents for the PK content passed as the "part" extra and starts a PK against
 * the chosen one. renderPage shows the loading state and runs LoadPkOppTask with this activity as
 * listener. onSuccess fills the WrapEntityListAdapter built in initContentView, and onComplete
 * switches to the content view. When an activity started with request code 72 returns RESULT_OK,
 * its pkUserId starts a StartPKTask for the same part.
 */
package cn.com.tordavia.joyenglish.ui.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.pk.task.LoadPkOppTask;
import cn.com.tordavia.joyenglish.core.pk.task.StartPKTask;
import cn.com.tordavia.joyenglish.core.pk.viewbinder.PkOppViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.PkOppEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

import java.util.ArrayList;

/**
 * 选择PK对战对手页
 */
public class SelectPkOpponentActivity extends ProgressActivity implements TaskProcessListener{

    /** 对战内容 **/
    private PartyEntity part;

    private BusinessTask dataTask;
    private ListView listView;
    private WrapEntityListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_pk_opp_list);
        // getExtras() must be non-null here, and part is needed later by both renderPage and
        // onActivityResult.
        part = (PartyEntity) super.getIntent().getExtras().get("part");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK  && requestCode==72) {
            super.showLoadingDialog();
            // Bundle.getInt yields 0 when pkUserId is absent, so the task then receives 0.
            Integer opponentId = data.getExtras().getInt("pkUserId");
            StartPKTask task = new StartPKTask(this, part);
            task.execute(opponentId);
        }
    }

    @Override
    protected void renderPage() {
        super.showLoading();

        this.dataTask = new LoadPkOppTask(this, this);
        this.dataTask.execute(part.getUnitId(), part.getType(), part.getIndex(), 0, Integer.MAX_VALUE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the opponent load only while it is still running, then drops the reference.
        if(this.dataTask != null && this.dataTask.isRunning()){
            this.dataTask.cancel(true);
            this.dataTask = null;
        }
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_pk_opp_list;
    }

    @Override
    protected void initContentView(View contentView) {
        this.listView = (ListView) contentView.findViewById(R.id.list_pk_opp);

        this.adapter = new WrapEntityListAdapter(this, R.layout.adapter_pk_opp);
        this.adapter.setViewBinder(new PkOppViewBinder(this));

        this.listView.setAdapter(adapter);
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        // Switches from the loading state set in renderPage to the list.
        super.showContent();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object... params) throws AppException {
        // A null params leaves the list unchanged; otherwise params[0] must be the opponent list.
        if(params != null){
            ArrayList<PkOppEntity> result = (ArrayList<PkOppEntity>) params[0];
            this.adapter.setListData(result);
        }
    }

    @Override
    public void onFailed(Object... params) throws AppException {

    }
}
