/*
 * Base fragment with a frame of content, loading and empty-text views. onCreateView inflates only
 * the frame; the subclass later puts its own layout into the content container and switches
 * between loading and content. onDestroyView drops the root and content references, so the show
 * calls do nothing until the view is created again.
 */
package cn.com.tordavia.joyenglish.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;

/**
 * 带加载状态的Fragment基类。onCreateView 只创建框架，内容布局由子类在 onActivityCreated 中通过
 * {@link #setContentView(int)} 放入，之后用 {@link #showLoading()} / {@link #showContent()} 切换状态。
 */
public abstract class ProgressFragment extends BaseFragment {

	private View mRootView;
	private ViewGroup mContentContainer;
	private View mProgressContainer;
	private TextView mEmptyText;

	/**
	 * 子类的内容布局
	 */
	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.widget_progress_fragment, container, false);
		mContentContainer = (ViewGroup) mRootView.findViewById(R.id.progress_frag_content);
		mProgressContainer = mRootView.findViewById(R.id.progress_frag_loading);
		mEmptyText = (TextView) mRootView.findViewById(R.id.progress_frag_empty_text);
		return mRootView;
	}

	/**
	 * 设置内容布局，替换之前的内容
	 * 
	 * @param layoutResId
	 */
	public void setContentView(int layoutResId) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflating against the container without attaching gives the layout the container's
		// layout params before it is added.
		View contentView = inflater.inflate(layoutResId, mContentContainer, false);
		// Clearing first means a second call replaces the earlier layout instead of stacking a
		// second one.
		mContentContainer.removeAllViews();
		mContentContainer.addView(contentView);
		mContentView = contentView;
	}

	/**
	 * @return 子类的内容布局，未设置时为null
	 */
	public View getContentView() {
		return mContentView;
	}

	/**
	 * 内容不显示时（加载中）的提示文字
	 * 
	 * @param resId
	 */
	public void setEmptyText(int resId) {
		// mEmptyText exists only after onCreateView, so this must not be called before it.
		mEmptyText.setText(resId);
	}

	/**
	 * 显示加载中，隐藏内容
	 */
	public void showLoading() {
		if (mRootView == null) {
			return;
		}
		// Only the content and progress views are switched; the empty text keeps whatever
		// visibility it already has.
		mContentContainer.setVisibility(View.GONE);
		mProgressContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示内容
	 */
	public void showContent() {
		if (mRootView == null) {
			return;
		}
		mProgressContainer.setVisibility(View.GONE);
		mContentContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With mRootView null, showLoading and showContent from late callbacks return without
		// touching the released views.
		mRootView = null;
		mContentView = null;
	}
}
