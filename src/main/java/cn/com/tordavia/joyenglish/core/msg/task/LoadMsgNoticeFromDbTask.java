/*
 * Loads notice messages from the local database, choosing message types by whether the logged-in
 * user is a parent, merging the query results without duplicates and returning them newest first.
 * The type string given to the constructor is handed back inside the successful result. The
 * shorter constructor passes a null type.
 */
package cn.com.tordavia.joyenglish.core.msg.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.core.db.MessageBean;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoadMsgNoticeFromDbTask extends BusinessTask{

	private String type;
	private DatabaseHelper dbHelper;
	
    public LoadMsgNoticeFromDbTask(BaseActivity context,TaskProcessListener processListener) {
        this(context,processListener, null, 0, Integer.MAX_VALUE);
    }

    public LoadMsgNoticeFromDbTask(BaseActivity context,TaskProcessListener processListener, String type, Integer offset, Integer length) {
        super(context,processListener);
        this.type = type;
        this.dbHelper = context.getDbHelper();
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
    	//挑选出来的消息，按照倒序排列
    	Set<MessageBean> msgSet = new HashSet<MessageBean>();
    	List<MessageBean> apiResult1 = new ArrayList<MessageBean>();
    	List<MessageBean> apiResult2 = new ArrayList<MessageBean>();
    	// Parents get the parent notice types filtered by the current wxId, plus types 1, 2 and 42
    	// with no id filter. Other users get the general notice types with null as the id, and
    	// apiResult2 stays empty.
    	if(AppContext.getInstance().getLoginUserEntity().isParents()){
        	apiResult1 = dbHelper.getMessageDao().findMsgByType(MessageHelper.PARENTS_NOTICE_TYPES,AppContext.getCurrentWxId());
        	apiResult2 = dbHelper.getMessageDao().findMsgByType(new int[]{1,2,42},null);
    	}else{
        	apiResult1 = dbHelper.getMessageDao().findMsgByType(MessageHelper.NOTICE_TYPES,null);
    	}
    	// The HashSet drops messages returned by both queries, which relies on MessageBean's
    	// equals and hashCode. It also loses the query order, hence the sort below.
    	msgSet.addAll(apiResult1);
    	msgSet.addAll(apiResult2);
    	List<MessageBean> apiResult = new ArrayList<MessageBean>(msgSet);
    	Collections.sort(apiResult , new Comparator<MessageBean>() {  
            @Override  
            public int compare(MessageBean lhs, MessageBean rhs) {  
                // The arguments are swapped to sort descending by create time, so times 100 and
                // 200 come out as 200 then 100.
                return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());  
            }  
        });  
        return new SuccessfulTaskResult<List<MessageBean>>(apiResult,type);
    }
}
