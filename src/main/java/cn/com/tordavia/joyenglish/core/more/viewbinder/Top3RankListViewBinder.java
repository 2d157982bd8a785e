/*
 * Fills the top-three block of a ranking list: each of three podium slots gets a background chosen
 * from the ranking params and the current date, plus the ranked user's avatar, name, score and
 * class, and a click that opens that user's business card. renderEntity drives the flow. It takes
 * positions 1 to 3 from the wrapped container, calls setRankImage once for all three backgrounds,
 * then calls renderView for each slot. The params given to the constructor decide which score
 * field and colour every slot shows.
 */
package cn.com.tordavia.joyenglish.core.more.viewbinder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.course.MultiEntityContainer;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.more.PointRankEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.more.UserBusinessCardActivity;
import cn.com.tordavia.joyenglish.utils.RankListParams;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Calendar;

public class Top3RankListViewBinder extends EntityViewBinder implements
		View.OnClickListener {
	private BaseActivity context;
	private RankListParams params;

	public Top3RankListViewBinder(BaseActivity context, RankListParams params) {
		this.context = context;
		this.params = params;
	}

	private void setRankImage(View topView, View secondView, View thirdView) {
		// Only type 3 with a matching time type and date swaps in medals or cups. For example,
		// type 3 with timeType 1 on a Monday (Calendar.DAY_OF_WEEK is 2 for Monday) gives gold,
		// silver and bronze medals. Every other case falls through to the plain rank_top,
		// rank_second and rank_third backgrounds at the end.
		if (params.getType() == 3) {
			if (params.getTimeType() == 1) {// 本周积分 周一展示
				if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 2) {
					topView.setBackground(context.getResources().getDrawable(
							R.drawable.ranklist_goldmedal));
					secondView.setBackground(context.getResources()
							.getDrawable(R.drawable.ranklist_silvermedal));
					thirdView.setBackground(context.getResources().getDrawable(
							R.drawable.ranklist_bronzemedal));
					return;
				}
			} else if (params.getTimeType() == 2) {// 本月积分 1号 做处理
				// Calendar.DATE is the day of the month, so the cups appear only on the 1st.
				if (Calendar.getInstance().get(Calendar.DATE) == 1) {
					topView.setBackground(context.getResources().getDrawable(
							R.drawable.ranklist_goldcup));
					secondView.setBackground(context.getResources().getDrawable(
							R.drawable.ranklist_silvercup));
					thirdView.setBackground(context.getResources().getDrawable(
							R.drawable.ranklist_bronzecup));
					return;
				}
			}
		}
		topView.setBackground(context.getResources().getDrawable(
				R.drawable.rank_top));
		secondView.setBackground(context.getResources().getDrawable(
				R.drawable.rank_second));
		thirdView.setBackground(context.getResources().getDrawable(
				R.drawable.rank_third));
	}

	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {
		@SuppressWarnings("unchecked")
		MultiEntityContainer<PointRankEntity> container = (MultiEntityContainer<PointRankEntity>) wrapEntity
				.getData();

		View topView = v.findViewById(R.id.layout_ranklist_top3_top);
		View secondView = v.findViewById(R.id.layout_ranklist_top3_second);
		View thirdView = v.findViewById(R.id.layout_ranklist_top3_third);
		setRankImage(topView, secondView, thirdView);
		// Click targets use the same positions 1 to 3 as the rendered slots, with this binder as
		// listener so onClick can open the card page.
		viewOnClickListener(v.findViewById(R.id.layout_rank_list_top),
				container.get(1), this);
		viewOnClickListener(v.findViewById(R.id.layout_rank_list_second),
				container.get(2), this);
		viewOnClickListener(v.findViewById(R.id.layout_rank_list_third),
				container.get(3), this);

		renderView(v.findViewById(R.id.include_ranklist_top3_top), topView,
				container.get(1));
		renderView(v.findViewById(R.id.include_ranklist_top3_second),
				secondView, container.get(2));
		renderView(v.findViewById(R.id.include_ranklist_top3_third), thirdView,
				container.get(3));

	}

	private void renderView(View v, View rankView, PointRankEntity entity) {
		// A null entry at this position hides the whole slot, so a list with fewer than three
		// ranked users shows fewer podium places.
		if (entity != null) {

			AppContext.getInstance().getLoginUserEntity();
			displayUriImage((ImageView) v
					.findViewById(R.id.img_ranklist_top3_avatar),
					entity.getAvatar());

			textValue((TextView) v.findViewById(R.id.text_ranklist_top3_name),
					entity.getName());

			TextView pointText = (TextView) v
					.findViewById(R.id.text_ranklist_top3_point);
			ImageView pointImg = (ImageView) v
					.findViewById(R.id.img_ranklist_top3_point);

			// The score shown depends on the params type: 3 shows points in blue, 1 shows money in
			// green, and 2 shows school money in orange. Any other type leaves the icon and text
			// unchanged.
			if (params.getType() == 3) {
				pointImg.setImageResource(R.drawable.ranklist_fen);
				pointText.setTextColor(context.getResources().getColor(
						R.color.blue));
				pointText.setText(entity.getPoints() + "");
			} else {
				if (params.getType() == 1) {// 斗豆

					pointImg.setImageResource(R.drawable.ranklist_dou);
					pointText.setTextColor(context.getResources().getColor(
							R.color.green));
					pointText.setText(entity.getMoney() + "");
				} else if (params.getType() == 2) {
					pointImg.setImageResource(R.drawable.ranklist_bi);
					pointText.setText(entity.getSchoolMoney() + "");
					pointText.setTextColor(context.getResources().getColor(
							R.color.orange));
				}
			}

			TextView classNameText = (TextView) v
					.findViewById(R.id.text_ranklist_top3_classname);

			// When the params carry no class name, each slot shows its own user's class. Otherwise
			// every slot shows the params grade followed by the class: grade "G3" and class "C2"
			// give "G3C2", and an empty grade is replaced by "".
			if (TextUtils.isEmpty(params.getClassName())) {
				textValue(classNameText, entity.getClassName());
			} else {
				textValue(classNameText, ((TextUtils
						.isEmpty(params.getGradeName())) ? "" : params
						.getGradeName()) + params.getClassName());
			}
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}

	}

	/**
	 * The passed arguments are ignored: there is no loading image, and the default face drawable
	 * is used for both an empty URI and a failed load.
	 */
	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
			Integer emptyUri, Integer onFail) {
		return super.getDisplayImageOptions(null, R.drawable.widget_dface,
				R.drawable.widget_dface);
	}

	private void gotoUserCardPage(PointRankEntity entity) {

		// A null entity does nothing; otherwise the entity id goes into the wxId extra for the
		// card page.
		if (entity != null) {
			Intent intent = new Intent(context, UserBusinessCardActivity.class);
			intent.putExtra("wxId", entity.getId());
			context.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag holds the ranked entity and a view without one is ignored. All
		// three slots open the same card page.
		PointRankEntity entity = (PointRankEntity) v.getTag();

		if (entity != null) {

			if (v.getId() == R.id.layout_rank_list_top) {
				gotoUserCardPage(entity);

			} else if (v.getId() == R.id.layout_rank_list_second) {

				gotoUserCardPage(entity);

			} else if (v.getId() == R.id.layout_rank_list_third) {

				gotoUserCardPage(entity);
			}
		}
	}

}
