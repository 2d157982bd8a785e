/*
 * Collects a parent's registration details (portrait, sex, display name and, for phone sign-up, a
 * password) and submits them through an inner BusinessTask. The launching intent selects phone
 * mode (mobile and record id) or third-party mode (code, face URL, type); that choice decides
 * whether the password field is shown and which register call runs. A portrait flows from the
 * gallery or camera into the system crop activity, then into task type 1, which uploads the
 * cropped file via QiniuHelper and stores the returned key in protraitUrl for the later register
 * call. Results come back through the TaskProcessListener callbacks, and a
 * CloseParentsRegisteredInfoEvent on the EventBus closes the screen.
 */
package cn.com.tordavia.joyenglish.ui.register;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.QiniuHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.event.CloseParentsRegisteredInfoEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.OneBtnBigDialog;
import cn.com.tordavia.joyenglish.ui.dialog.OneBtnDialog;
import cn.com.tordavia.joyenglish.utils.ImageUtils;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.ValidateUtils;
import cn.com.tordavia.joyenglish.widget.CircleImageView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParentsRegisteredInfoActivity extends ProgressActivity implements TaskProcessListener, View.OnFocusChangeListener,
        View.OnClickListener {

    /**
     * Folder for both camera captures and crop output, built from the external storage root once,
     * when the class loads.
     */
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/joyenglish/Portrait/";

    private CircleImageView mFaceIV;
    private ImageView mCameraIv;
    private TextView mChooseFaceTv;
    private LinearLayout mRegisteredInfoSexLl;
    private ImageView mRegisteredManIv;
    private ImageView mRegisteredWomanIv;
    private EditText mNameEt;
    private ImageView mNameBgIv;
    private EditText mPwdEt;
    private ImageView mPwdBgIv;
    private TextView mSelectTv;
    private TextView mSelectSchoolTv;
    private Button mSubmit;

    /**
     * Output width and height in pixels requested from the crop activity; the crop also uses a 1:1
     * aspect.
     */
    private static final int CROP = 200;

    private File protraitFile;

    private AssetManager manager;

    private Uri cropUri;

    /**
     * Absolute path of the current portrait file; getCameraTempFile sets it first, then
     * getUploadTempFile replaces it with the crop output path, so after cropping it names the
     * cropped image that task type 1 uploads.
     */
    private String protraitPath;

    /**
     * Avatar reference sent with registration: the face URL in third-party mode, or the key from a
     * successful upload, which resets it to "" before uploading.
     */
    private String protraitUrl;

    /**
     * Camera output URI, kept so that request code 1 can hand the same file to the crop step.
     */
    private Uri origUri;

    private String moblieStr;

    private String VCodeStr;

    private String childName;

    /**
     * Starts as "1" to match the default name suffix initContentView writes; the sex buttons
     * switch it between "1" and "2".
     */
    private String sexStr = "1";

    private String codeStr;

    private String faceStr;

    private String typeStr;

    private int sexInt;

    private UserRegisteredInfoTask userRegisteredInfoTask;

    private boolean isThirdPartyRegistered = false;

    /**
     * Sent only with the third-party register call; set to "4" when a face URL arrives in the
     * intent and to "2" after a successful upload.
     */
    private String avatarSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read and childName is fetched before setContentView; initContentView relies
        // on isThirdPartyRegistered, faceStr and childName already holding their values.
        super.onCreate(savedInstanceState);
        manager = getAssets();
        onNewIntent(getIntent());
        childName = mApp.getLoginUserEntity().getNickName();
        setContentView(R.layout.activity_registered_parents_info);
        // Registration here is matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without extras the screen cannot pick a mode, so it shows a toast and finishes. In phone
        // mode it keeps the mobile and record id, and in third-party mode it keeps the code, face
        // and type.
        Bundle b = intent.getExtras();
        if (b == null) {
            Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        isThirdPartyRegistered = b.getBoolean("isThird");
        sexInt = b.getInt("sex");
        if (!isThirdPartyRegistered) {
            moblieStr = b.getString("mobile");
            VCodeStr = b.getString("recordId");
        } else {
            codeStr = b.getString("code");
            faceStr = b.getString("face");
            typeStr = b.getString("type");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Request codes chain together: 2 (gallery pick) and 1 (camera) each lead to the crop at
        // 0, and 0 starts the upload in onActivityResult.
        switch (v.getId()) {
            case R.id.registered_parents_info_face_img:
            case R.id.registered_parents_info_face_choose:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
                break;
            case R.id.registered_parents_info_face_camera:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // getCameraTempFile returns null when external storage is not mounted, so the
                // camera is then started without an output file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
                startActivityForResult(intent, 1);
                break;
            case R.id.registered_parents_info_sex_man:
                mRegisteredManIv.setImageResource(R.drawable.ic_is_check);
                mRegisteredWomanIv.setImageResource(R.drawable.ic_un_check);
                sexStr = "1";
                // Picking a sex overwrites the name field with the child's nickname plus a father
                // or mother suffix, for example "Tom" becomes "Tom的爸爸", discarding any edits.
                mNameEt.setText(childName + "的爸爸");
                break;
            case R.id.registered_parents_info_sex_woman:
                mRegisteredWomanIv.setImageResource(R.drawable.ic_is_check);
                mRegisteredManIv.setImageResource(R.drawable.ic_un_check);
                sexStr = "2";
                mNameEt.setText(childName + "的妈妈");
                break;
            case R.id.registered_parents_info_btn:
                String nickName = mNameEt.getText().toString();
                // The task is created before validation, and only a valid name (and in phone mode
                // a non-empty, valid password) leads to execute. Task type 3 is third-party
                // registration with the name only; type 2 is phone registration with name and
                // password.
                userRegisteredInfoTask = new UserRegisteredInfoTask(this, this);
                if (!ValidateUtils.isName(nickName)) {
                    showDialog("请输入正确格式的姓名.\n 支持2~15位中英文、数字、下划线或减号.");
                } else {
                    if (isThirdPartyRegistered) {
                        userRegisteredInfoTask.execute(3, nickName);
                    } else {
                        String pwd = mPwdEt.getText().toString();
                        if (StringUtils.isEmpty(pwd)) {
                            showDialog("注册失败，密码不能为空.");
                        } else if (!ValidateUtils.ispwd(pwd)) {
                            showDialog("请输入正确格式的密码,\n 只允许6~16位字母或数字");
                        } else {
                            userRegisteredInfoTask.execute(2, nickName, pwd);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Opens the one-button dialog activity with the message in the "content" extra; showSuccDialog
     * does the same with the larger dialog.
     */
    private void showDialog(String msg) {
        Intent intent = new Intent(mContext, OneBtnDialog.class);
        intent.putExtra("content", msg);
        startActivity(intent);
    }

    private void showSuccDialog(String msg) {
        Intent intent = new Intent(mContext, OneBtnBigDialog.class);
        intent.putExtra("content", msg);
        startActivity(intent);
    }

    /**
     * Runs on the main thread when a CloseParentsRegisteredInfoEvent is posted to the default
     * EventBus.
     */
    public void onEventMainThread(CloseParentsRegisteredInfoEvent event) {
        ParentsRegisteredInfoActivity.this.finish();
    }

    /**
     * Builds the crop output file in FILE_SAVEPATH, named "joyenglish_crop_" plus a 14-digit
     * yyyyMMddHHmmss timestamp plus the source image's extension. It also stores the path, file
     * and URI in the fields the upload step reads, and returns null after a toast if storage is
     * not mounted.
     */
    private Uri getUploadTempFile(Uri uri) {
        Uri cropUri;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }

            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());
            // The source path is first resolved as a non-standard URI, and falls back to the
            // content-resolver lookup when that yields nothing.
            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

            if (StringUtils.isEmpty(thePath))
                thePath = ImageUtils.getAbsoluteImagePath(this, uri);

            String ext = IoUtils.getFileFormat(thePath);
            // If no extension can be read from the source path, for example when both lookups
            // fail, the crop file falls back to ".jpg".
            ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
            String cropFileName = "joyenglish_crop_" + timeStamp + "." + ext;

            protraitPath = FILE_SAVEPATH + cropFileName;
            protraitFile = new File(protraitPath);
            cropUri = Uri.fromFile(protraitFile);
            this.cropUri = cropUri;
        } else {
            Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
                    Toast.LENGTH_SHORT).show();
            cropUri = null;
        }
        return cropUri;
    }

    /**
     * Same storage check and folder creation as getUploadTempFile, but the name always ends in
     * ".jpg", and origUri is also set so that the camera result can be cropped.
     */
    private Uri getCameraTempFile() {
        Uri cropUri;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }

            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());

            // 照片命名
            String cropFileName = "joyenglish_camera_" + timeStamp + ".jpg";
            // 头像的绝对路径
            protraitPath = FILE_SAVEPATH + cropFileName;
            protraitFile = new File(protraitPath);

            cropUri = Uri.fromFile(protraitFile);
            this.cropUri = cropUri;
            this.origUri = this.cropUri;
        } else {
            Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
                    Toast.LENGTH_SHORT).show();
            cropUri = null;
        }
        return cropUri;
    }

    /**
     * 拍照或选图后裁剪
     *
     * @param data 原始图片
     */
    private void startActionCrop(Uri data) {
        // Asks the system crop action for a square CROP x CROP image written to the file from
        // getUploadTempFile; the result returns with request code 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 输出是X方向的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);// 输出X方向的像素
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);// 设置是否使用缩放
        intent.putExtra("scaleUpIfNeeded", true);// 设置是否扩大裁剪区
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored at every step.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The previous key is cleared so that a register call made during this upload
                    // does not send an old key; type 1 takes the crop output path and file.
                    protraitUrl = "";
                    userRegisteredInfoTask = new UserRegisteredInfoTask(this, this);
                    userRegisteredInfoTask.execute(1, protraitPath, protraitFile);
                    break;
                case 1:
                    startActionCrop(origUri);// 拍照后裁剪
                    break;
                case 2:
                    // A gallery pick hands its content URI to the crop step, while a camera result
                    // relies on origUri instead of the returned intent.
                    startActionCrop(data.getData());// 选图后裁剪
                    break;
            }
        }
    }

    @Override
    protected void renderPage() {
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_registered;
    }

    @Override
    protected void initContentView(View contentView) {
        mFaceIV = (CircleImageView) contentView
                .findViewById(R.id.registered_parents_info_face_img);
        mCameraIv = (ImageView) contentView
                .findViewById(R.id.registered_parents_info_face_camera);
        mChooseFaceTv = (TextView) contentView
                .findViewById(R.id.registered_parents_info_face_choose);
        mRegisteredInfoSexLl = (LinearLayout) contentView
                .findViewById(R.id.registered_parents_info_sex_ll);
        mRegisteredManIv = (ImageView) contentView
                .findViewById(R.id.registered_parents_info_sex_man);
        mRegisteredWomanIv = (ImageView) contentView
                .findViewById(R.id.registered_parents_info_sex_woman);
        mNameEt = (EditText) contentView
                .findViewById(R.id.registered_parents_info_edit_01);
        mNameBgIv = (ImageView) contentView
                .findViewById(R.id.registered_parents_info_img_01);
        mPwdEt = (EditText) contentView
                .findViewById(R.id.registered_parents_info_edit_02);
        mPwdBgIv = (ImageView) contentView
                .findViewById(R.id.registered_parents_info_img_02);
        // In third-party mode the password field and its background are hidden, and onClick never
        // reads the password.
        if (!isThirdPartyRegistered) {
            mPwdEt.setOnFocusChangeListener(this);
        } else {
            mPwdEt.setVisibility(View.GONE);
            mPwdBgIv.setVisibility(View.GONE);
        }
        mSubmit = (Button) contentView
                .findViewById(R.id.registered_parents_info_btn);

        mFaceIV.setOnClickListener(this);
        mCameraIv.setOnClickListener(this);

        mNameEt.setText(childName + "的爸爸");


        mRegisteredManIv.setOnClickListener(this);
        mRegisteredWomanIv.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        mNameEt.setOnFocusChangeListener(this);

        // A face URL from a third-party login is shown at once and used as the avatar, so
        // registration can go ahead without an upload.
        if (StringUtils.isNotEmpty(faceStr)) {
            ImageLoaderHelper.displayImage(mFaceIV, faceStr);
            protraitUrl = faceStr;
            avatarSource = "4";
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Whichever of the two fields gains focus gets the green hint and focused background,
        // while the other is dimmed; focus loss alone changes nothing.
        if (hasFocus && v.getId() == R.id.registered_parents_info_edit_01) {
            mNameEt.setHintTextColor(getResources().getColor(
                    R.color.green_complete));
            mPwdEt.setHintTextColor(getResources().getColor(R.color.dimgray));
            mNameBgIv.setImageResource(R.drawable.tv_bg_onfocus);
            mPwdBgIv.setImageResource(R.drawable.tv_bg_notfocus);
        } else if (hasFocus && v.getId() == R.id.registered_parents_info_edit_02) {
            mNameEt.setHintTextColor(getResources().getColor(R.color.dimgray));
            mPwdEt.setHintTextColor(getResources().getColor(
                    R.color.green_complete));
            mNameBgIv.setImageResource(R.drawable.tv_bg_notfocus);
            mPwdBgIv.setImageResource(R.drawable.tv_bg_onfocus);
        }
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        // Runs after the task ends, whether it succeeded or failed, to close the loading progress.
        super.closeLoadingProgress();
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // Only an AppException in params[1] is shown to the user: code 1 means the number is in
        // use, and 180 to 182 are binding errors. Other codes and failures without an exception
        // show no dialog.
        if (params.length > 1 && params[1] instanceof AppException) {
            if (((AppException) params[1]).getCode() == 1) {
                showDialog("该号码已被使用，请使用其他号码！");
            } else if (((AppException) params[1]).getCode() == 180) {
                showDialog("您将绑定的不是学生账号，\n请更换学生账号进行绑定!");
            } else if (((AppException) params[1]).getCode() == 181) {
                showDialog("执行绑定的不是家长帐号！");
            } else if (((AppException) params[1]).getCode() == 182) {
                showDialog("学生帐号已经被绑定。一个学生只能绑定一个爸爸、一个妈妈.");
            }
        }
    }

    /**
     * 注册或上传头像成功后更新页面显示
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSuccess(Object... params) throws AppException {
        // Compares the first element of params[1] against the tags doTask gives its results.
        // "register" opens the success dialog, and "userFace" shows the local cropped file in the
        // portrait view.
        if (null != params) {
            Object[] otherParams = (Object[]) params[1];
            if ("register".equalsIgnoreCase((String) otherParams[0])) {
                showSuccDialog("ok");
            } else if ("userFace".equalsIgnoreCase((String) otherParams[0])) {
                String imgUrl = ImageLoaderHelper.getSdcardUrl(protraitPath);
                ImageLoaderHelper.displayImage(mFaceIV, imgUrl);
            }
        }
    }

    /**
     * Runs one of three jobs picked by the integer in params[0], and reads and writes the
     * activity's portrait and registration fields directly.
     */
    class UserRegisteredInfoTask extends BusinessTask {

        private UserApi userApi = new UserApi();

        private Bitmap protraitBitmap;

        private LoginApi loginApi = new LoginApi();

        protected UserRegisteredInfoTask(BaseActivity context,
                                         TaskProcessListener processListener) {
            super(context, processListener);
        }

        /**
         * Attaches the token, serialized as JSON, as the "x:result" custom parameter, and uploads
         * the activity's protraitFile rather than a file passed in.
         */
        protected void qiniuUpload(UpCompletionHandler handler, String QiNiuToken)
                throws AppException
        {
            Map<String, String> params = new HashMap<>();
            params.put("x:result", JsonUtils.toJSONString(QiNiuToken));
            LogUtils.e(TAG, "" + params.keySet());
            QiniuHelper.upload(QiNiuToken, protraitFile, handler, params);
        }

        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            int TaskType = (Integer) params[0];
            TaskResult result = null;
            // Type 1 requires a non-empty path and an existing file. It loads a thumbnail of at
            // most 200x200, fetches an upload token and starts the upload, and returns the
            // "userFace" success without waiting for the completion handler.
            if (TaskType == 1) {
                String proPathStr = (String) params[1];
                File proFile = (File) params[2];
                if (!StringUtils.isEmpty(proPathStr) && proFile.exists()) {
                    protraitBitmap = ImageUtils.loadImgThumbnail(proPathStr, 200,
                            200);
                    if (protraitBitmap != null) {
                        try {
                            String QiNiuToken = loginApi.getQiniuToken(mContext,
                                    manager);
                            qiniuUpload(new UpCompletionHandler() {
                                @Override
                                public void complete(String key,
                                                     ResponseInfo responseInfo, JSONObject response) {
                                    // Only on an OK response does the handler save the bitmap back
                                    // to protraitPath, free it, and record the response "key" as
                                    // protraitUrl with avatarSource "2"; a failed response leaves
                                    // both fields unchanged.
                                    if (responseInfo.isOK()) {
                                        LogUtils.d(TAG, "qiniu upload success: " + key);
                                        try {
                                            ImageUtils.saveImage(context,
                                                    protraitPath, protraitBitmap);
                                            ImageUtils
                                                    .releaseBitmap(protraitBitmap);
                                            protraitUrl = response
                                                    .getString("key");

                                            avatarSource = "2";
                                            protraitBitmap = null;
                                        } catch (Exception e) {
                                            LogUtils.e(TAG, e);
                                        }
                                    }
                                }
                            }, QiNiuToken);
                        } catch (Exception e) {
                            // If fetching the token or starting the upload throws, the bitmap is
                            // freed and a network failure result is returned.
                            ImageUtils.releaseBitmap(protraitBitmap);
                            protraitBitmap = null;
                            return new FailedTaskResult<>(
                                    "操作失败,请检查网络!");
                        }
                    }
                    // When the thumbnail comes back null, no upload is attempted and this same
                    // success result is still returned.
                    result = new SuccessfulTaskResult<>(1, "userFace");
                } else {
                    result = new FailedTaskResult<>("图像不存在，上传失败.");
                }
            } else if (TaskType == 2) {
                String nickName = (String) params[1];
                String password = (String) params[2];
                // Phone registration sends the mobile and record id from the intent, the current
                // sex, the typed name and password, and whatever protraitUrl holds at this moment.
                DefaultApiEntity result1 = userApi.registerParent(mContext, moblieStr,
                        sexStr, nickName, password, VCodeStr, protraitUrl,
                        "2");
                result = new SuccessfulTaskResult<>(result1, "register");
            } else if (TaskType == 3) {
                String nickName = (String) params[1];
                // Third-party registration sends the code and type from the intent together with
                // the current avatar URL and source, with no password.
                DefaultApiEntity result1 = userApi.registerParentForThirdPart(mContext, codeStr,
                        sexStr, protraitUrl, avatarSource, nickName, typeStr);
                result = new SuccessfulTaskResult<>(result1, "register");
            } else {
                // Any type other than 1 to 3 returns this failure result.
                result = new FailedTaskResult<>("操作失败,请检查网络!");
            }
            return result;
        }
    }
}
