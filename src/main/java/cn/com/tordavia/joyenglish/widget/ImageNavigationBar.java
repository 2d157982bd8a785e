/*
 * Shows images from a list of URLs in a ViewPager, with a row of dots below that marks the current
 * one. init inflates the layout, attaches DefaultAdapter and makes this view the pager's page
 * listener; that listener redraws the dots and passes every callback on to an optional outer
 * listener. setDefaultAdapterData swaps in new URLs, rebuilds the dots and goes back to page 0. An
 * optional Timer posts AutoChangeAdvEvent on the default EventBus at a fixed period, and
 * autoChangeCurrentAdv moves one page forward, wrapping to the start.
 */
package cn.com.tordavia.joyenglish.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.event.AutoChangeAdvEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.utils.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImageNavigationBar extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private DefaultAdapter mImageAdapter;
    private LinearLayout mPoints;

    private Drawable mSelectDrawable;
    private Drawable mUnselectDrawable;
    private Context mContext;
    private OnPageClickListener onPageClickListener;
    /**
     * Non-null only while auto scrolling is scheduled; setAutoScrollPeriod and cancelAutoScoll
     * treat it as the on/off flag.
     */
    private Timer autoScrollTimer = null;

    private ViewPager.OnPageChangeListener mOuterPageChangeListener;
    private ViewPager.OnPageChangeListener mDefaultPageChangeListener;

    public ImageNavigationBar(Context context) {
        super(context);
        init(context);
    }

    public ImageNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        this.mContext = context;
        // Inflated with no parent and added as the single child at the end of init; both dot
        // drawables are loaded once and shared by all dots.
        View child = LayoutInflater.from(context).inflate(R.layout.lib_layout_image_navigation_bar,
                null);
        mViewPager = (ViewPager) child.findViewById(R.id.lib_img_navigation_bar_viewpager);
        mDefaultPageChangeListener = this;
        // The pager reports to this view itself, so the dots keep updating after
        // setOnPageChangeListener stores an outer listener.
        mViewPager.setOnPageChangeListener(this);
        mImageAdapter = new DefaultAdapter();
        mViewPager.setAdapter(mImageAdapter);
        mPoints = (LinearLayout) child.findViewById(R.id.lib_img_navigation_bar_points);
        mSelectDrawable = mContext.getResources().getDrawable(
                R.drawable.lib_image_navigation_point_select);
        mUnselectDrawable = mContext.getResources().getDrawable(
                R.drawable.lib_image_navigation_point_unselect);
        addView(child);
    }

    private void setInitCurrentItem() {
        mViewPager.setCurrentItem(0, false);
    }

    public void autoChangeCurrentAdv() {
        // With 3 URLs getCount is 153, so from page 152 the next index 153 is out of range and the
        // pager jumps back to page 0 without animation; otherwise it animates one page forward.
        int pos = mViewPager.getCurrentItem() + 1;
        if (pos >= mImageAdapter.getCount()) {
            setInitCurrentItem();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Only the first call schedules; later calls are ignored until cancelAutoScoll, so changing
     * the period needs a cancel first. The first event fires one period after the call, and a
     * value of 0 or less makes scheduleAtFixedRate throw IllegalArgumentException.
     */
    public void setAutoScrollPeriod(int second) {
        if (autoScrollTimer == null) {
            autoScrollTimer = new Timer();
            autoScrollTimer.scheduleAtFixedRate(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        // TimerTask runs on the Timer's own thread, so the
                                                        // task only posts an event and does not touch the
                                                        // pager.
                                                        EventBus.getDefault().post(
                                                                new AutoChangeAdvEvent());
                                                    }
                                                }, second * 1000, second * 1000
            );
        }
    }

    public void cancelAutoScoll() {
        if (autoScrollTimer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is cleared and the next
            // setAutoScrollPeriod creates a new one.
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public ViewPager.OnPageChangeListener getDefaultPageChangeListener() {
        return mDefaultPageChangeListener;
    }

    public void setViewPagerPadding(int dpValue) {
        int pxValue = UiUtils.dip2px(mContext, dpValue);
        mViewPager.setPadding(pxValue, pxValue, pxValue, pxValue);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.mOuterPageChangeListener = pageChangeListener;
    }

    public PagerAdapter getAdapter() {
        return mImageAdapter;
    }

    public void setDefaultAdapterData(ArrayList<String> adverUrls) {
        mImageAdapter.setAdverUrls(adverUrls);
        // Runs even when the adapter ignored a null or empty list, so the pager still resets to
        // page 0.
        setInitCurrentItem();
    }

    private void initNavigationBarPoints() {
        if (mViewPager.getAdapter() != null) {
            mPoints.removeAllViews();

            // One dot per URL, not per adapter page: each is an 8dp square with 3dp side margins
            // and a 10dp bottom margin, and gets its drawable in changePoints.
            int count = mImageAdapter.mAdverUrls.size();
            for (int i = 0; i < count; i++) {
                View point = new View(mContext);
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(UiUtils.dip2px(mContext, 8),
                        UiUtils.dip2px(mContext, 8));
                llParams.bottomMargin = UiUtils.dip2px(mContext, 10);
                llParams.leftMargin = UiUtils.dip2px(mContext, 3);
                llParams.rightMargin = UiUtils.dip2px(mContext, 3);
                point.setLayoutParams(llParams);
                mPoints.addView(point);
            }
            // With a single URL there is nothing to page between, so the dot row is hidden.
            mPoints.setVisibility(1 == count ? View.GONE : View.VISIBLE);
            changePoints(0);
        }

    }

    private void changePoints(int selectIndex) {
        // Maps a pager position to its URL index, e.g. page 100 with 3 URLs selects dot 1; the
        // bounds check skips the update when there are fewer dots than that index.
        int i = selectIndex % mImageAdapter.mAdverUrls.size();
        int count = mPoints.getChildCount();
        if (i <= count - 1) {
            for (int index = 0; index < count; index++) {
                mPoints.getChildAt(index).setBackgroundDrawable(
                        index == i ? mSelectDrawable : mUnselectDrawable);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOuterPageChangeListener != null) {
            mOuterPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOuterPageChangeListener != null) {
            mOuterPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position1) {
        if (mOuterPageChangeListener != null) {
            mOuterPageChangeListener.onPageSelected(position1);
        }
        changePoints(position1);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.onPageClickListener = listener;
    }

    public interface OnPageClickListener {
        void onPageClicked(int page, ImageView img);
    }

    private View.OnClickListener mLocalPageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v instanceof ImageView && onPageClickListener != null) {
                // The tag set in instantiateItem is the URL index, so the listener receives 0 to
                // size - 1 rather than the raw pager position.
                onPageClickListener.onPageClicked((Integer) v.getTag(), (ImageView) v);
            }
        }
    };

    class DefaultAdapter extends PagerAdapter {

        private SparseArray<ImageView> mIntroImgs = new SparseArray<ImageView>();
        private ArrayList<String> mAdverUrls = new ArrayList<String>();

        public DefaultAdapter() {
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            return v == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-create every page, so new URLs
            // show at once.
            return POSITION_NONE;
        }

        // With more than one image the list is repeated so the pager can keep scrolling forward
        @Override
        public int getCount() {
            // With n > 1 URLs the count is n * 25 * 2 + n = n * 51, so 3 URLs give 153 pages; with
            // 0 or 1 URL it is just the list size, so a single image does not scroll.
            return mAdverUrls.size() > 1 ? mAdverUrls.size() * 25 * 2 + mAdverUrls.size()
                    : mAdverUrls.size();
        }

        public void setAdverUrls(ArrayList<String> adverUrls) {
            // A null or empty list is ignored and the old URLs stay; otherwise the cached
            // ImageViews are thrown away before the pager rebuilds its pages.
            if (adverUrls != null && !adverUrls.isEmpty()) {
                mAdverUrls.clear();
                mAdverUrls.addAll(adverUrls);
                mIntroImgs.clear();
                notifyDataSetChanged();
                initNavigationBarPoints();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // ImageViews are cached by pager position and outlive destroyItem, so a page that
            // scrolls back into view reuses its view without loading the image again.
            ImageView img = mIntroImgs.get(position);
            if (img == null) {

                img = new ImageView(getContext());
                img.setTag(position % mAdverUrls.size());
                img.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setOnClickListener(mLocalPageClickListener);
                ImageLoaderHelper.displayImage(img,mAdverUrls.get(position % mAdverUrls.size()));
                mIntroImgs.put(position, img);
            }
            collection.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Only detaches the view; mIntroImgs keeps it until setAdverUrls clears the cache.
            view.removeView((View) object);
        }
    }
}
