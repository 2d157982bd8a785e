package cn.com.tordavia.joyenglish.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 带标题栏和加载/空数据/内容三种状态的页面基类。
 * setContentView 把子类的布局放进带默认标题栏（返回、标题、右侧按钮）的框架中，
 * 之后依次调用 getMenuTitleResId、initContentView 和 renderPage。
 */
public abstract class ProgressActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 默认标题栏，needDefaultMenu() 返回 false 时隐藏
	 */
	protected View defPageTitle;

	/**
	 * 标题文字
	 */
	protected TextView menuTitle;

	/**
	 * 标题栏右侧的功能按钮，默认隐藏，点击时调用 {@link #doUsefulTextJob()}
	 */
	protected TextView usefulText;

	private View mBackView;

	/**
	 * 子类布局的根view
	 */
	private View mContentView;
	private View mLoadingView;
	private TextView mEmptyView;

	/**
	 * True while the empty state is shown, until showContent or showLoading replaces it.
	 */
	private boolean mEmptyShown = false;

	/**
	 * Set once onCreate has returned. A layout set during onCreate renders its page in onPostCreate,
	 * after the subclass has read its extras (several read them after setContentView).
	 */
	private boolean mCreated = false;
	private boolean mRenderPending = false;

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View root = inflater.inflate(R.layout.widget_progress_page, null);

		defPageTitle = root.findViewById(R.id.progress_page_title);
		mBackView = root.findViewById(R.id.activity_header_back);
		menuTitle = (TextView) root.findViewById(R.id.progress_page_menu_title);
		usefulText = (TextView) root.findViewById(R.id.useful_text);
		mLoadingView = root.findViewById(R.id.progress_page_loading);
		mEmptyView = (TextView) root.findViewById(R.id.progress_page_empty);

		// The page layout goes first in the frame, so the loading and empty views lie above it.
		ViewGroup container = (ViewGroup) root.findViewById(R.id.progress_page_container);
		mContentView = inflater.inflate(layoutResID, container, false);
		container.addView(mContentView, 0);

		mBackView.setOnClickListener(this);
		usefulText.setOnClickListener(this);
		if (!needDefaultMenu()) {
			defPageTitle.setVisibility(View.GONE);
		}

		super.setContentView(root);

		// 0 means the page has no title of its own.
		int titleResId = getMenuTitleResId();
		if (titleResId != 0) {
			menuTitle.setText(titleResId);
		}

		initContentView(mContentView);
		if (mCreated) {
			renderPage();
		} else {
			mRenderPending = true;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mCreated = true;
		if (mRenderPending) {
			mRenderPending = false;
			renderPage();
		}
	}

	/**
	 * 是否需要默认的标题栏
	 */
	protected boolean needDefaultMenu() {
		return true;
	}

	/**
	 * 标题的字符串资源，0 表示不设置
	 */
	protected abstract int getMenuTitleResId();

	/**
	 * 初始化内容布局中的view
	 * 
	 * @param contentView
	 *            子类布局的根view
	 */
	protected abstract void initContentView(View contentView);

	/**
	 * 在 initContentView 之后调用，用于加载数据并显示页面
	 */
	protected void renderPage() {
	}

	/**
	 * 标题栏右侧按钮的点击事件
	 */
	protected void doUsefulTextJob() {
	}

	public void setMenuTitle(String title) {
		if (menuTitle != null) {
			menuTitle.setText(title);
		}
	}

	public void setMenuTitle(int resId) {
		if (menuTitle != null) {
			menuTitle.setText(resId);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackView) {
			finish();
		} else if (v == usefulText) {
			doUsefulTextJob();
		}
	}

	/**
	 * 显示加载中
	 */
	public void showLoading() {
		if (mContentView == null) {
			return;
		}
		mEmptyShown = false;
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示内容
	 */
	public void showContent() {
		if (mContentView == null) {
			return;
		}
		mEmptyShown = false;
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示默认的无数据提示
	 */
	public void showEmpty() {
		showEmpty(getString(R.string.progress_page_empty));
	}

	public void showEmpty(int resId) {
		showEmpty(getString(resId));
	}

	public void showEmpty(String msg) {
		if (mContentView == null) {
			return;
		}
		mEmptyShown = true;
		mEmptyView.setText(msg);
		mLoadingView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * 当前是否显示无数据提示
	 */
	protected boolean isEmptyShown() {
		return mEmptyShown;
	}
}
