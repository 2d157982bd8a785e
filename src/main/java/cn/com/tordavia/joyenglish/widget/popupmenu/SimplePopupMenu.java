/*
 * Wraps a platform PopupMenu created through newInstance. Items come from inflate or getMenu, and
 * clicks go to this class's own listener interface.
 */
package cn.com.tordavia.joyenglish.widget.popupmenu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * 锚定在某个view（通常是标题栏的按钮）下方的弹出菜单。菜单项来自 menu 资源
 * ({@link #inflate(int)}) 或代码添加 ({@link #getMenu()})，点击时回调 {@link OnMenuItemClickListener}。
 */
public class SimplePopupMenu {

	private final PopupMenu mPopupMenu;
	private OnMenuItemClickListener mListener;

	private SimplePopupMenu(Context context, View anchor) {
		mPopupMenu = new PopupMenu(context, anchor);
		mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Without a listener, a click reports not handled.
				return mListener != null && mListener.onMenuItemClick(item);
			}
		});
	}

	/**
	 * @param context
	 * @param anchor
	 *            菜单显示在该view下方
	 */
	public static SimplePopupMenu newInstance(Context context, View anchor) {
		return new SimplePopupMenu(context, anchor);
	}

	/**
	 * 菜单，可用 add(groupId, itemId, order, title) 添加菜单项
	 */
	public Menu getMenu() {
		return mPopupMenu.getMenu();
	}

	/**
	 * 加载 menu 资源中的菜单项
	 */
	public void inflate(int menuRes) {
		// Items are appended to the same Menu that getMenu returns, so inflated and added items
		// combine.
		mPopupMenu.getMenuInflater().inflate(menuRes, mPopupMenu.getMenu());
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	public void show() {
		mPopupMenu.show();
	}

	/**
	 * 菜单项点击回调
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}
}
