/*
 * Keeps a cache table of played music that combines a recent-played list with download and
 * favorite flags held in download_statu and favorite_statu. Each flag is 0 or 1 for unset or set,
 * 2 once a set entry is removed from the played list, and -1 once that flag is cleared on such an
 * entry; getPlayedList shows only rows where both flags are 0 or 1. removePlayed and
 * unMarkMusicDownloaded delete a row once neither flag keeps it. updateCacheTime stamps rows with
 * seconds since the epoch, narrowed to int.
 */
package cn.com.tordavia.joyenglish.db;

import android.database.Cursor;

import cn.com.tordavia.joyenglish.entity.net.MusicEntity;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Mp3CacheDao {
	private final String TAG = Mp3CacheDao.class.getSimpleName();
	private DatabaseHelper mHelper;
	private RuntimeExceptionDao<MusicEntity, Integer> mDbDao;
	
	public Mp3CacheDao(DatabaseHelper helper){
		this.mHelper = helper;
		this.mDbDao = mHelper.getRuntimeExceptionDao(MusicEntity.class);
	}
	
	public RuntimeExceptionDao<MusicEntity, Integer> getDbDao(){
		return mDbDao;
	}
	
	public List<MusicEntity> getPlayedList(){
		Cursor dbCursor = null;
		List<MusicEntity> resultList = new ArrayList<MusicEntity>();
		
		try {
			// Returns at most 50 rows, newest timestamp first; a value of 2 or -1 in either flag
			// hides the row.
			String sql = "select id, name, image, url, lyric_url"
					+ ", favorite_statu, download_statu, timestamp"
					+ " from music_cache where "
					+ "(favorite_statu=0 or favorite_statu=1) and "
					+ "(download_statu=0 or download_statu=1) "
					+ "  order by timestamp desc limit 0, 50";
			
			dbCursor = mHelper.getReadableDatabase().rawQuery(sql, new String[]{});
			int i = 0;
			if (dbCursor != null){
				while(dbCursor.moveToNext()){
					MusicEntity entity = new MusicEntity();
					i = 0;
					// Reads follow the select list order; lyric_url, the fifth column, is stored
					// through setContentImage.
					entity.setId(dbCursor.getInt(i++));
					entity.setTitle(dbCursor.getString(i++));
					entity.setTitleImage(dbCursor.getString(i++));
					entity.setUrl(dbCursor.getString(i++));
					entity.setContentImage(dbCursor.getString(i++));
					entity.setFavoriteStatu(dbCursor.getInt(i++));
					entity.setDownloadStatu(dbCursor.getInt(i++));
					entity.setTimeStamp(dbCursor.getInt(i++));
					resultList.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(dbCursor != null)
				dbCursor.close();
		}
		return resultList;
	}

	public boolean removePlayed(int musicId) {
		MusicEntity entity = mDbDao.queryForId(musicId);
		if(null!=entity){
			// With neither flag set the row is deleted; otherwise each positive flag becomes 2,
			// which drops the row from getPlayedList but keeps it for the download or favorite
			// lists.
			if(entity.getDownloadStatu() == 0
					&& entity.getFavoriteStatu() == 0){
				mDbDao.deleteById(musicId);
			}else{
				if(entity.getDownloadStatu() > 0)
					entity.setDownloadStatu(2);
				if(entity.getFavoriteStatu() > 0)
					entity.setFavoriteStatu(2);
				mDbDao.update(entity);
			}
		}else{
			return false;
		}
		
		return true;
	}
	
	public List<MusicEntity> getDownloadList(){
		
		List<MusicEntity> result = null;
		QueryBuilder<MusicEntity, Integer> queryBuilder = mDbDao.queryBuilder();
		try {
			queryBuilder.setWhere(queryBuilder.where()
					.gt("download_statu", 0));
			queryBuilder.orderBy("timestamp", false);
			result = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(result == null)
			result = new ArrayList<MusicEntity>();
		
		// Walks backwards so removing index i does not shift the entries still to be checked.
		for(int i = result.size()-1; i >= 0; i--){
			MusicEntity temp = result.get(i);
			if(new File(temp.getCacheMusicPath()).exists() == false){
				// A row whose cached file is gone is unmarked in the database as well as dropped
				// from the result.
				unMarkMusicDownloaded(temp.getId());
				result.remove(i);
			}
		}
		
		return result;
	}
	
	public boolean markMusicDownloaded(int musicId){
		UpdateBuilder<MusicEntity, Integer> updateBuilder = mDbDao.updateBuilder();
		try {
			updateBuilder.updateColumnValue("download_statu", 1)
				.where()
				.eq("id", musicId);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean unMarkMusicDownloaded(int musicId){
		MusicEntity entity = mDbDao.queryForId(musicId);
		if(entity != null){
			//查看是否已被删除
			if(entity.getDownloadStatu() > 1
					&& entity.getFavoriteStatu() == 0){
				mDbDao.deleteById(musicId);
				return true;
			}
			
			int statu = 0;
			if(entity.getDownloadStatu() == 2){
				// Download 2 with a nonzero favorite becomes -1, keeping the row hidden from
				// getPlayedList; any other state resets download to 0.
				statu = -1;
			}
			UpdateBuilder<MusicEntity, Integer> updateBuilder = mDbDao.updateBuilder();
			try {
				updateBuilder.updateColumnValue("download_statu", statu)
					.where()
					.eq("id", musicId);
				updateBuilder.update();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
	
	public boolean isMusicDownloaded(int musicId){
		MusicEntity entity = mDbDao.queryForId(musicId);
		if(entity != null){
			return entity.isDownload();
		}
		return false;
	}
	
	public boolean updateCacheTime(MusicEntity music){
		boolean isOk = false;
		MusicEntity cache = mDbDao.queryForId(music.getId());
		if(cache == null){
			music.setTimeStamp((int) (System.currentTimeMillis()/1000));
			mDbDao.create(music);
		}else{
			// An existing row is deleted and re-created, so the stored row takes every field from
			// music, flags included, not only the new timestamp; true is returned only in this
			// branch.
			mDbDao.deleteById(music.getId());
			music.setTimeStamp((int) (System.currentTimeMillis()/1000));
			mDbDao.create(music);
			isOk = true;
		}
		return isOk;
	}
	
	public boolean updateMusic(MusicEntity music){
		UpdateBuilder<MusicEntity, Integer> updateBuilder = mDbDao.updateBuilder();
		try {
			// Writes only the timestamp column, leaving both flags untouched.
			updateBuilder.updateColumnValue("timestamp", music.getTimeStamp())
				.where()
				.eq("id", music.getId());
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 更新收藏状态：收藏时，小于等于0的置为1；取消收藏时，2改为-1，1改为0
	 * @param isCollect
	 * @param musicId
	 * @return
	 */
	public boolean updateFavoriteStatu(boolean isCollect, int musicId){
		MusicEntity entity = mDbDao.queryForId(musicId);
		if(entity != null){
			if(isCollect){
				if(entity.getFavoriteStatu() < 0){
					entity.setFavoriteStatu(1);
				}else if (entity.getFavoriteStatu() == 0){
					entity.setFavoriteStatu(1);
				}
			}else {
				if(entity.getFavoriteStatu() == 2){
					entity.setFavoriteStatu(-1);
				}else if (entity.getFavoriteStatu() == 1){
					entity.setFavoriteStatu(0);
				}
			}
			
			// The row is written and true returned even when the flag did not change; e.g.
			// uncollecting a favorite of 2 gives -1, which keeps the row out of getPlayedList.
			mDbDao.update(entity);
		}else{
			return false;
		}
		
		return true;
	}
}
