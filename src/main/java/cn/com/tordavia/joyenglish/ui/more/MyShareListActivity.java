/*
 * Shows a pull-to-refresh list of shared recordings for the user whose wxId arrives in the
 * launching intent, built on MultiFilePlayActivity's paging and playback. onCreate reads wxId and
 * Type, and renderPage asks for the first page. Pull gestures call newData or addData. Each load
 * goes through getDataLoadTask into LoadMyShareListTask, and its result comes back to onSuccess.
 * The view lookup overrides tell the parent which row views hold the play button, progress bar and
 * mask.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.CacheMultiPlayableListAdapter;
import cn.com.tordavia.joyenglish.core.more.task.LoadMyShareListTask;
import cn.com.tordavia.joyenglish.core.more.viewbinder.MyShareListBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.ui.partwork.MultiFilePlayActivity;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyShareListActivity extends MultiFilePlayActivity{
    /*Data*/
    private String Type;
    /**
     * Owner of the listed shares; read once in onCreate and passed to every LoadMyShareListTask
     * and to the business card page on back.
     */
    private int wxId;

    //标识是否已经初始化
    private boolean initFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_myshare_list);

        Bundle extras = super.getIntent().getExtras();
        // Without extras there is no wxId or Type to read, so the activity shows an error toast
        // and closes before touching them.
        if(extras == null){
            Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // getInt gives 0 when the key is absent, so a bundle without wxId still loads, with owner
        // 0.
        wxId = extras.getInt("wxId");
        Type = extras.getString("Type");
	}

    /**
     * 回退操作
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted here; every other key goes straight to the false
        // return.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            redirectTo();
        }
        return false;
    }


    /**
     * 返回最后页面
     */
    public void redirectTo() {

        // Calling equalsIgnoreCase on the literal copes with a null Type, which falls through to a
        // plain finish.
        if ("userbusinesscardsharelist".equalsIgnoreCase(Type)) {
            Intent intent = new Intent(mContext, UserBusinessCardActivity.class);
            intent.putExtra("wxId", wxId);
            // The card page is started with the same wxId before this list closes, so back lands
            // on that user's card.
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
    /**
     * 数据加载具体业务方法
     */
    @Override
    protected void renderPage() {
        //加载静态数据
        if(!initFlag){
            // Set before newData so repeated renderPage calls request the first page only once per
            // instance.
            initFlag = true;
            super.newData(true);
        }
    }

    /**
     * 数据加载成功完成事件
     *
     */
    @Override
    public void onSuccess(Object... params) throws AppException {
        if(params != null){
            // params[0] holds the loaded page and params[1] is an Object[] whose first element is
            // the load type string; the page is copied into a new ArrayList before the parent sees
            // it.
            List<PartWorkEntity> dataList = new ArrayList<PartWorkEntity>((List<PartWorkEntity>)params[0]);
            //补充下拉刷新方式
            Object[] otherParams = (Object[])params[1];
            String typeStr = (String)otherParams[0];
            // The empty view is used only for an empty result of type "new"; an empty result of
            // any other type still goes to refreshDataComplete.
            if(dataList.isEmpty() && "new".equals(typeStr)){
                super.showEmpty(R.string.nodata_share);
            }else{
                super.refreshDataComplete(dataList, typeStr);
                super.showContent();
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * 获取数据任务对象
     * @param type
     * @param pageStart
     * @param pageSize
     * @return
     */
    protected BusinessTask getDataLoadTask(String type, Integer pageStart, Integer pageSize) {
        // The parent supplies type and paging values; this override only adds wxId.
        return new LoadMyShareListTask(this, this, type, wxId, pageStart, pageSize);
	}

    /**
     * 从ViewGroup获取播放按钮ImageView对象
     */
    protected ImageView getPlayButtonFromViewGroup(View layout) {
        return (ImageView)layout.findViewById(R.id.img_more_myshare_list_play);
    }

    /**
     * 开始播放按钮动画
     */
    protected void startPlayButtonAnimation(View view, int progress) {
        // progress is ignored; a playing row just swaps to the pause icon, and
        // stopPlayButtonAnimation swaps it back.
        view.setBackgroundResource(R.drawable.ic_audio_pause);
    }

    /**
     * 关闭播放按钮动画
     */
    protected void stopPlayButtonAnimation(View view) {
        view.setBackgroundResource(R.drawable.ic_audio_play);
    }

    /**
     * 从ViewGroup获取播放进度条ProgressBar对象
     */
    protected View getProgressBarFromViewGroup(View layout) {
        return layout.findViewById(R.id.probar_more_myshare_list);
    }

    /**
     * 从ViewGroup获取蒙板Image对象
     */
    protected View getMaskFromViewGroup(View layout) {
        return layout.findViewById(R.id.img_more_myshare_list_mask);
    }

    /**
     * 获取当前页面菜单名称资源
     */
    protected int getMenuTitleResId() {
        return R.string.pageMenu_myshare;
    }

    /**
     * 初始化主体内容
     *
     */
    @Override
    protected void initContentView(View contentView) {
        //获取PullRefreshListView
        listView = (PullToRefreshListView)contentView.findViewById(R.id.more_mysharelist_lv);
        listView.setPullToRefreshOverScrollEnabled(false);
        
        //链接数据，使用Adapter实现
        adapter = new CacheMultiPlayableListAdapter(this, R.layout.item_more_share_recording, R.id.layout_more_myshare_list_play);
        // The binder shares the parent's playListener, so row play buttons go through the same
        // player.
        adapter.setViewBinder(new MyShareListBinder(this, playListener));
        listView.setAdapter(adapter);

        //设置刷新事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down restarts via newData and pull up appends via addData, both with false,
                // unlike the true passed from renderPage.
                MyShareListActivity.this.newData(false);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyShareListActivity.this.addData(false);
            }
        });

        //设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Context context = view.getContext();
                Intent intent = new Intent(context, PartWorkCommentActivity.class);
                // Each row view's tag must hold its PartWorkEntity; the comment page receives only
                // its id.
                intent.putExtra("id", ((PartWorkEntity) view.getTag()).getId());
                context.startActivity(intent);
            }
        });
	}
}
