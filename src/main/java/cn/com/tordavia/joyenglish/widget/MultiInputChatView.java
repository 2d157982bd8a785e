/*
 * A chat input bar that lets the user send typed text with emoji, hold-to-talk voice clips, camera
 * or gallery images, and stock phrases picked in another screen. init inflates the layout and
 * registers this view as the click, focus, text-change and pager listener, and onClick switches
 * which panel is showing: keyboard, voice button, face pager or extras grid. Camera, album and
 * phrase picks go through the host Activity, which must call onAttach first and pass its results
 * to onAttachActivityResult; that method decodes the image, shrinks it if oversized, saves it and
 * reports through OnMessageResultListener. Voice recording runs in PressToSpeakListen with
 * ChatAudioUtil, which posts overlay updates to micImageHandler. The overlay views come from
 * setRecordingContainerView, which ACTION_DOWN relies on.
 */
package cn.com.tordavia.joyenglish.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppConfig;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.ChatFacePagerAdapter;
import cn.com.tordavia.joyenglish.ui.CommonlyUsedActivity;
import cn.com.tordavia.joyenglish.utils.ChatAudioUtil;
import cn.com.tordavia.joyenglish.utils.ChatUtils;
import cn.com.tordavia.joyenglish.utils.CroutonUtils;
import cn.com.tordavia.joyenglish.utils.ImageUtils;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.NetworkUtils;
import cn.com.tordavia.joyenglish.utils.SdCardUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UiUtils;

import java.io.File;

/**
 * 聊天使用的输入框控件（包括文字、语音、表情、图片）
 *
 */
public class MultiInputChatView extends LinearLayout implements View.OnClickListener,
		ChatUtils.OnFaceSelectedListener,
		android.view.View.OnFocusChangeListener, TextWatcher,
		ViewPager.OnPageChangeListener {

	/**
	 * Set in init to the simple class name and used only as the log tag.
	 */
	private String TAG;
	private Context context;

	/**
	 * Rebuilt with a fresh timestamp each time the camera is launched; onAttachActivityResult
	 * reads it back for REQUEST_CODE_CAMERA, so only the latest capture is decoded.
	 */
	private String TEMP_CAMERA_PATH;
	/**
	 * Only a prefix; the album branch appends the current millis and ".jpg" when a result arrives.
	 */
	private String TEMP_ALBUM_PATH;

	/**
	 * Passed to startActivityForResult on mActivity; the host must hand the same code back to
	 * onAttachActivityResult for its switch to match.
	 */
	private final int REQUEST_CODE_CAMERA = 10;
	private final int REQUEST_CODE_ALBUM = 11;
	private final int REQUEST_CODE_COMMENT = 12;

	/**
	 * 底层相关控件
	 */
	private RelativeLayout rlTextInput;
	/**
	 * btnTextInputSwitcher and btnVoiceInputSwitcher are shown alternately, one VISIBLE while the
	 * other is GONE, and their state tells changeVoicePower whether voice mode is on screen.
	 */
	private Button btnTextInputSwitcher;
	private RelativeLayout rlExtraActions;
	private EditText etTextInput;
	private Button btnFaceInput;
	private LinearLayout llFaceContent;
	private LinearLayout llFaceContentBar;
	private ViewPager vpFaceContent;
	/**
	 * btnTextSend and btnExtraInput share the rlExtraActions slot: send shows when the box has
	 * text, the extras button when it is empty.
	 */
	private TextView btnTextSend;
	private Button btnVoiceInputSwitcher;
	/**
	 * Press-to-talk target; its touch listener is removed while a warning is on screen and
	 * restored by RECORDING_HIDE.
	 */
	private TextView tvVoiceHandler;
	/**
	 * Shown in place of tvVoiceHandler when noVoicePower is true.
	 */
	private TextView noPowerText;
	/**
	 * recordingContainer, tvRecordingHint and imgMic come from setRecordingContainerView, not the
	 * inflated layout, so they stay null until it is called.
	 */
	private View recordingContainer;
	private TextView tvRecordingHint;
	private ImageView imgMic;
	private ImageButton btnExtraInput;
	private LinearLayout llExtraContent;
	private ImageView imgExtraImage;
	private ImageView imgExtraCamera;
	private ImageView imgExtraComment;

	private RelativeLayout rlExtraImage;
	private RelativeLayout rlExtraCamera;
	private RelativeLayout rlExtraComment;

	//监听服务
	private OnMessageResultListener mResultListener;
	private OnVoiceRecordListener mVoiceRecordListener;
	/**
	 * Kept in a field so micImageHandler can reattach the same listener after a warning.
	 */
	private PressToSpeakListen pressSpeakListener;

	//核心工具
	private Activity mActivity;
	private ChatFacePagerAdapter mFaceAdapter;
	/**
	 * Created in the PressToSpeakListen constructor, which init runs, so it exists once
	 * construction finishes.
	 */
	private ChatAudioUtil recordingUtil;

	//布局整体配置情况
	/**底部扩展项是否可见*/
	private boolean enableExtraInput=true;
	/**是否显示SendButton，主要针对底部扩展项不可见的情况*/
	private boolean isShowSendButton=true;

	//底部扩展项内容配置情况
	/**是否激活语音输入*/
	private boolean enableVoiceInput=true;
	/**是否激活常用语功能*/
	private boolean enableCommentSelect=true;
	/**是否激活图片选择功能*/
	private boolean enableImageSelect=true;

	//-> 以下变量和变量初始化主要用于语音录制
	/**
	 * lock when speaking，true means it is lock by the user who speaking，other
	 * user's button should be deny clicking
	 */
	private boolean isLocked = false;
	/** wake lock */
	private PowerManager.WakeLock wakeLock;
	/**
	 * true means the voice button is replaced by the no-permission notice; set through
	 * changeVoicePower.
	 */
	private boolean noVoicePower;//检查录音权限

	/**
	 * Message codes handled by micImageHandler; any other what value is treated as an animation
	 * frame number.
	 */
	private final int RECORDING_WARNING = 0x65;
	private final int RECORDING_HIDE = 0x64;
	private final int RECORDING_PREPARE = 0x66;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so recording
	 * updates and warnings posted here run on that thread.
	 */
	private Handler micImageHandler = new Handler() {
		// Built on first use and holds 14 frames.
		private int[] micImages;

		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (RECORDING_WARNING == what) {
				recordingContainer.setVisibility(View.VISIBLE);
				imgMic.setImageResource(R.drawable.warning);
				// msg.obj must be a String hint.
				tvRecordingHint.setText((String) msg.obj);

				// The overlay hides after 1000 ms; removing the touch listener meanwhile stops a
				// new press from starting a recording until RECORDING_HIDE restores it.
				sendEmptyMessageDelayed(RECORDING_HIDE, 1000);//1秒后消息自动消失
				tvVoiceHandler.setOnTouchListener(null);
			} else if (RECORDING_HIDE == what) {
				// The warning path leaves isLocked true, and this is where it is cleared.
				isLocked = false;
				tvVoiceHandler.setOnTouchListener(pressSpeakListener);
				recordingContainer.setVisibility(View.INVISIBLE);
			} else if (RECORDING_PREPARE == what) {

			} else {
				// For any other code the what value itself picks the frame, so it must lie between
				// 0 and 13.
				if (micImages == null) {
					micImages = new int[] { R.drawable.record_animate_01,
							R.drawable.record_animate_02,
							R.drawable.record_animate_03,
							R.drawable.record_animate_04,
							R.drawable.record_animate_05,
							R.drawable.record_animate_06,
							R.drawable.record_animate_07,
							R.drawable.record_animate_08,
							R.drawable.record_animate_09,
							R.drawable.record_animate_10,
							R.drawable.record_animate_11,
							R.drawable.record_animate_12,
							R.drawable.record_animate_13,
							R.drawable.record_animate_14 };
				}
				int index = msg.what;
				if (index < 0) {
					index = 0;
				}
				imgMic.setImageResource(micImages[msg.what]);
			}
		};
	};
	//-> 以上变量和变量初始化主要用于语音录制
	
	/**
	 * 中断录制事件
	 */
	public void stopRecording(){
		// Discards the current recording; does nothing before recordingUtil is created.
		if(recordingUtil!=null){
			recordingUtil.invalidRecording();
		}
	}
	
	/**
	 * 检查录制事件是否运行
	 */
	public boolean isRecording(){
		// Returns false while recordingUtil is not yet created.
		if(recordingUtil!=null){
			return recordingUtil.isRecording();
		}
		return false;
	}

	/**
	 * All three constructors end in init.
	 */
	public MultiInputChatView(Context context) {
		super(context);
		init();
	}

	public MultiInputChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiInputChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		TAG=MultiInputChatView.class.getSimpleName();
		// Album images are re-saved under this cache prefix instead of their original location.
		TEMP_ALBUM_PATH = AppConfig.PATH_IMAGE_CACHE + "/album_photo_"; //后缀在处理时添加
		
		// Cached for inflation, system services and resources; the offline send error also casts
		// it to Activity.
		context = getContext();
		// Inflated with no parent and added as the single child at the end of init, after all
		// wiring.
		View contentView = inflate(context, R.layout.widget_multi_input_chat_view, null);

		btnTextInputSwitcher = (Button) contentView.findViewById(R.id.multi_input_chat_keyboard_btn);
		rlTextInput = (RelativeLayout) contentView.findViewById(R.id.multi_input_chat_input_text_ll);
		rlExtraActions = (RelativeLayout) contentView.findViewById(R.id.multi_input_chat_extras_rl);
		etTextInput = (EditText) contentView.findViewById(R.id.multi_input_chat_input_text_et);
		btnFaceInput = (Button) contentView.findViewById(R.id.multi_input_chat_face_btn);
		llFaceContent = (LinearLayout) contentView.findViewById(R.id.multi_input_chat_face_ll);
		llFaceContentBar = (LinearLayout) contentView.findViewById(R.id.multi_input_chat_face_vp_bar_ll);
		vpFaceContent = (ViewPager) contentView.findViewById(R.id.multi_input_chat_face_vp);
		btnTextSend = (TextView) contentView.findViewById(R.id.multi_input_chat_send_btn);
		btnVoiceInputSwitcher = (Button) contentView.findViewById(R.id.multi_input_chat_voice_btn);
		tvVoiceHandler = (TextView) contentView.findViewById(R.id.multi_input_chat_input_voice_tv);
		noPowerText = (TextView) contentView.findViewById(R.id.multi_input_chat_input_voice_nopower);

		btnExtraInput = (ImageButton) contentView.findViewById(R.id.multi_input_chat_extra_btn);
		llExtraContent = (LinearLayout) contentView.findViewById(R.id.multi_input_chat_extral_ll);
		imgExtraImage = (ImageView) contentView.findViewById(R.id.multi_input_chat_extra_image_img);
		imgExtraCamera = (ImageView) contentView.findViewById(R.id.multi_input_chat_extra_camera_img);
		imgExtraComment = (ImageView) contentView.findViewById(R.id.multi_input_chat_extra_comment_img);

		rlExtraImage = (RelativeLayout)contentView.findViewById(R.id.multi_input_chat_extral_image_rl);
		rlExtraCamera = (RelativeLayout)contentView.findViewById(R.id.multi_input_chat_extral_camera_rl);
		rlExtraComment = (RelativeLayout)contentView.findViewById(R.id.multi_input_chat_extral_comment_rl);

		//文字
		btnTextInputSwitcher.setOnClickListener(this);
		btnFaceInput.setOnClickListener(this);
		btnTextSend.setOnClickListener(this);
		//语音录制
		btnVoiceInputSwitcher.setOnClickListener(this);
		// Constructing the listener also creates recordingUtil and the wake lock.
		pressSpeakListener = new PressToSpeakListen();
		tvVoiceHandler.setOnTouchListener(pressSpeakListener);
		//其他功能（发图片等）
		btnExtraInput.setOnClickListener(this);
		imgExtraImage.setOnClickListener(this);
		imgExtraCamera.setOnClickListener(this);
		imgExtraComment.setOnClickListener(this);

		etTextInput.setOnClickListener(this);
		etTextInput.setOnFocusChangeListener(this);
		etTextInput.addTextChangedListener(this);

		// Face pages are built by ChatUtils with this view as OnFaceSelectedListener, so taps come
		// back to onFaceSelected.
		mFaceAdapter = new ChatFacePagerAdapter(ChatUtils.getFacePagerViews(context, this));
		vpFaceContent.setAdapter(mFaceAdapter);
		vpFaceContent.setOnPageChangeListener(this);

		// Must follow setAdapter because it reads the adapter's page count to create one dot per
		// page.
		initFaceViewPagerBar();
		addView(contentView);
	}

	/**
	 * containerView must contain the recording_text_hint and recoding_mic_image children.
	 */
	public void setRecordingContainerView(View containerView){
		recordingContainer=containerView;
		tvRecordingHint = (TextView) recordingContainer.findViewById(R.id.recording_text_hint);
		imgMic = (ImageView) recordingContainer.findViewById(R.id.recoding_mic_image);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back to text mode: show the input row, open the keyboard and hide both voice views.
		case R.id.multi_input_chat_keyboard_btn://输入框键盘按钮
			btnVoiceInputSwitcher.setVisibility(View.VISIBLE);
			rlTextInput.setVisibility(View.VISIBLE);
			btnTextInputSwitcher.setVisibility(View.GONE);
			tvVoiceHandler.setVisibility(View.GONE);
			noPowerText.setVisibility(View.GONE);

			showSoftInputWindow(etTextInput);

			// Same send-versus-extras rule as afterTextChanged, applied because switching modes
			// does not fire a text change.
			boolean isEmpty = TextUtils.isEmpty(etTextInput.getText()
					.toString());
			rlExtraActions.setVisibility(View.VISIBLE);
			btnTextSend.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
			btnExtraInput.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
			//底部扩展项判断
			if(!enableExtraInput){
				btnExtraInput.setVisibility(View.GONE);
				if(isShowSendButton){
					btnTextSend.setVisibility(View.VISIBLE);
				}else if(isEmpty){
					rlExtraActions.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.multi_input_chat_voice_btn://输入框语音录制按钮
			// Voice mode closes the keyboard and every panel, and hides send, since typed text is
			// not sent from this mode.
			hideSoftInputWindow(etTextInput);
			btnVoiceInputSwitcher.setVisibility(View.GONE);
			rlTextInput.setVisibility(View.GONE);
			btnTextInputSwitcher.setVisibility(View.VISIBLE);
			// Chooses between the press-to-talk button and the no-permission notice.
			checkVoicePower();

			llExtraContent.setVisibility(View.GONE);
			btnFaceInput.setBackgroundResource(R.drawable.chat_face_normal);
			llFaceContent.setVisibility(View.GONE);

			btnTextSend.setVisibility(View.GONE);
			if(enableExtraInput){
				btnExtraInput.setVisibility(View.VISIBLE);
			}else{
				rlExtraActions.setVisibility(View.GONE);
			}
			break;
		case R.id.multi_input_chat_face_btn://输入框表情按钮
			hideSoftInputWindow(etTextInput);
			// Toggles the face pager; opening it closes the extras grid so only one panel shows.
			if (llFaceContent.getVisibility() == View.VISIBLE) {
				btnFaceInput.setBackgroundResource(R.drawable.chat_face_normal);
				llFaceContent.setVisibility(View.GONE);
			} else {
				btnFaceInput.setBackgroundResource(R.drawable.chat_face_pressed);
				llFaceContent.setVisibility(View.VISIBLE);
				llExtraContent.setVisibility(View.GONE);
			}
			break;
		case R.id.multi_input_chat_input_text_et://输入框文字展示区
			rlTextInput.setBackgroundResource(R.drawable.chat_input_bar_bg_active);
			llFaceContent.setVisibility(View.GONE);
			llExtraContent.setVisibility(View.GONE);
			btnFaceInput.setBackgroundResource(R.drawable.chat_face_normal);
			break;
		case R.id.multi_input_chat_send_btn://输入框发送按钮
			String inputText = etTextInput.getText().toString();
			// The error is shown on mActivity, so onAttach is needed for it.
			if(StringUtils.isEmpty(inputText)){
				CroutonUtils.showError(mActivity, "输入文本不能为空");
				break;
			}

			// Text is cleared and delivered only when the network is available; offline it stays
			// in the box and the keyboard stays open.
			if (NetworkUtils.isNetworkAvailable(context)) {
				etTextInput.setText("");
				if(mResultListener!=null){
					mResultListener.onTextResult(inputText);
				}
			} else {
				CroutonUtils.showError((Activity)context, context.getResources()
						.getString(R.string.exception_error_network_not_connected).toString());
				break;
			}

			hideSoftInputWindow(etTextInput);

			if (llFaceContent.getVisibility() == View.VISIBLE) {
				btnFaceInput.setBackgroundResource(R.drawable.chat_face_normal);
				llFaceContent.setVisibility(View.GONE);
			}
			break;
		case R.id.multi_input_chat_extra_btn://输入框扩展项按钮
			hideSoftInputWindow(etTextInput);

			btnFaceInput.setBackgroundResource(R.drawable.chat_face_normal);
			llFaceContent.setVisibility(View.GONE);
			llExtraContent.setVisibility(View.VISIBLE);
			break;
		case R.id.multi_input_chat_extra_camera_img://输入框照相按钮
			// The camera writes the full image to TEMP_CAMERA_PATH through EXTRA_OUTPUT, and the
			// result handler decodes that file.
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			TEMP_CAMERA_PATH=AppConfig.PATH_IMAGE_CACHE + "/camera_photo_" + System.currentTimeMillis() + ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_CAMERA_PATH)));
			// Without onAttach, the camera, album and phrase buttons do nothing.
			if(mActivity!=null){
				mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
			break;
		case R.id.multi_input_chat_extra_image_img://输入框上传图片按钮
			Intent intentAlbums;
			intentAlbums = new Intent(Intent.ACTION_GET_CONTENT);
			intentAlbums.setType("image/*");
			if(mActivity!=null){
				mActivity.startActivityForResult(intentAlbums, REQUEST_CODE_ALBUM);
			}
			break;
		case R.id.multi_input_chat_extra_comment_img://输入框替换文字项（常用语）
			Intent intentComment;
			// The phrase screen's reply arrives as REQUEST_CODE_COMMENT with a "content" extra.
			intentComment=new Intent(context, CommonlyUsedActivity.class);
			if(mActivity!=null){
				mActivity.startActivityForResult(intentComment, REQUEST_CODE_COMMENT);
			}
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus closes both panels so they don't stack under the keyboard.
		rlTextInput.setBackgroundResource(hasFocus ? R.drawable.chat_input_bar_bg_active : R.drawable.chat_input_bar_bg_normal);
		if (hasFocus) {
			llExtraContent.setVisibility(View.GONE);
			llFaceContent.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// TextUtils.isEmpty is true for null or zero length.
		boolean isEmpty = TextUtils.isEmpty(s);
		btnTextSend.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		btnExtraInput.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		rlExtraActions.setVisibility(View.VISIBLE);
		//底部扩展项判断
		if(!enableExtraInput){
			btnExtraInput.setVisibility(View.GONE);
			if(isShowSendButton){
				btnTextSend.setVisibility(View.VISIBLE);
			}else if(isEmpty){
				rlExtraActions.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * ViewPager Listener
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot bar in step with the face page.
		changePoints(position);
	}

	//ViewPager bar初始化
	private void initFaceViewPagerBar() {
		if (mFaceAdapter != null) {
			// Cleared first so a repeat call doesn't double the dots.
			llFaceContentBar.removeAllViews();
			int count = mFaceAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View point = new View(context);
				// Each dot is a 5dp square with 3dp margins on each side, so 11dp of width per
				// page.
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
						UiUtils.dip2px(context, 5), UiUtils.dip2px(context, 5));
				llParams.leftMargin = UiUtils.dip2px(context, 3);
				llParams.rightMargin = UiUtils.dip2px(context, 3);
				point.setLayoutParams(llParams);

				llFaceContentBar.addView(point);
			}
			// Marks the first page as selected.
			changePoints(0);
		}
	}

	//ViewPager bar动态切换
	private void changePoints(int selectIndex) {
		int count = llFaceContentBar.getChildCount();
		// An index past the last dot is ignored: with 3 dots, changePoints(3) changes nothing.
		if (selectIndex <= (count - 1)) {
			for (int i = 0; i < count; i++) {
				View point = llFaceContentBar.getChildAt(i);
				point.setBackgroundResource(i == selectIndex ? R.drawable.shape_point_face_p : R.drawable.shape_point_face_n);
			}
		}
	}

	//ViewPager表情点击事件监听
	@Override
	public void onFaceSelected(int faceResId) {
		// The delete tile removes one character before the cursor, and nothing when the box is
		// empty or the cursor is at 0.
		if (R.drawable.ic_face_delete == faceResId) {
			String inputBoxContent = etTextInput.getText().toString();
			if (!TextUtils.isEmpty(inputBoxContent)) {
				int selectionStart = etTextInput.getSelectionStart();
				if (selectionStart != 0) {
					Editable editable = etTextInput.getEditableText();
					editable.delete(selectionStart - 1, selectionStart);
				}
			}
		} else {
			// Other faces are appended at the end of the text, not at the cursor.
			CharSequence text = ChatUtils.getFaceSpannableString(context, faceResId);
			etTextInput.append(text);
		}
	}

	//事件回调处理Activity
	public void onAttach(Activity activity){
		// Used for startActivityForResult and for the error messages.
		mActivity = activity;
	}
	
	//事件回调Activity回调返回处理
	public void onAttachActivityResult(int requestCode, int resultCode, Intent data){
		// Cancelled or failed results are ignored.
		if(Activity.RESULT_OK==resultCode){
			Bitmap selectBitmap=null;
			String pathName="";
			// Keeps the phrase result out of the image step below.
			boolean isComment=false;

			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				pathName=TEMP_CAMERA_PATH;
				// Decodes the file the camera wrote to the path set when it was launched.
				selectBitmap = BitmapFactory.decodeFile(pathName);
				break;
			case REQUEST_CODE_ALBUM:
				// Failures are logged and leave selectBitmap null, which skips the image step.
				try {
					selectBitmap = MediaStore.Images.Media.getBitmap(
							context.getContentResolver(), data.getData());
					pathName = TEMP_ALBUM_PATH + System.currentTimeMillis() + ".jpg";
				} catch (Exception e) {
					LogUtils.e(TAG, e);
				}
				break;
			case REQUEST_CODE_COMMENT:
				isComment=true;
				// The "content" extra is sent at once as text unless it equals "0", in which case
				// the extras grid stays open.
				pathName=(String) data.getExtras().get("content");
				if(!"0".equals(pathName)){
					llExtraContent.setVisibility(View.GONE);
					mResultListener.onTextResult(pathName);//常用语消息直接发送
				}else{
					llExtraContent.setVisibility(View.VISIBLE);
				}
				break;
			}

			//判断大小，若大小超限则压缩
			if(!isComment && selectBitmap != null && !TextUtils.isEmpty(pathName)){
				Bitmap finalBitmap=selectBitmap;
				int size=ImageUtils.getBitmapSize(finalBitmap);
				// 0x800000 is 8,388,608 bytes.
				int maxSize = 0x800000;//约图片8M
				if(size>maxSize){
					// Ratio of the limit to the measured size: a 16,777,216-byte bitmap gives 0.5,
					// passed to zoomBitmap.
					float scaleSize=1.0f*maxSize/size;
					finalBitmap=ImageUtils.zoomBitmap(finalBitmap, scaleSize);
					// The original is released only when a scaled copy replaced it; otherwise
					// finalBitmap is the original and is kept.
					ImageUtils.releaseBitmap(selectBitmap);//直接引用原图片大小进行回收处理(注意：未压缩前引用)
				}
				File resultFile=IoUtils.saveBitmap(finalBitmap,pathName);//此处不回收 finalBitmap
				// No callback when saving returns null or no file exists.
				if (resultFile != null && resultFile.exists()) {
					if(mResultListener!=null){
						// The size reported is the one measured before any scaling.
						mResultListener.onImageResult(resultFile.getAbsolutePath(),size);
					}
				} 
			}
		}
	}
	
	/**
	 * 数据接口(主要针对系统返回事件处理)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the face pager first, then the extras grid, consuming the key each time;
		// otherwise LinearLayout handles it.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (llFaceContent.getVisibility() == View.VISIBLE) {
				btnFaceInput.setBackgroundResource(R.drawable.chat_face_normal);
				llFaceContent.setVisibility(View.GONE);
				return flag;
			} else if (llExtraContent.getVisibility() == View.VISIBLE) {
				llExtraContent.setVisibility(View.GONE);
				return flag;
			}
		}
		flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * 支持外部主动调用隐藏软输入键盘
	 */
	public void hideSoftInputWindow(View view) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		inputManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 支持外部主动调用显示软输入键盘
	 */
	public void showSoftInputWindow(View view) {
		// Focus is requested first so the keyboard attaches to this view.
		view.requestFocus();

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 数据消息结果监听接口
	 */
	public interface OnMessageResultListener {
		/**
		 * Called for the send button and phrase picks, for saved images with the pre-scaling byte
		 * size, and for voice clips with the length stopRecoding returned.
		 */
		public void onTextResult(String text);		
		public void onImageResult(String imagePath, int size);
		
		/**
		 * 语音发送结果
		 * @param voicePath 语音文件路径
		 * @param duration 语音时长
		 */
		public void onVoiceResult(String voicePath, int duration);
	}

	public void setOnMessageResultListener(OnMessageResultListener l) {
		mResultListener = l;
	}
	
	/**
	 * 语音发送过程监听接口
	 */
	public interface OnVoiceRecordListener {
		/**
		 * onActionDown fires after the SD-card check passes and before recording starts;
		 * onActionUp fires on both UP and CANCEL.
		 */
		public void onActionDown();		
		public void onActionUp();
	}
	
	public void setOnVoiceRecordListener(OnVoiceRecordListener l) {
		mVoiceRecordListener = l;
	}
	
	/**
	 * 页面设置 - 底部扩展项禁用（不显示任何扩展选项项，直接显示发送按钮）
	 * @param isShowSendButton 是否显示发送按钮
	 */
	public void disableExtraInput(boolean isShowSendButton){
		// enableExtraInput is cleared first, so every ternary below resolves to GONE: either send
		// is forced visible or the whole slot is hidden.
		enableExtraInput=false;
		this.isShowSendButton = isShowSendButton;
		if(isShowSendButton){
			btnExtraInput.setVisibility(enableExtraInput?View.VISIBLE:View.GONE);
			if(!enableExtraInput){
				btnTextSend.setVisibility(View.VISIBLE);
			}
		}else{
			rlExtraActions.setVisibility(enableExtraInput?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * 页面设置 - 语音录制禁用
	 */
	public void disableVoiceInput(){
		enableVoiceInput=false;
		//TODO 针对语音录制的动态设置消失
	}
	
	/**
	 * 页面设置 - 常用语禁用
	 */
	public void disableCommentInput(){
		enableCommentSelect=false;
		// Hides the phrase cell in the extras grid.
		rlExtraComment.setVisibility(enableCommentSelect?View.VISIBLE:View.GONE);
	}
	
	/**
	 * 页面设置 - 图片终端禁用
	 */
	public void disableImageInput(){
		enableImageSelect=false;
		// Hides both the album and the camera cells.
		rlExtraImage.setVisibility(enableImageSelect?View.VISIBLE:View.GONE);
		rlExtraCamera.setVisibility(enableImageSelect?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Hold-to-talk state machine: DOWN starts recording, MOVE updates the cancel hint, UP sends or
	 * discards by finger position, CANCEL discards.
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		public PressToSpeakListen() {
			recordingUtil = new ChatAudioUtil(micImageHandler);
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// Keeps the screen on, dimmed, while held; it is acquired on DOWN and released on UP,
			// CANCEL or a failed start.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"joyEnglish");
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// isLocked stops a second DOWN from starting while a recording or warning is
				// active.
				if (!isLocked) { // 没有锁住的时候
					isLocked = true;
					if (!SdCardUtils.checkSdCard()) {
						CroutonUtils.showError(mActivity, "发送语音需要sdcard支持");
						isLocked = false;
						return false;
					}
					
					//语音激活事件，通知Activity等中包含的语音状态改变的监听接口
					if(mVoiceRecordListener!=null){
						mVoiceRecordListener.onActionDown();
					}
					
					try {
						v.setPressed(true);
						wakeLock.acquire();

						recordingContainer.setVisibility(View.VISIBLE);
						// Drops a pending hide from an earlier warning so it can't hide the
						// overlay mid-recording.
						micImageHandler.removeMessages(RECORDING_HIDE);
						imgMic.setImageResource(R.drawable.record_animate_01);
						tvRecordingHint.setText(context.getString(R.string.move_up_to_cancel));
						tvRecordingHint.setBackgroundColor(0);

						recordingUtil.startRecording(context,
								AppConfig.DEFAULT_CACHE_PATH,
								35000,
								new ChatAudioUtil.OnRecordingMaxListener() {
									@Override
									public void onRecordingMaxLength(String filePath) {
										LogUtils.d(TAG, "--> onRecordingMaxLength()");

										if (mActivity != null) {
											// Shows the max-length error through runOnUiThread.
											mActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													CroutonUtils.showError(mActivity,"录音已达最大时长");
												}
											});
										}
									}
								});

						// Returning true consumes the gesture so MOVE and UP reach this listener.
						return true;
					} catch (Exception e) {
						// A failed start undoes every step: unpress, release the lock, discard,
						// hide the overlay and unlock.
						LogUtils.e(TAG, e);
						v.setPressed(false);
						if (wakeLock.isHeld()) {
							wakeLock.release();
						}
						if (recordingUtil != null) {
							recordingUtil.invalidRecording();
						}
						recordingContainer.setVisibility(View.INVISIBLE);
						isLocked = false;
						CroutonUtils.showError(mActivity, R.string.recoding_fail);
						return false;
					}
				}
				// When locked, DOWN returns false, so the rest of that gesture goes elsewhere.
				return false;
			case MotionEvent.ACTION_MOVE: {
				// A negative Y means the finger is above the top edge of the voice button, so
				// release will cancel.
				if (event.getY() < 0) {
					tvRecordingHint.setText(context.getString(R.string.release_to_cancel));
					tvRecordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					tvRecordingHint.setText(context.getString(R.string.move_up_to_cancel));
					tvRecordingHint.setBackgroundColor(0);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
				//语音激活事件结束，通知Activity等中包含的语音状态改变的监听接口
				if(mVoiceRecordListener!=null){
					mVoiceRecordListener.onActionUp();
				}
				
				v.setPressed(false);
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				// 表示在非录音区域按了UP  
				if (event.getY() < 0) {
					recordingUtil.invalidRecording();
					recordingContainer.setVisibility(View.INVISIBLE);
					isLocked = false;
				} else {
					String noPermissionHint = getResources().getString(R.string.recording_without_permission);
					String tooShortHint = getResources().getString(R.string.the_recording_time_is_too_short);
					// 表示在录音区域按了UP
					int length = recordingUtil.stopRecoding();// 录音时间
					// Outcome by returned length: over 500 sends; -1000 shows the no-permission
					// warning; anything else shows the too-short warning. Example: 300 leaves the
					// overlay up and isLocked true until RECORDING_HIDE arrives 1000 ms later.
					if (length > 500) {
						// 发送语音消息filePath, length
						
						if(mResultListener!=null){
							mResultListener.onVoiceResult(recordingUtil.getVoiceFilePath(), length);
						}
						
						recordingContainer.setVisibility(View.INVISIBLE);
						isLocked = false;
					} else if (length == -1000) {
						Message msg = micImageHandler.obtainMessage(RECORDING_WARNING);
						msg.obj = noPermissionHint;
						micImageHandler.sendMessage(msg);
					} else {
						Message msg = micImageHandler.obtainMessage(RECORDING_WARNING);
						msg.obj = tooShortHint;
						micImageHandler.sendMessage(msg);
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				// Treated like a release above the button: the clip is discarded and the listener
				// notified.
				if(mVoiceRecordListener!=null){
					mVoiceRecordListener.onActionUp();
				}
				v.setPressed(false);
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				recordingUtil.invalidRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
				isLocked = false;
				return true;
			default:
				return false;
			}
		}
	}
	
	private void checkVoicePower() {
		// Shows the notice in place of the press-to-talk button when permission is missing.
		if(noVoicePower){
			tvVoiceHandler.setVisibility(View.GONE);
			noPowerText.setVisibility(View.VISIBLE);
		}else{
			tvVoiceHandler.setVisibility(View.VISIBLE);
			noPowerText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置是否有录音权限
	 * @param flag 录音权限
	 */
	public void changeVoicePower(boolean flag){
		this.noVoicePower = flag;
		// Refreshes the voice views only while voice mode is on screen; otherwise the next switch
		// to voice applies the new flag.
		if (btnVoiceInputSwitcher.getVisibility() == View.GONE || btnTextInputSwitcher.getVisibility() == View.VISIBLE) {
			checkVoicePower();
		}
	}
	
}
