/*
 * Fills one list row from its card entity and decides what a tap does based on the row's flags. In
 * edit mode, taps toggle the row's check flag and send message 10103 to the fragment's handler.
 * Otherwise taps open MyCDDetaileActivity for that card.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CDItemEntity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 我的留声卡列表ViewBinder
 * 
 */
public class MyCardListViewBinder extends EntityViewBinder implements
		View.OnClickListener {
	private BaseActivity context;

	/**
	 * The handler is captured by the anonymous listener, so it must be effectively final.
	 */
	public MyCardListViewBinder(BaseActivity context, Handler handler) {
		this.context = context;
		// 单选效果
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CDItemEntity entity = (CDItemEntity) v.getTag();
				// Null is treated as unchecked, so the first tap sets true and a checked row flips
				// to false.
				entity.setCheckFlag(entity.isCheckFlag() == null || !entity
						.isCheckFlag() ? true : false);
				// Has the fragment recount the checked rows and redraw the list.
				handler.sendEmptyMessage(10103);

			}
		};
		// 点击跳转留声卡详情
		clickListener2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CDItemEntity entity = (CDItemEntity) v.getTag();
				// Passes the card's id and name as the "id" and "title" extras.
				Intent intent = new Intent(context, MyCDDetaileActivity.class);
				intent.putExtra("id", entity.getId());
				intent.putExtra("title", entity.getName());
				context.startActivity(intent);
			}
		};

	}

	/**
	 * wrapEntity 中属性为CDItemEntity的值进行渲染
	 */
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {

		CDItemEntity entity = (CDItemEntity) wrapEntity.getData();
		// 点击上半部分事件
		View ll_top = v.findViewById(R.id.ll_top);
		// The top area gets this binder's own onClick, whose body is empty, so taps there have no
		// effect in either mode.
		viewOnClickListener(ll_top, entity, this);

		// 创建时间
		TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
		// 留声卡名称
		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		// cd选择框
		CheckBox cbDelete = (CheckBox) v.findViewById(R.id.ck_check);
		// 中间部分
		View ll_middle = v.findViewById(R.id.ll_middle);

		ImageView iv_cd = (ImageView) v.findViewById(R.id.iv_cd);

		// 赋值
		tv_name.setText(entity.getName());
		tv_time.setText(entity.getCreateTimeDesc());

		// 判断是否需要显示多选框,绑定事件
		if (entity.isVisibleFlag() != null && entity.isVisibleFlag()) {
			cbDelete.setVisibility(View.VISIBLE);
			viewOnClickListener(ll_middle, entity, clickListener);
			viewOnClickListener(iv_cd, entity, clickListener);
			viewOnClickListener(cbDelete, entity, clickListener);
		} else {
			cbDelete.setVisibility(View.GONE);
			viewOnClickListener(ll_middle, entity, clickListener2);
			viewOnClickListener(iv_cd, entity, clickListener2);
			viewOnClickListener(cbDelete, entity, clickListener2);
		}

		// The checkbox is set on both branches so it never keeps a state from an earlier bind.
		if (entity.isCheckFlag() != null && entity.isCheckFlag()) {
			cbDelete.setChecked(true);
		} else {
			cbDelete.setChecked(false);
		}

	}

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
			Integer emptyUri, Integer onFail) {
		// The arguments are ignored. There is no loading image, and widget_dface is shown for an
		// empty URI and on failure.
		return super.getDisplayImageOptions(null, R.drawable.widget_dface,
				R.drawable.widget_dface);
	}

	@Override
	public void onClick(View v) {

	}

	// 点击事件
	private View.OnClickListener clickListener;

	// 点击事件2
	private View.OnClickListener clickListener2;

}
