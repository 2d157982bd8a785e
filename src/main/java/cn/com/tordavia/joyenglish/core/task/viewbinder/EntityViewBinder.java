/*
 * Binds list-item views for a SimpleAdapter. setViewValue casts each bound data object to
 * WrapDataEntity and hands it, with the view, to the subclass's renderEntity. The static helpers
 * let subclasses set text, capped counts, images, backgrounds, visibility and listeners, and most
 * of them skip a null view. Images come either from a local file, decoded on the calling thread,
 * or from ImageLoaderHelper, using options built by getDisplayImageOptions.
 */
package cn.com.tordavia.joyenglish.core.task.viewbinder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppConfig;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public abstract class EntityViewBinder implements SimpleAdapter.ViewBinder {
	protected static final String TAG = EntityViewBinder.class.getSimpleName();

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		if (view != null && data != null) {
			WrapDataEntity entity = (WrapDataEntity) data;
			try {
				renderEntity(view, entity);
			} catch (AppException e) {
				// A failure in renderEntity is logged and swallowed, and the view keeps whatever
				// state renderEntity had left it in.
				LogUtils.e(TAG, e);
			}
		}
		return true;
	}

	/**
	 * 渲染显示实体对象
	 * 
	 * @param view
	 *            列表项视图
	 * @param wrap
	 *            包装的实体数据对象
	 * @throws AppException
	 *             渲染中出现的异常情况
	 */
	protected abstract void renderEntity(View view, WrapDataEntity wrap)
			throws AppException;

	/**
	 * Negative points leave the text untouched. From 10000 up the value is shown in 万, and from
	 * 100000000 up in 亿, with at most one decimal, truncated toward zero. For example, 123456
	 * becomes 12.3456 and shows "12.3万"; 20000 shows "2万" because trailing zeros are dropped; 9999
	 * stays "9999".
	 */
	public static void setPointValue(TextView textView, int point) {
		if (textView == null || point <= -1)
			return;

		final int wan = 10000;
		final int yi = 100000000;
		final String yiUnit = "亿";
		final String wanUnit = "万";

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(1);
		df.setGroupingSize(0);
		df.setRoundingMode(RoundingMode.FLOOR);// 不进行四舍五入，均采取向小取值
		if (point >= yi) {
			double yiValue = point / (double) yi;
			String valueStr = String.valueOf(df.format(yiValue));
			textView.setText(valueStr + yiUnit);
		} else if(point >= wan){
			double wanValue = point / (double)wan;
			String valueStr = String.valueOf(df.format(wanValue));
			textView.setText(valueStr + wanUnit);
		} else {
			String pointStr = String.valueOf(point);
			textView.setText(pointStr);
		}
	}

	/**
	 * Caps the shown count at 999: values of 1000 and above show "999+", and any other value,
	 * negatives included, shows as the plain number.
	 */
	public static void setPraiseCountValue(TextView textView, int point) {
		if (null != textView) {
			if (point > 999) {
				textView.setText("999+");
			} else {
				textView.setText(point + "");
			}
		}
	}

	/**
	 * Same capping rule as setPraiseCountValue, but at 99, so 100 and above show "99+".
	 */
	public static void setMsgCountValue(TextView textView, int point) {
		if (null != textView) {
			if (point > 99) {
				textView.setText("99+");
			} else {
				textView.setText(point + "");
			}
		}
	}

	/**
	 * Chooses the setter by SDK level: API 16 and later use setBackground, earlier ones
	 * setBackgroundDrawable. The drawable is resolved through the view's own Resources, so the
	 * view must be non-null.
	 */
	@SuppressLint("NewApi")
	public static void setBackground(View view, int id) {
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(view.getResources().getDrawable(id));
		} else {
			view.setBackgroundDrawable(view.getResources().getDrawable(id));
		}
	}

	/**
	 * Same SDK-level split as the resource-id overload, but for a Drawable the caller has already
	 * built.
	 */
	@SuppressLint("NewApi")
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * When the path is null, missing or not a regular file, the view shows the fallback drawable
	 * if one is given and is hidden with GONE otherwise. Otherwise the file is decoded at full
	 * size on the calling thread. An undecodable file yields a null bitmap, which leaves the view
	 * blank but visible. A file that vanishes between the check and the open surfaces as
	 * AppException.io.
	 */
	public static final void diaplayLocalImage(ImageView imageView,
			File imagePath, Integer errorDrawableId) throws AppException {
		if (imageView != null) {
			if (imagePath == null || !(imagePath.exists()) || !imagePath.isFile()) {
				if (errorDrawableId != null) {
					imageView.setImageResource(errorDrawableId);
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}
			} else {
				FileInputStream in = null;
				try {
					in = new FileInputStream(imagePath);
					imageView.setImageBitmap(BitmapFactory
							.decodeStream(in));
					imageView.setVisibility(View.VISIBLE);
				} catch (FileNotFoundException e) {
					throw AppException.io(e);
				} finally {
					// Closing in finally releases the file handle even when decoding throws.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							// nothing more to do once the image is decoded
						}
					}
				}
			}
		}
	}

	/**
	 * Passes no fallback, so a missing file hides the view.
	 */
	public static final void diaplayLocalImage(ImageView imageView, File imagePath) throws AppException {
		diaplayLocalImage(imageView, imagePath, null);
	}

	public static final void viewVisibility(View view, int visibilityValue) {
		if (view != null) {
			view.setVisibility(visibilityValue);
		}
	}

	public static final void imageResourceId(ImageView imageView, int resourceId) {
		if (imageView != null) {
			imageView.setImageResource(resourceId);
		}
	}

	public static final void imageBackgroundResId(ImageView imageView,
			int backgroundResId) {
		if (imageView != null) {
			imageView.setBackgroundResource(backgroundResId);
		}
	}

	/**
	 * Leaves any existing tag on the view untouched.
	 */
	public static final void viewOnClickListener(View view, View.OnClickListener onClickListener) {
		viewOnClickListener(view, null, onClickListener);
	}

	/**
	 * The model is stored as the view's tag only when it is non-null, so the listener can read it
	 * back with getTag(); a null model keeps any earlier tag. The listener is set even when it is
	 * null.
	 */
	public static final void viewOnClickListener(View view, JoyEnglishEntity dataModel, View.OnClickListener onClickListener) {
		if (view != null) {
			if (dataModel != null) {
				view.setTag(dataModel);
			}
			view.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Uses the same single tag slot as the click variant, so binding both with different models
	 * keeps the later one.
	 */
	public static final void viewOnLongClickListener(View view, JoyEnglishEntity dataModel, View.OnLongClickListener onClickListener) {
		if (view != null) {
			if (dataModel != null) {
				view.setTag(dataModel);
			}
			view.setOnLongClickListener(onClickListener);
		}
	}

	/**
	 * A null string leaves the old text in place, so callers must pass a placeholder to clear a
	 * value.
	 */
	public static final void textValue(TextView textView, String textValue) {
		if (textView != null && textValue != null) {
			textView.setText(textValue);
		}
	}

	/**
	 * Checks both arguments, then uses the same SDK-level split as setBackground; it accepts any
	 * Drawable, not only a colour.
	 */
	@SuppressLint("NewApi")
	public static final void textBackgroundColor(TextView view, Drawable drawable) {
		if (view != null && drawable != null) {
			if (Build.VERSION.SDK_INT < 16) {
				view.setBackgroundDrawable(drawable);
			} else {
				view.setBackground(drawable);
			}
		}
	}

	/**
	 * Requests the image with all three placeholder ids at 0; a null view sends no request at all.
	 */
	protected void displayUriImage(ImageView imageView, String imageUri) {
		if (imageView != null) {
			DisplayImageOptions options = getDisplayImageOptions(null, null, null);
			ImageLoaderHelper.displayImage(imageView, imageUri, options);
		}
	}
	
	/**
	 * Null ids become 0, which the image loader builder treats as no image for that state. Images
	 * are cached in memory and on disk. On devices flagged AppConfig.isBigARM, bitmaps use
	 * ARGB_8888 and power-of-two sampling; elsewhere they use RGB_565, at half the bytes per
	 * pixel, and integer sampling.
	 */
	protected DisplayImageOptions getDisplayImageOptions(Integer defaultLoadingResId, Integer emptyUriResId, Integer errorUriResId) {
		if (defaultLoadingResId == null) {
			defaultLoadingResId = 0;
		}
		if (emptyUriResId == null) {
			emptyUriResId = 0;
		}
		if (errorUriResId == null) {
			errorUriResId = 0;
		}
		
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one.
		DisplayImageOptions options = new DisplayImageOptions.Builder() 
		   .showImageOnLoading(defaultLoadingResId)
		   .showImageForEmptyUri(emptyUriResId)
		   .showImageOnFail(errorUriResId)
		   .resetViewBeforeLoading(false)
		   .cacheInMemory(true)
		   .cacheOnDisk(true)
		   .considerExifParams(false)
		   .bitmapConfig(AppConfig.isBigARM ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)
		   .imageScaleType(AppConfig.isBigARM ? ImageScaleType.IN_SAMPLE_POWER_OF_2 : ImageScaleType.IN_SAMPLE_INT)
		   .displayer(new SimpleBitmapDisplayer())
		   .handler(new Handler())
		   .build();	
		return options;
	}

	/**
	 * The base version always returns null; it is not final, so subclasses can override it to
	 * supply a flag.
	 */
	public Boolean getWrapEntityFlag(BaseActivity context, JoyEnglishEntity entity) {
		return null;
	}
}
