package cn.com.tordavia.joyenglish.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * 判断当前Url是否标准的content://样式，如果不是，则返回绝对路径. A "file" Uri gives its path;
	 * a content Uri (or null) gives "" so the caller asks the media store.
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		if (mUri == null)
			return "";
		if ("file".equalsIgnoreCase(mUri.getScheme()) && mUri.getPath() != null) {
			return mUri.getPath();
		}
		return "";
	}

	/**
	 * 通过uri获取文件的绝对路径 from the media store's DATA column. Null when the Uri is unknown to
	 * the store.
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String imagePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				imagePath = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			LogUtils.e("ImageUtils", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return imagePath;
	}

	/**
	 * 获取图片缩略图: decodes the file subsampled near w x h, then crops and scales it to exactly
	 * w x h. Null when the file cannot be decoded.
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		if (opts.outWidth > 0 && opts.outHeight > 0 && w > 0 && h > 0) {
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null)
			return null;
		Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, w, h);
		if (thumb != bitmap) {
			releaseBitmap(bitmap);
		}
		return thumb;
	}

	/**
	 * 写图片文件, as saveImageToSD at quality 100.
	 */
	public static void saveImage(Context context, String filePath, Bitmap bitmap) throws IOException {
		saveImageToSD(context, filePath, bitmap, 100);
	}

	/**
	 * 写图片文件到SD卡. A ".png" path is written as PNG, anything else as JPEG at the given
	 * quality; missing parent directories are created. A null bitmap writes nothing.
	 */
	public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality)
			throws IOException {
		if (bitmap == null)
			return;
		File file = new File(filePath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, quality, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 回收图片; null or an already recycled bitmap is left alone.
	 */
	public static void releaseBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 图片占用的字节数
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 按比例缩放图片; the original is not recycled.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
