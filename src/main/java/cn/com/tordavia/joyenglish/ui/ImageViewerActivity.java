/*
 * Shows one image full screen, taken from the "url" extra that imageView puts in the bundle when
 * it starts the activity. onCreate chooses between a local file and a network address. A url
 * without "http" is turned into an sd card uri by ImageLoaderHelper.getSdcardUrl, and the progress
 * bar is hidden at once. Any other url is fetched with a listener that hides the progress bar when
 * loading fails, completes or is cancelled. The back icon finishes the activity.
 */
package cn.com.tordavia.joyenglish.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageViewerActivity extends BaseActivity {
	private ImageView imgContent;
	private ProgressBar pbLoading;
	
	/**
	 * Static entry point: callers pass the image address, and onCreate reads it back under the
	 * same "url" key.
	 */
	public static void imageView(BaseActivity context, String imageUrl){
		Bundle b = new Bundle();
		b.putString("url", imageUrl);
		context.startActivity(ImageViewerActivity.class, b);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default value applies when the "url" extra is missing.
		final String url = super.getIntent().getExtras().getString("url", "");
		setContentView(R.layout.activity_image_viewer);
		imgContent = (ImageView)super.findViewById(R.id.image_viewer_img);
		pbLoading = (ProgressBar)super.findViewById(R.id.image_viewer_img_loading_pb);
		super.findViewById(R.id.image_viewer_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewerActivity.this.finish();
			}
		});
		if(!url.contains("http")){
            ImageLoaderHelper.displayImage(imgContent, ImageLoaderHelper.getSdcardUrl(url));
            pbLoading.setVisibility(View.GONE);
        }else{
            // Every end state of the load hides the progress bar; nothing changes when loading
            // starts.
            ImageLoaderHelper.displayImage(imgContent, url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    pbLoading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    pbLoading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    pbLoading.setVisibility(View.GONE);
                }
            });
        }
	}
}
