package cn.com.tordavia.joyenglish.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.core.db.MessageBean;
import cn.com.tordavia.joyenglish.core.msg.task.LoadMsgNoticeFromDbTask;
import cn.com.tordavia.joyenglish.core.msg.viewbinder.MsgNoticeViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.db.MessageDao;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.common.MessageLocalDBJsonEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.event.MessageReadEvent;
import cn.com.tordavia.joyenglish.event.MessageUpdateEvent;
import cn.com.tordavia.joyenglish.utils.JsonUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MessageNoticeActivity extends AbstractListActivity implements TaskProcessListener{

    private byte[] lock = new byte[0];
    private List<MessageBean> list_msg = new ArrayList<MessageBean>();
    private List<MessageBean> list_notice= new ArrayList<MessageBean>();
    private View ll_back_notice;
    private List<MessageBean> listdata;
    private ImageView iv_msg_red, iv_notice_red;
    private TextView tv_msg, tv_notice,tv_nodata,tv_nodata_gg;
    private boolean isSystemMsg = true;
    private String type;
    private TextView tv_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_message_notice);
        onNewIntent(getIntent());
        EventBus.getDefault().register(this);
        defPageTitle.setVisibility(View.GONE);

        ll_back_notice = findViewById(R.id.ll_back_notice);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        iv_msg_red=(ImageView) findViewById(R.id.iv_msg_red);
        iv_notice_red=(ImageView) findViewById(R.id.iv_notice_red);
        tv_nodata=(TextView) findViewById(R.id.tv_nodata);
        tv_nodata_gg=(TextView) findViewById(R.id.tv_nodata_gg);
        tv_delete=(TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);

        ll_back_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageNoticeActivity.this.finish();
            }
        });
        tv_msg.setOnClickListener(this);
        tv_notice.setOnClickListener(this);

    }



    @Override
    protected void onNewIntent(Intent intent) {
        newData(true);
    }


    public void onEventMainThread(MessageUpdateEvent event) {
        synchronized (lock) {
            List orgList = adapter.getListData();
            orgList.add(0, event.getBean());

            adapter.setListData(orgList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initContentView(View contentView) {
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list_msg_notice);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setPullToRefreshOverScrollEnabled(false);
        adapter = new WrapEntityListAdapter(this, R.layout.item_msg_notice_new);
        adapter.setViewBinder(new MsgNoticeViewBinder(this));
        listView.setAdapter(adapter);
    }

    @Override
    public void onSuccess(Object... params) throws AppException {


        if(params != null) {
            synchronized (lock) {
                if(mApp.getLoginUserEntity().isParents()) {
                    BabyEntity babtEntity = AppContext.getCurrentBaby();
                    List<MessageBean> listdata_local = (List<MessageBean>) params[0];
                    List<MessageBean> listdata_bean = new ArrayList<>();
                    for(int i=0;i<listdata_local.size();i++) {
                        MessageLocalDBJsonEntity messageLocalDBJsonEntity = JsonUtils.parseObject(listdata_local.get(i).getJson(), MessageLocalDBJsonEntity.class);
                        if(messageLocalDBJsonEntity.getTag() != null) {
                            String[] tags = messageLocalDBJsonEntity.getTag().split(",");
                            for(int j = 0;j < tags.length;j++) {
                                if(tags[j].startsWith("class_")) {
                                    String classid = tags[j].split("_")[1];
                                    Set<String> local = babtEntity.getTags();
                                    Iterator<String> it = local.iterator();
                                    while(it.hasNext()) {
                                        String[] local_set = it.next().split(",");
                                        if (local_set[0].startsWith("class_")) {
                                            String local_classid = local_set[0].split("_")[1];
                                            if(local_classid.equals(classid)){
                                                listdata_bean.add(listdata_local.get(i));
                                            }
                                        }
                                    }
                                }
                            }
                        }else{
                            listdata_bean.add(listdata_local.get(i));
                        }
                    }
                    listdata = listdata_bean;
                    type = (String) ((Object[])params[1])[0];

                    for (int i=0;i<listdata.size();i++){
                        if (listdata.get(i).getType() != 1 && listdata.get(i).getType() != 2){
                            list_msg.add(listdata.get(i));
                        }else {
                            list_notice.add(listdata.get(i));
                        }
                    }
                    boolean list_msg_isRead=true;
                    if(list_msg.size() != 0) {
                        for (int i = 0; i < list_msg.size(); i++) {
                            if (list_msg_isRead&&list_msg.get(i).isRead()) {
                                list_msg_isRead=true;
                            }else {
                                list_msg_isRead=false;
                            }
                        }
                    }else{
                        list_msg_isRead=false;
                    }
                    if (list_msg_isRead){
                        iv_msg_red.setVisibility(View.GONE);
                        isSystemMsg=false;
                    }
                    if(list_msg.size() == 0) {
                        iv_msg_red.setVisibility(View.GONE);
                        isSystemMsg=false;
                    }
                    if (list_msg.size() != 0&&!list_msg_isRead){
                        iv_msg_red.setVisibility(View.VISIBLE);
                        isSystemMsg=true;
                    }

                    boolean list_notice_isRead=true;
                    if(list_notice.size() != 0) {
                        for (int i = 0; i < list_notice.size(); i++) {
                            if (list_notice_isRead&&list_notice.get(i).isRead()) {
                                list_notice_isRead=true;
                            }else {
                                list_notice_isRead=false;
                            }
                        }
                    }else{
                        list_notice_isRead=false;
                    }
                    if (list_notice_isRead){
                        iv_notice_red.setVisibility(View.GONE);
                        isSystemMsg=true;
                    }
                    if(list_notice.size() == 0) {
                        iv_notice_red.setVisibility(View.GONE);
                        isSystemMsg=true;
                    }

                    if (list_notice.size() != 0&&!list_notice_isRead){
                        iv_notice_red.setVisibility(View.VISIBLE);
                        isSystemMsg=false;
                    }
                    if (!list_msg_isRead&&list_msg.size() != 0){
                        refreshDataComplete(list_msg, (String) ((Object[])params[1])[0], false);
                        tv_msg.setTextColor(getResources().getColor(R.color.green));
                        tv_notice.setTextColor(getResources().getColor(R.color.text_normal));
                    }else  if (!list_notice_isRead&&list_notice.size() != 0){
                        refreshDataComplete(list_notice, (String) ((Object[])params[1])[0], false);
                        tv_msg.setTextColor(getResources().getColor(R.color.text_normal));
                        tv_notice.setTextColor(getResources().getColor(R.color.green));
                    }else  if (list_msg.size() != 0){
                        refreshDataComplete(list_msg, (String) ((Object[])params[1])[0], false);
                        tv_msg.setTextColor(getResources().getColor(R.color.green));
                        tv_notice.setTextColor(getResources().getColor(R.color.text_normal));
                    }else  if (list_notice.size() != 0){
                        refreshDataComplete(list_notice, (String) ((Object[])params[1])[0], false);
                        tv_msg.setTextColor(getResources().getColor(R.color.text_normal));
                        tv_notice.setTextColor(getResources().getColor(R.color.green));
                    }else {
                        tv_nodata.setVisibility(View.VISIBLE);
                        tv_msg.setTextColor(getResources().getColor(R.color.green));
                        tv_notice.setTextColor(getResources().getColor(R.color.text_normal));
                    }
                }else{
                    listdata = (List<MessageBean>) params[0];
                    type = (String) ((Object[])params[1])[0];

                    for (int i=0;i<listdata.size();i++){
                        if (listdata.get(i).getType() != 1 && listdata.get(i).getType() != 2){
                            list_msg.add(listdata.get(i));
                        }else {
                            list_notice.add(listdata.get(i));
                        }
                    }
                    boolean list_msg_isRead=true;
                    if(list_msg.size() != 0) {
                        for (int i = 0; i < list_msg.size(); i++) {
                            if (list_msg_isRead&&list_msg.get(i).isRead()) {
                                list_msg_isRead=true;
                            }else {
                                list_msg_isRead=false;
                            }
                        }
                    }else{
                        list_msg_isRead=false;
                    }
                    if (list_msg_isRead){
                        iv_msg_red.setVisibility(View.GONE);
                        isSystemMsg=false;
                    }
                    if(list_msg.size() == 0) {
                        iv_msg_red.setVisibility(View.GONE);
                        isSystemMsg=false;
                    }
                    if (list_msg.size() != 0&&!list_msg_isRead){
                        iv_msg_red.setVisibility(View.VISIBLE);
                        isSystemMsg=true;
                    }

                    boolean list_notice_isRead=true;
                    if(list_notice.size() != 0) {
                        for (int i = 0; i < list_notice.size(); i++) {
                            if (list_notice_isRead&&list_notice.get(i).isRead()) {
                                list_notice_isRead=true;
                            }else {
                                list_notice_isRead=false;
                            }
                        }
                    }else{
                        list_notice_isRead=false;
                    }
                    if (list_notice_isRead){
                        iv_notice_red.setVisibility(View.GONE);
                        isSystemMsg=true;
                    }
                    if(list_notice.size() == 0) {
                        iv_notice_red.setVisibility(View.GONE);
                        isSystemMsg=true;
                    }

                    if (list_notice.size() != 0&&!list_notice_isRead){
                        iv_notice_red.setVisibility(View.VISIBLE);
                        isSystemMsg=false;
                    }
                    if (!list_msg_isRead&&list_msg.size() != 0){
                        refreshDataComplete(list_msg, (String) ((Object[])params[1])[0], false);
                        tv_msg.setTextColor(getResources().getColor(R.color.green));
                        tv_notice.setTextColor(getResources().getColor(R.color.text_normal));
                    }else  if (!list_notice_isRead&&list_notice.size() != 0){
                        refreshDataComplete(list_notice, (String) ((Object[])params[1])[0], false);
                        tv_msg.setTextColor(getResources().getColor(R.color.text_normal));
                        tv_notice.setTextColor(getResources().getColor(R.color.green));
                    }else  if (list_msg.size() != 0){
                        refreshDataComplete(list_msg, (String) ((Object[])params[1])[0], false);
                        tv_msg.setTextColor(getResources().getColor(R.color.green));
                        tv_notice.setTextColor(getResources().getColor(R.color.text_normal));
                    }else  if (list_notice.size() != 0){
                        refreshDataComplete(list_notice, (String) ((Object[])params[1])[0], false);
                        tv_msg.setTextColor(getResources().getColor(R.color.text_normal));
                        tv_notice.setTextColor(getResources().getColor(R.color.green));
                    }else {
                        tv_nodata.setVisibility(View.VISIBLE);
                        tv_msg.setTextColor(getResources().getColor(R.color.green));
                        tv_notice.setTextColor(getResources().getColor(R.color.text_normal));
                    }
                }
            }
        }
    }

    @Override
    protected BusinessTask getDataLoadTask(String type, Integer pageStart, Integer length) {
        return new LoadMsgNoticeFromDbTask(this, this, type, pageStart, length);
    }


    @Override
    protected void renderPage() {

    }

    public void showDeleteAlert(final MessageBean bean){

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择操作")
                .setItems(new String[] {"删 除"}, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        synchronized (lock) {
                            List<WrapDataEntity> l = adapter.getListData();
                            int delItem = -1;
                            for(int i = 0;i < l.size();i++){
                                WrapDataEntity e = l.get(i);
                                MessageBean b2 = (MessageBean)e.getData();
                                if(bean.getId() == b2.getId()){
                                    delItem = i;
                                    break;
                                }
                            }

                            if(delItem > -1){

                                //删除DB
                                WrapDataEntity o = l.remove(delItem);
                                boolean success = getDbHelper().getMessageDao().remove(((MessageBean)o.getData()).getId());
                                if(success){
                                    adapter.setListData(l);
                                }

                            }
                        }

                        List<Integer> idsList = new ArrayList<>(1);
                        idsList.add(bean.getId());
                        getDbHelper().getMessageDao().readMsg(idsList);
                    }
                }).create();
        dialog.show();


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_back_notice) {
            finish();
        } else if (id == R.id.tv_msg) {
            isSystemMsg=true;
            tv_msg.setTextColor(getResources().getColor(R.color.green));
            tv_notice.setTextColor(getResources().getColor(R.color.text_normal));
            if (list_msg.size() == 0){
                tv_nodata.setVisibility(View.VISIBLE);
                tv_nodata_gg.setVisibility(View.GONE);
            }else {
                tv_nodata.setVisibility(View.GONE);
                tv_nodata_gg.setVisibility(View.GONE);
                refreshDataComplete(list_msg, type, false);
            }


        } else if (id == R.id.tv_notice) {
            isSystemMsg=false;
            tv_msg.setTextColor(getResources().getColor(R.color.text_normal));
            tv_notice.setTextColor(getResources().getColor(R.color.green));
            if (list_notice.size() == 0){
                tv_nodata_gg.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
            }else {
                tv_nodata.setVisibility(View.GONE);
                tv_nodata_gg.setVisibility(View.GONE);
                refreshDataComplete(list_notice, type, false);
            }

        }else if (R.id.tv_delete == id){
            if (isSystemMsg){
                clearData(list_msg,"消息",0);
            }else {
                clearData(list_notice,"公告",1);
            }
        }
    }
    protected void clearData(final List<MessageBean> listdata, String isSystemMsg, final int clearFlag) {

        if (adapter.getListData().isEmpty()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(MessageNoticeActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_confirm, null);
        TextView textView = (TextView) layout.findViewById(R.id.dialog_text);
        textView.setText("你确定要清空"+isSystemMsg+"吗？");
        dialog.setView(layout);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageDao msgDao = getDbHelper().getMessageDao();
                synchronized (lock) {
                    for (int i = 0; i < listdata.size(); i++) {
                        msgDao.remove(listdata.get(i).getId());
                    }
                    adapter.setListData(new ArrayList<WrapDataEntity>(0));
                }

                if(clearFlag == 0){
                    list_msg.clear();
                    list_msg = new ArrayList<MessageBean>();
                    iv_msg_red.setVisibility(View.GONE);
                }else if(clearFlag == 1){
                    list_notice.clear();
                    list_notice = new ArrayList<MessageBean>();
                    iv_notice_red.setVisibility(View.GONE);
                }

                Toast.makeText(MessageNoticeActivity.this, "清空成功", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }



    public void onEventMainThread(MessageReadEvent event) {
        isRed();
    }

    private void checkNoticeUnread() {
        if (iv_notice_red != null) {
            setUnread(iv_notice_red, super.getDbHelper().getMessageDao().countUnread(MessageHelper.LIST_NOTICE_TYPE) > 0);
        }
    }

    private void checkMsgUnread() {
        if (iv_msg_red != null) {
            setUnread(iv_msg_red, super.getDbHelper().getMessageDao().countUnread(MessageHelper.LIST_MSG_TYPE) > 0);
        }
    }

    protected void setUnread(View view, boolean unread) {
        if (unread) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    private void isRed(){
        boolean list_msg_isRead=true;
        if(list_msg.size() != 0) {
            for (int i = 0; i < list_msg.size(); i++) {
                if (list_msg_isRead&&list_msg.get(i).isRead()) {
                    list_msg_isRead=true;
                }else {
                    list_msg_isRead=false;
                }
            }
        }else{
            list_msg_isRead=false;
        }
        if (list_msg_isRead){
            iv_msg_red.setVisibility(View.GONE);
            isSystemMsg=false;
        }
        if(list_msg.size() == 0) {
            iv_msg_red.setVisibility(View.GONE);
            isSystemMsg=false;
        }
        if (list_msg.size() != 0&&!list_msg_isRead){
            iv_msg_red.setVisibility(View.VISIBLE);
            isSystemMsg=true;
        }

        boolean list_notice_isRead=true;
        if(list_notice.size() != 0) {
            for (int i = 0; i < list_notice.size(); i++) {
                if (list_notice_isRead&&list_notice.get(i).isRead()) {
                    list_notice_isRead=true;
                }else {
                    list_notice_isRead=false;
                }
            }
        }else{
            list_notice_isRead=false;
        }
        if (list_notice_isRead){
            iv_notice_red.setVisibility(View.GONE);
            isSystemMsg=true;
        }
        if(list_notice.size() == 0) {
            iv_notice_red.setVisibility(View.GONE);
            isSystemMsg=true;
        }

        if (list_notice.size() != 0&&!list_notice_isRead){
            iv_notice_red.setVisibility(View.VISIBLE);
            isSystemMsg=false;
        }
    }
}
