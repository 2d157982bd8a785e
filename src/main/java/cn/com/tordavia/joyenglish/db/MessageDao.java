/*
 * Reads and writes the local message table for the logged-in user, mixing ORMLite builders (save,
 * mark-read, delete) with raw SQLite queries (unread counts, paged listing). The raw queries and
 * the owner-filtered builders restrict rows to AppContext's login code, while readMsg, remove,
 * remove_kj and findAll do not filter by owner. Type filters are built by createTypesIn, whose
 * trailing comma each caller closes with a literal 0. The count, check and list queries catch
 * exceptions, log them, and return zero, false or an empty list instead.
 */
package cn.com.tordavia.joyenglish.db;

import android.database.Cursor;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.core.db.MessageBean;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MessageDao {
	
	private final String TAG = MessageDao.class.getSimpleName();
	/**
	 * Typed ORMLite DAO obtained once from the helper; the builder-based methods use it, while raw
	 * queries go through dbHelper directly.
	 */
	private RuntimeExceptionDao<MessageBean, Integer> mDbDao;
	private DatabaseHelper dbHelper;
	
	public MessageDao(DatabaseHelper dbHelper){
		this.dbHelper = dbHelper;
		mDbDao = dbHelper.getRuntimeExceptionDao(MessageBean.class);
	}
	
	/**
	 * Exposes the same DAO instance so callers can run their own ORMLite operations on the message
	 * table.
	 */
	public RuntimeExceptionDao<MessageBean, Integer> getDbDao(){
		return mDbDao;
	}
	/**
	 * 保存
	 * @param msg
	 */
	public void save(MessageBean msg){
		mDbDao.create(msg);
	}
	
	/**
	 * 查询所有未读消息
	 * @return
	 */
	public int countUnread(int[] tags){
		// A null childId counts every unread message of the given types for the current owner.
		return countUnread(tags, null);
	}
	
	public int countTagUnread(int[] tags, String msgTag){
		
		// Stays 0 when the query fails or returns no row, so callers cannot tell an error from an
		// empty result.
		int _count = 0;
		Cursor visitCursor = null;
		
		try {
			
			// 按json中的 "tag":"..." 片段匹配
			
			String[] params = new String[]{AppContext.getInstance().getLoginCode()};
			// Example: tags {3, 5} give "3,5," and the clause "type in (3,5,0)"; null or empty
			// tags give an empty string, so the type filter is left out entirely.
			String typeIn = createTypesIn(tags);
			
			String sql = "select count(id) from message where read=0 and owner=?";
			if(!TextUtils.isEmpty(typeIn))
				sql = sql + " and type in (" + typeIn + "0)";
			if(!TextUtils.isEmpty(msgTag)){
				// The JSON column is matched as text: msgTag "news" becomes the pattern
				// %"tag":"news"%, which only matches JSON stored with no space after the colon.
				sql += " and json like ?";
				
				// The whole array is rebuilt so the login code stays bound to the first
				// placeholder (owner) and the pattern to the second.
				params = new String[]{AppContext.getInstance().getLoginCode(), "%\"tag\":\"" + msgTag + "\"%"};
			}

			
			LogUtils.e(TAG, sql);
			
			visitCursor = dbHelper.getReadableDatabase().rawQuery(sql, params);
			if (visitCursor != null 
					&& visitCursor.moveToNext()) {
				int idx = 0;
				// The query returns a single column, the count, at index 0.
				_count = visitCursor.getInt(idx++);
			}

		} catch (Exception e) {
			LogUtils.e(TAG, e);
		} finally{
			if(visitCursor != null)
				visitCursor.close();
		}
		
		return _count;
		
	}
	
	public int countUnread(int[] tags, Integer childId){
		
		int _count = 0;
		Cursor visitCursor = null;
		
		try {
			String[] params = new String[]{AppContext.getInstance().getLoginCode()};
			String typeIn = createTypesIn(tags);
			
			String sql = "select count(id) from message where read=0 and owner=?";
			if(!TextUtils.isEmpty(typeIn))
				sql = sql + " and type in (" + typeIn + "0)";
			if( childId != null ){
				sql += " and json like ?";
				// For childId 7 the pattern is %"childId":7%, an unquoted numeric value matched
				// inside the stored JSON text.
				params = new String[]{AppContext.getInstance().getLoginCode(), "%\"childId\":" + childId + "%"};
			}

			
			LogUtils.e(TAG, sql);
			System.out.println("sql===" + sql);
			
			visitCursor = dbHelper.getReadableDatabase().rawQuery(sql, params);
			if (visitCursor != null 
					&& visitCursor.moveToNext()) {
				int idx = 0;
				_count = visitCursor.getInt(idx++);
			}

		} catch (Exception e) {
			LogUtils.e(TAG, e);
		} finally{
			if(visitCursor != null)
				visitCursor.close();
		}
		
		return _count;
		
	}
	
	/**
	 * 根据指定字段的值，查询未读消息
	 * @param fname
	 * @param val
	 * @return
	 */
	public boolean checkUnread(String fname, String val, int[] typeList){
		boolean result = false;
		Cursor visitCursor = null;
		try {
			String typeIn = createTypesIn(typeList);
			// fname is put into the SQL as a column name, so it must name a column of the message
			// table; only val is bound as a parameter.
			String sql = "select count(id) from message where read=0 and owner=? and "+ fname + "=?";
			if (TextUtils.isEmpty(typeIn) == false)
				sql = sql + " and type in (" + typeIn + "0)";
			visitCursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { AppContext.getInstance().getLoginCode(), val });
			if (visitCursor != null && visitCursor.moveToNext()) {
				int idx = 0;
				int _count = visitCursor.getInt(idx++);
				// Only the presence of unread rows matters, so any count above zero yields true.
				if (_count > 0)
					result = true;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		} finally{
			if(visitCursor != null)
				visitCursor.close();
		}
		return result;
	}
	
	/**
	 * 根据业务ID，查询未读消息
	 * @param bizId
	 * @return
	 */
	public boolean checkUnread(String bizId, int[] typeList){
		return checkUnread("bizId", bizId, typeList);
	}
	
	/**
	 * 根据指定字段的值，更新已读状态
	 * @param fname
	 * @param val
	 * @return
	 */
	public boolean updateUnread(String fname, int val, Set<Integer> typeList){
		boolean result = true;
		
		//查询业务消息是否为为读<未读的，修改为已读>
		UpdateBuilder<MessageBean, Integer> updateBuilder = mDbDao.updateBuilder();
		try {
			updateBuilder.updateColumnValue("read", true)
					.where()
					.eq(fname, val)
					.and()
					.in("type", typeList)
					.and()
					.eq("owner", AppContext.getInstance().getLoginCode());
			
			int n = updateBuilder.update();
			// Returns false both when no row matched and when the update failed.
			if(n <= 0)
				result = false;
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
			result = false;
		}
		return result;
	}
	
	/**
	 * 根据业务ID，更新已读状态
	 * @param bizId
	 * @return
	 */
	public boolean updateUnread(int bizId, Set<Integer> typeList){
		return updateUnread("bizId", bizId, typeList);
	}

	/**
	 * Joins the values with a trailing comma, e.g. {1, 2} gives "1,2,"; callers append "0" to
	 * close the list, which also makes type 0 part of every type filter built this way.
	 */
	private String createTypesIn(int[] typeList) {
		String typeIn = "";
		if(typeList != null){
			for(final int t : typeList){
				typeIn += t + ",";
			}
		}
		return typeIn;
	}
	
	/**
	 * 查找
	 * @param types
	 * @return
	 */
	public List<MessageBean> findMsgByType(int[] types, Integer childId, int start, int limit){
		// Defaults to any read state and only the current owner's messages, paged by start and
		// limit.
		return findMsgByType(types, childId, null, true, start, limit);
	}
	
	/**
	 * 查找
	 * @param types
	 * @return
	 */
	public List<MessageBean> findMsgByType(int[] types, Integer childId){
		// Same defaults with no paging: offset 0 and Integer.MAX_VALUE as the row count.
		return findMsgByType(types, childId, null, true, 0, Integer.MAX_VALUE);
	}
	
	public List<MessageBean> findMsgByType(int[] types, Integer childId, Boolean isRead, boolean onlySelf){
		return findMsgByType(types, childId, isRead, onlySelf, 0, Integer.MAX_VALUE);
	}
	
	public List<MessageBean> findMsgByType(int[] types, Integer childId, boolean onlySelf){
		return findMsgByType(types, childId, null, onlySelf);
	}
	
	/**
	 * 查找
	 * @param types
	 * @return
	 */
	public List<MessageBean> findMsgByType(int[] types, Integer childId, Boolean isRead, boolean onlySelf, int start, int limit){
		
		Cursor dbCursor = null;
		List<MessageBean> resultList = new ArrayList<MessageBean>();
		try {
			
			String ownerSql = "";
			List<String> ps = new ArrayList<String>();
			// When onlySelf is false no owner clause is added, so messages of every owner are
			// returned.
			if(onlySelf){
				ownerSql = " owner=? and ";
				ps.add(AppContext.getInstance().getLoginCode());
			}
			
			
			String typeIn = createTypesIn(types);
			// Unlike the count methods, the type clause is always present here: null types give
			// "type in (0)", matching only type 0.
			String sql = "select id, bizId, title, type, createTime, json, read, content from message where " + ownerSql + " type in ("+typeIn+"0)";			
			if(childId != null){
				sql = sql + " and json like ?";
				ps.add("%\"childId\":" + childId + "%");
			}
			if(isRead != null){
				sql = sql + " and read=?";
				ps.add(isRead?"1":"0");
			}

			//查询最新的
			ps.add(start+"");
			ps.add(limit+"");
			String[] pss = ps.toArray(new String[ps.size()]);
			
			// SQLite reads "limit ?, ?" as offset then count; e.g. start 20 and limit 10 return
			// rows 21 to 30 of the newest-first order, with id breaking ties between equal
			// createTime values.
			dbCursor = dbHelper.getReadableDatabase().rawQuery(sql + " order by createTime desc, id desc limit ?, ?", pss);
			if(dbCursor != null){
				while(dbCursor.moveToNext()){
					MessageBean bean = new MessageBean();
					// Column indexes follow the select list order, so any change to the select
					// list must be mirrored in these reads.
					int idx = 0;
					bean.setId(dbCursor.getInt(idx++));
					bean.setBizId(dbCursor.getString(idx++));
					bean.setTitle(dbCursor.getString(idx++));
					bean.setType(dbCursor.getInt(idx++));
					bean.setCreateTime(dbCursor.getLong(idx++));
					bean.setJson(dbCursor.getString(idx++));
					// read is stored as an integer; any positive value maps to true.
					bean.setRead(dbCursor.getInt(idx++) > 0);
					bean.setContent(dbCursor.getString(idx++));
					resultList.add(bean);
				}
			}
			
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		} finally {
			if(dbCursor != null)
				dbCursor.close();
		}
		
		return resultList;
	}
	
	/**
	 * 根据编号，设置已读
	 * @param ids
	 * @return
	 */
	public boolean readMsg(List<Integer> ids){
		boolean result = true;
		
		// Marks the given ids read regardless of owner or type; false when no row matched or the
		// update failed.
		UpdateBuilder<MessageBean, Integer> updateBuilder = mDbDao.updateBuilder();
		try {
			updateBuilder.updateColumnValue("read", true)
					.where()
					.in("id", ids);
			
			int n = updateBuilder.update();
			if(n <= 0)
				result = false;
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 删除消息
	 * @param types
	 * @return
	 */
	public boolean removeAll(int[] types){
		// Deletes the current owner's messages of these types, with no childId filter.
		return removeAll(types, null, true);
	}
	
	/**
	 * 删除消息
	 * @param types
	 * @return
	 */
	public boolean removeAll(int[] types, Integer childId, boolean onlySelf){
		
		boolean result = true;
		DeleteBuilder<MessageBean, Integer> deleteBuilder = mDbDao.deleteBuilder();
		
		try {
			// types must not be null: types.length would throw a NullPointerException, which the
			// SQLException handler does not catch. An empty array skips the delete and still
			// returns true.
			List<Integer> typeList = new ArrayList<Integer>(types.length);
			for(final Integer t : types){
				typeList.add(t);
			}
			if(typeList.isEmpty() == false){
				// A childId filter always limits the delete to the current owner, whatever
				// onlySelf says.
				if(childId != null){
					deleteBuilder
					   .where()
					   .eq("owner", AppContext.getInstance().getLoginCode())
					   .and()
					   .in("type", typeList)
					   .and()
					   .like("json", "%\"childId\":" + childId + "%");
				}else if(onlySelf){
					deleteBuilder
					   .where()
					   .eq("owner", AppContext.getInstance().getLoginCode())
					   .and()
					   .in("type", typeList);
				}else{
					deleteBuilder
					   .where()
					   .in("type", typeList);
				}
				// With no childId and onlySelf false, rows of the given types of every owner are
				// deleted.
				deleteBuilder.delete();
			}
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
			result = false;
		}
		
		return result;
	}

	/**
	 * @param id
	 */
	public boolean remove(int id) {
		// Returns true even when no row has this id; only a SQLException gives false.
		DeleteBuilder<MessageBean, Integer> deleteBuilder = mDbDao.deleteBuilder();
		
		boolean result = true;
		try {
			deleteBuilder
				   .where()
				   .eq("id", id);
			deleteBuilder.delete();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 根据业务编号，删除对应的消息
	 * @param busiId
	 * @return
	 */
	public boolean remove_kj(int busiId){
		// Deletes every message with this bizId, of any owner and type.
		DeleteBuilder<MessageBean, Integer> deleteBuilder = mDbDao.deleteBuilder();
		
		boolean result = true;
		try {
			deleteBuilder
				   .where()
				   .eq("bizId", busiId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
			result = false;
		}
		
		return result;
	}
	
	public List<MessageBean> findAll(){
		// Returns every row of the table, including other owners' messages.
		return mDbDao.queryForAll();
	}
}
