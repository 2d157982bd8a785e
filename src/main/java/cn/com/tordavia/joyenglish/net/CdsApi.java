/*
 * Wraps the song and CD requests. Each method builds a token-bearing parameter map and passes it
 * with an action path to a BaseApi helper. List calls parse MusicEntity items through
 * requestApiList, while updates go through get and return a DefaultApiEntity. Paging offsets are
 * computed here from a page number rather than taken from the caller.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.entity.net.MusicEntity;

import java.util.HashMap;

/**
 * 歌曲API详细请求方法接口
 */
public class CdsApi extends BaseApi {


	/**
	 * 获取分配的CD列表
	 * @param context
	 * @return
	 */
	public ApiListEntity<MusicEntity> getUserCds(Context context) throws AppException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", AppContext.getInstance().getLoginToken());

		return requestApiList(context, "music/findCDsByUser.action", MusicEntity.class, params);
	}


	/**
	 * 更新音乐播放次数，失败时忽略
	 */
	public void updateMusicListenCount(Context context, int musicid) {
		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("id", musicid);
		
		// AppException is caught and dropped, so a failed count update never reaches the caller,
		// and the method returns nothing either way.
		try {
			super.get(context, DefaultApiEntity.class, "music/updateMusisListenCount.action", pars, null);
		} catch (AppException e) {
		}
	}

	/**
	 * 获取系统推荐的CD列表
	 * @param context
	 * @return
	 * @throws AppException
     */
	public ApiListEntity<MusicEntity> getRecommendCds(Context context,int pageNo) throws AppException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", AppContext.getInstance().getLoginToken());
		// Offset is the page number times 20, with a fixed length of 20: pageNo 0 covers items
		// 0-19, and pageNo 2 starts at offset 40.
		params.put("from",String.valueOf(pageNo * 20));
		params.put("length", String.valueOf(20));

		return requestApiList(context, "music/findSysMusic.action", MusicEntity.class, params);
	}

	/**
	 * 获取CD下的所有歌曲
	 * @param context
	 * @param cdid
	 * @return
     */
	public ApiListEntity<MusicEntity> getCDMusics(Context context,String cdid,int pageNo) throws AppException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", AppContext.getInstance().getLoginToken());
		params.put("channelId", cdid);
		params.put("from",String.valueOf(pageNo * 20));
		// Offset still steps by 20 per page while length is 40, so pageNo 1 asks for 40 items from
		// offset 20.
		params.put("length", String.valueOf(40));
		return requestApiList(context, "music/findMusicsByCDAndUser.action", MusicEntity.class, params);
	}


	/**
	 * 获取用户喜欢的歌曲列表
	 * @param context
	 * @return
	 * @throws AppException
     */
	public ApiListEntity<MusicEntity> getUserFavorateCds(Context context) throws AppException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", AppContext.getInstance().getLoginToken());

		return requestApiList(context, "music/findUserFavorate.action", MusicEntity.class, params);
	}

	public DefaultApiEntity addMusicFavorate(Context context,int musicid) throws AppException{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", AppContext.getInstance().getLoginToken());
		// This typed map only holds Strings, so the id is converted here; the raw map in
		// updateMusicListenCount stores the int as is.
		params.put("musicId", String.valueOf(musicid));
		return get(context, DefaultApiEntity.class, "music/addUserFavorate.action", params, null);
	}

	public DefaultApiEntity delMusicFavorate(Context context,int musicid) throws AppException{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", AppContext.getInstance().getLoginToken());
		params.put("musicId",String.valueOf(musicid));
		// Same shape as addMusicFavorate; only the action path differs.
		return get(context, DefaultApiEntity.class, "music/removeUserFavorate.action", params, null);
	}


	
}
