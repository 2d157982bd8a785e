/*
 * Wraps the Universal Image Loader singleton for the app. initialize must run before any display
 * or load call: it builds the default and large-image display options, then sets up the loader
 * with a disk cache under AppConfig.PATH_IMAGE_CACHE and a thread pool. The displayImage overloads
 * all pass through to one library call, filling in the default options and null listeners.
 * dispayImageWrapHeight loads an image twice, the second time at a size matched to the view width.
 * The remaining helpers build scheme-prefixed URIs for drawables, assets and files.
 */
package cn.com.tordavia.joyenglish.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.com.tordavia.joyenglish.AppConfig;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;

public final class ImageLoaderHelper {

	/**
	 * Null until initialize runs. It is used by the displayImage overloads that take no options
	 * argument, and is also set as the loader's default options.
	 */
	public static DisplayImageOptions mDefaultOptions;
	/**
	 * Options for large images: they are kept out of the memory cache but cached on disk, and
	 * decoded at full ARGB_8888 quality. Null until initialize runs.
	 */
	public static DisplayImageOptions mBigImageOptions;

	/**
	 * The 0 resource IDs for the loading, empty and failed states mean no placeholder image is
	 * shown. On devices flagged by AppConfig.isBigARM, bitmaps use 4 bytes per pixel with
	 * power-of-two subsampling; on other devices they use 2 bytes per pixel with integer
	 * subsampling.
	 */
	public static void initialize(Context context) {
		//设置图片下载的缺省选项
		mDefaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				/**
				 * RGBA_8888（大屏机器 4个字节32bit） and RGB_565（2个字节16bit）
				 */
				.bitmapConfig(AppConfig.isBigARM ? Bitmap.Config.ARGB_8888 :Bitmap.Config.RGB_565)
                .imageScaleType(AppConfig.isBigARM ? ImageScaleType.IN_SAMPLE_POWER_OF_2 :ImageScaleType.IN_SAMPLE_INT)
				.build();

		// The thread pool is twice the CPU count, for example 8 threads on a 4-core device. The
		// disk cache has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(Runtime.getRuntime().availableProcessors() * 2).diskCache(new UnlimitedDiscCache(new File(AppConfig.PATH_IMAGE_CACHE)))
				.defaultDisplayImageOptions(mDefaultOptions).build();
		// init configures the process-wide singleton, so every later ImageLoader.getInstance()
		// call uses this configuration.
		ImageLoader.getInstance().init(config);

		/**
		 * 大图的显示配置
		 */
		mBigImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(0)
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	/**
	 * Uses mDefaultOptions, so bitmap quality follows the device-dependent settings chosen in
	 * initialize.
	 */
	public static void displayImage(ImageView imageView, String imageUri) {
		displayImage(imageView, imageUri, mDefaultOptions);
	}
	
	public static void displayImage(ImageView imageView, String imageUri, DisplayImageOptions options) {
		displayImage(imageView, imageUri, options, null);
	}

	public static void displayImage(ImageView imageView, String imageUri, ImageLoadingListener listener) {
		displayImage(imageView, imageUri, mDefaultOptions, listener);
	}

	public static void displayImage(ImageView imageView, String imageUri, DisplayImageOptions options, ImageLoadingListener listener) {
		displayImage(imageView, imageUri, options, listener, null);
	}

	/**
	 * Every overload ends here. Note that the library takes the URI first and the view second.
	 */
	public static void displayImage(ImageView imageView, String imageUri, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		ImageLoader.getInstance().displayImage(imageUri, imageView, options, listener, progressListener);
	}

	/**
	 * 加载图片时，宽度不变，高度包裹图片自身。
	 * @param imageView 用来显示图片的控件
	 * @param iamgeUrl  要加载的图片
	 */
	public static void dispayImageWrapHeight(final ImageView imageView, final String iamgeUrl) {
		// The listener is stateful: the first completion only measures the decoded bitmap, and the
		// second completion shows the resized one.
		ImageLoader.getInstance().loadImage(iamgeUrl, new ImageLoadingListener() {

			// Tells the first, measuring load apart from the second, display load, because the
			// same listener instance receives both.
			boolean isLoaded = false;

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				LogUtils.d("==========","--->onLoadingComplete()");
				if (!isLoaded) {
					isLoaded = true;
					// The target height keeps the aspect ratio at the view's current width. For
					// example, a 600x400 bitmap in a 300px wide view gives 300x200; integer
					// division truncates. The view must already be laid out, since a zero width
					// gives a 0x0 size.
					ImageSize size = new ImageSize(imageView.getWidth(), imageView.getWidth() * loadedImage.getHeight() / loadedImage.getWidth());
					LogUtils.d("==========","--->" + size.getWidth() + " : " + size.getHeight());

					// Passing this reuses the listener, so the completion of this second load
					// takes the else branch.
					ImageLoader.getInstance().loadImage(imageUri, size, this);
				} else {
					LogUtils.d("==========","--->" + loadedImage.getWidth() + " : " + loadedImage.getHeight());
					// Only the second load reaches here, so the view receives the bitmap decoded
					// for the computed size.
					imageView.setImageBitmap(loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * setOnScrollListener replaces any scroll listener already set on the list.
	 */
	public static void setAbsListViewScrollingImageLoadMode(AbsListView alv, boolean pauseOnScrolling, boolean pauseOnFling) {
		alv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScrolling, pauseOnFling));
	}

	/**
	 * The context call has no effect on the result; the URI is built from the numeric resource ID
	 * alone.
	 */
	public static String getDrawableUri(Context context, int drawableID) {
		context.getResources();

		return ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(drawableID));
	}

	/**
	 * Prefixes the file name with the assets scheme, so the loader reads it from the app's assets.
	 */
	public static String getAssetsUri(String assetsFileName) {
		return ImageDownloader.Scheme.ASSETS.wrap(assetsFileName);
	}

	/**
	 * Wraps a filesystem path with the file scheme.
	 */
	public static String getSdcardUrl(String sdcardUrl) {
		return ImageDownloader.Scheme.FILE.wrap(sdcardUrl);
	}

	/**
	 * Joins the image cache directory and the file name; for example, a.png becomes a file URI for
	 * PATH_IMAGE_CACHE/a.png.
	 */
	public static String getSdcardDefaultImgUrl(String defaultImgFileName) {
		return getSdcardUrl(AppConfig.PATH_IMAGE_CACHE + File.separator + defaultImgFileName);
	}
}
