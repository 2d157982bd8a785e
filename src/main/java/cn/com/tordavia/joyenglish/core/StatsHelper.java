/*
 * Helpers for ranking screens. One sends teachers to a part's statistics screen, passing the
 * part's unit id, index, type and name as extras. The other reworks a points leaderboard in place
 * when the logged-in user's current points differ from its stored points, re-placing the user's
 * row and renumbering the rows.
 */
package cn.com.tordavia.joyenglish.core;

import android.content.Intent;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.common.more.MyPointRankEntity;
import cn.com.tordavia.joyenglish.entity.common.more.PointRankEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherPartStatsActivity;

import java.util.List;

public abstract class StatsHelper
{
	/**
	 * 点击之后，跳转到布置部分的统计数据界面
	 */
	public static final void click2PartStats(BaseActivity context, PartyEntity party)
	{
		UserEntity user = AppContext.getInstance().getLoginUserEntity();
		// Only teachers navigate; for any other user the call does nothing.
		if (user.isTeacher())
		{
			Intent intent = new Intent(context, TeacherPartStatsActivity.class);
			intent.putExtra("unitId", party.getUnitId());
			intent.putExtra("partIndex", party.getIndex());
			intent.putExtra("partType", party.getType());
			intent.putExtra("title", party.getName());
			context.startActivity(intent);
		}
	}
	
	/**
	 * 排行榜排序
	 */
	public static final List pointRankSort(MyPointRankEntity entity)
	{
		List<PointRankEntity> dataList=null;
		if (entity.getCurrentPoints() != entity.getPoints()) {
			UserEntity logUser = AppContext.getInstance().getLoginUserEntity();
			PointRankEntity oldEntity = null;
			int index = 0;
			int tailIndex = 0;
			boolean isRemove = false;

			dataList = entity.getRankList();
			for (PointRankEntity temEntity : dataList) {
				// tailIndex keeps the user's position so the old row can be taken out before it is
				// placed again.
				if (temEntity.getId() == logUser.getWxId()) {
					oldEntity = temEntity;
					tailIndex = index++;
					break;
				}
				index++;
			}
			if (oldEntity != null) {
				isRemove = true;
				dataList.remove(tailIndex);
			} else {
				// A user who is not on the board gets a row built from the login profile, so it
				// can be inserted if the new points earn a place.
				oldEntity = new PointRankEntity();
				oldEntity.setAvatar(logUser.getCurAvatar());
				oldEntity.setId(logUser.getWxId());
				oldEntity.setName(logUser.getChinaName());
				oldEntity.setSchoolName(logUser.getSchoolName());
				oldEntity.setGradeName(logUser.getGradeName());
				oldEntity.setClassName(logUser.getClassName());
			}

			oldEntity.setPoints(entity.getCurrentPoints());
			index = 0;
			for (PointRankEntity temEntity : dataList) {
				// The first row with fewer points is where the user now stands, so ties stay
				// below. The offset is old rank minus new: rank 12 reaching a row ranked 5 gives
				// offset 7 and rank 5.
				if (temEntity.getPoints() < oldEntity.getPoints()) {
					oldEntity.setRank(temEntity.getRank());
					entity.setRankOffset(entity.getRank()
							- Integer.valueOf(temEntity.getRank()));
					entity.setRank(Integer.valueOf(temEntity.getRank()));
					break;
				}
				index++;
			}
			// Example: points 100, 80, 60 and an unlisted user now on 90 give index 1. The user's
			// row is inserted there and the last row is dropped to keep the length. A listed user
			// who beats no one goes back at the end; an unlisted one stays off.
			if (index < dataList.size()) {
				dataList.add(index, oldEntity);
				if (!isRemove) {
					dataList.remove(dataList.size() - 1);
				}
			} else if (isRemove) {
				dataList.add(oldEntity);
			}
			if (!dataList.isEmpty()) {
				// Rows after the first are renumbered from its rank, so that example list reads 1,
				// 2, 3.
				int start = Integer.valueOf(dataList.get(0).getRank());
				for (int i = 1; i < dataList.size(); i++) {
					PointRankEntity entity2 = dataList.get(i);
					start++;
					entity2.setRank(start);
				}
			}
		}
		else
		{
			dataList = entity.getRankList();
		}
		return dataList;
	}
}
