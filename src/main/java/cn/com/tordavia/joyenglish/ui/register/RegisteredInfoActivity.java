/*
 * Registration-details screen that collects a display name, password, sex, avatar and either a
 * grade (students) or a school (teachers), then registers the account and logs it in. User actions
 * in onClick, onActivityResult and the success dialog each start a new UserRegisteredInfoTask
 * whose first parameter is a numeric task type. doTask does the network or location work and tags
 * its result, and onSuccess dispatches on that tag to show the success dialog, store login data,
 * refresh the avatar or open the school list. The mobile number, record id and teacher flag come
 * from the launching intent, and the chosen grade or school arrives as an EventBus
 * SelectSchoolEvent. The task and the activity share state through fields, notably protraitPath,
 * protraitFile, protraitUrl and pwdStr.
 */
package cn.com.tordavia.joyenglish.ui.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.location.Location;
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

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.QiniuHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.event.SelectSchoolEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.net.OrgApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.MainActivity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.ImageUtils;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LocationHelper;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;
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

/**
 * Implements TaskProcessListener so every UserRegisteredInfoTask started here reports back to this
 * activity, and acts as the click and focus listener for the form views wired in initContentView.
 */
public class RegisteredInfoActivity extends ProgressActivity implements TaskProcessListener,View.OnFocusChangeListener, View.OnClickListener {

    /*提交按钮*/
    private Button mSubmit;
    /*姓名和密码输入框*/
    private EditText mNameEt,mPwdEt;
    /*复选框:男，女*/
    private ImageView mRegisteredManIv,mRegisteredWomanIv;
    /*用户头像*/
    private CircleImageView mFaceIV;
    /*拍头像*/
    private ImageView mCameraIv,mNameBgIv,mPwdBgIv;
    /*选头像*/
    private TextView mChooseFaceTv,mSelectTv,mSelectSchoolTv,mSchoolTv;
    /*头像头像源地址*/
    private Uri origUri,cropUri;
    /*android上传头像头像文件*/
    private File protraitFile;
    /*头像图片*/
    private String protraitPath,protraitUrl;
    //手机号码，验证码; 性别 1:男,2:女
    private String schoolTypeStr,schoolNameStr = "0",moblieStr,VCodeStr,pwdStr = null,sexStr = "1";
    /**
     * Read from the isTeacher extra, defaulting to false when absent. It picks the teacher path
     * (school, task 3) or the student path (grade, task 2) for the layout, the select click and
     * submit.
     */
    private boolean isTeacher = false;
    /**
     * "0" means no grade chosen yet, and student submit refuses while it is still "0". Only a
     * SelectSchoolEvent of type grade replaces it.
     */
    private String gradeIdStr="0";
    /**
     * Set from a SelectSchoolEvent whose type is not grade and sent to registerTeacher. The
     * teacher submit check looks at schoolNameStr, not at this field.
     */
    private String schoolIdStr;
    /*进行注册信息提交任务*/
    private UserRegisteredInfoTask userRegisteredInfoTask;
    /*用于裁剪上传的头像文件*/
    private static final int CROP = 200;
    /**存放摄像头拍照图片的文件夹地址*/
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/joyenglish/Portrait/";

    /**
     * Asset manager handed to the Qiniu token request and to login verification.
     */
    private AssetManager manager;
    private LinearLayout mRegisteredInfoSexLl,mRegisteredInfoStudentSelectLl,mRegisteredInfoTeacherSelectLl,mRegisteredInfoSelectLl;

    /**
     * Registers with EventBus here and unregisters in onDestroy, so grade or school picks made on
     * later screens reach onEventMainThread while this activity exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_registered_info);
        manager = this.getAssets();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Missing extras close the screen with a toast. Otherwise mobile becomes the phone number
        // and recordId is kept as VCodeStr, which both register calls send. Also called from
        // getMenuTitleResId with the launching intent.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        moblieStr = bundle.getString("mobile");
        VCodeStr = bundle.getString("recordId");
        isTeacher = bundle.getBoolean("isTeacher");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.registered_info_face_camera:
                // The camera writes the photo to the file from getCameraTempFile, which also
                // records it as origUri. Request code 1 sends it on to cropping in
                // onActivityResult.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
                startActivityForResult(intent, 1);
                break;
            case R.id.registered_info_face_img:
            case R.id.registered_info_face_choose:
                // Gallery pick uses request code 2, and the chosen image URI comes back in the
                // result intent's data.
                Intent choose = Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片");//action is ACTION_PICK
                startActivityForResult(choose, 2);
            break;
            case R.id.registered_info_sex_man:
                mRegisteredManIv.setImageResource(R.drawable.ic_is_check);
                mRegisteredWomanIv.setImageResource(R.drawable.ic_un_check);
                sexStr = "1";
                break;
            case R.id.registered_info_sex_woman:
                mRegisteredWomanIv.setImageResource(R.drawable.ic_is_check);
                mRegisteredManIv.setImageResource(R.drawable.ic_un_check);
                sexStr = "2";
                break;
            case R.id.registered_info_select_ll:
                //教师：定位后选学校；学生：展示选年级界面

                if(isTeacher){
                    userRegisteredInfoTask = new UserRegisteredInfoTask(this, this);
                    userRegisteredInfoTask.execute(5);
                }else{
                    startActivity(SelectGradeList_New_Activity.class);
                }
                break;
            case R.id.registered_info_btn:
                String niceName = mNameEt.getText().toString().trim();
                String pwd = mPwdEt.getText().toString();
                // Checks run in order: name format, empty password, password format, then grade or
                // school. The first failure shows a dialog and returns without executing the task
                // built here.
                userRegisteredInfoTask = new UserRegisteredInfoTask(this, this);
                if (!ValidateUtils.isName(niceName)) {
                    showErr("请输入正确格式的姓名.\n 支持2~15位中英文、数字、下划线或减号.");
                    return;
                }
                if (StringUtils.isEmpty(pwd)) {
                    showErr("注册失败，密码不能为空.");
                    return;
                }
                if (!ValidateUtils.ispwd(pwd)) {
                    showErr("请输入正确格式的密码,只允许6~16位字母或数字");
                    return;
                }
                if(isTeacher){
                    // schoolNameStr starts as "0" and changes only when a selection event arrives,
                    // so "0" means no school picked.
                    if("0".equalsIgnoreCase(schoolNameStr)){
                        showErr("请选择学校");
                        return;
                    }
                    // Task 3 takes nickname, password and school id. The mobile, record id and
                    // avatar key are read from fields inside doTask.
                    userRegisteredInfoTask.execute(3, niceName, pwd, schoolIdStr);
                    super.showLoadingDialog("正在提交,请稍后...", userRegisteredInfoTask);
                }else{
                    if("0".equalsIgnoreCase(gradeIdStr)){
                        showErr("请选择年级");
                        return;
                    }
                    // Task 2 takes nickname, password and grade id. Sex is read from sexStr, which
                    // is "1" unless the woman option was tapped.
                    userRegisteredInfoTask.execute(2, niceName, pwd, gradeIdStr);
                    super.showLoadingDialog("正在提交,请稍后...", userRegisteredInfoTask);
                }
                break;
        }
    }

    /**
     * 错误信息
     * */
    public void showErr(String errMsg){
        // The OK button only dismisses the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage(errMsg);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dialog.show();
    }

    /**
     * 注册成功提示，确定后登录
     * */
    public void showSuccess(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("注册成功!");
        // Confirming starts task 4 with the registered mobile and the password currently in the
        // field, logging the new account in.
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pwd = mPwdEt.getText().toString();
                userRegisteredInfoTask = new UserRegisteredInfoTask(RegisteredInfoActivity.this, RegisteredInfoActivity.this);
                userRegisteredInfoTask.execute(4, moblieStr, pwd);
                RegisteredInfoActivity.this.showLoadingDialog(userRegisteredInfoTask);
            }
        }).create();
        dialog.show();
    }

    /**
     * 为头像裁剪生成uri
     */
    private Uri getUploadTempFile(Uri uri) {
        // Creates the portrait folder on demand. Returns null when external storage is not
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The source path is resolved first as a non-standard URI and otherwise through the media
        // store, only to reuse its file extension.
        String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
        //如果是标准Uri
        if (StringUtils.isEmpty(thePath)) {
            thePath = ImageUtils.getAbsoluteImagePath(this, uri);
        }
        String ext = IoUtils.getFileFormat(thePath);
        // Falls back to jpg when no extension is found, giving a name like joyenglish_crop_ plus a
        // 14-digit timestamp plus .jpg.
        ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
        // 照片命名
        String cropFileName = "joyenglish_crop_" + timeStamp + "." + ext;
        // 裁剪头像的绝对路径
        protraitPath = FILE_SAVEPATH + cropFileName;
        // Replaces the path and file set by getCameraTempFile, so the later upload (task 1) reads
        // the cropped image rather than the raw photo.
        protraitFile = new File(protraitPath);

        cropUri = Uri.fromFile(protraitFile);
        return this.cropUri;
    }
    /**
     * 生成摄像头照片存储文件
     */
    private Uri getCameraTempFile() {
        // Same storage check as getUploadTempFile, but the name always ends in .jpg and uses the
        // camera prefix.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // 照片命名
        String cropFileName = "joyenglish_camera_" + timeStamp + ".jpg";
        // 裁剪头像的绝对路径
        protraitPath = FILE_SAVEPATH + cropFileName;
        protraitFile = new File(protraitPath);

        cropUri = Uri.fromFile(protraitFile);
        // origUri keeps the camera file, because cropUri and protraitPath are replaced when the
        // crop target is made.
        this.origUri = this.cropUri;
        return this.cropUri;
    }

    /**
     * 拍照后裁剪
     *
     * @param data   原始图片
     */
    private void startActionCrop(Uri data) {
        // A 1:1 aspect with outputX and outputY set to CROP asks for a 200 by 200 square, written
        // to the URI from getUploadTempFile. The result returns with request code 0.
        Intent intent = new Intent("com.android.camera.action.CROP");// 打开系统自带的裁剪图片的intent
        intent.setDataAndType(data, "image/*");
        intent.putExtra("output", getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled pickers do nothing. Code 0 is the finished crop
        // and uploads it as task 1, code 1 is the camera and crops origUri, and code 2 is the
        // gallery and crops the returned URI.
        if (resultCode == -1) {
            switch (requestCode) {
                case 0:
                    userRegisteredInfoTask = new UserRegisteredInfoTask(this,this);
                    userRegisteredInfoTask.execute(1,protraitPath,protraitFile);
                    break;
                case 1:
                    startActionCrop(origUri);// 拍照后裁剪
                    break;
                case 2:
                    startActionCrop(data.getData());// 选图后裁剪
                    break;
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each SelectSchoolEvent. An entity of type grade
     * fills gradeIdStr and any other type fills schoolIdStr. Either way its name replaces "0" in
     * schoolNameStr and is shown.
     */
    public void onEventMainThread(SelectSchoolEvent event) {
        schoolTypeStr = event.getmSchoolEntity().getTypeId();
        if("grade".equals(schoolTypeStr)){
            gradeIdStr = event.getmSchoolEntity().getId().toString();
        }else {
            schoolIdStr = event.getmSchoolEntity().getId().toString();
        }

        schoolNameStr = event.getmSchoolEntity().getName();
        mSchoolTv.setText(schoolNameStr);
        mSelectSchoolTv.setTextColor(getResources().getColor(R.color.lightgray));
    }

    @Override
    protected void renderPage() {

    }

    @Override
    protected int getMenuTitleResId() {
        // Loads the intent extras into the fields as a side effect before returning the title.
        onNewIntent(getIntent());
        return R.string.pageMenu_registered;
    }

    @Override
    protected void initContentView(View contentView) {
        mFaceIV = (CircleImageView) contentView.findViewById(R.id.registered_info_face_img);
        mCameraIv = (ImageView) contentView.findViewById(R.id.registered_info_face_camera);
        mChooseFaceTv = (TextView) contentView.findViewById(R.id.registered_info_face_choose);
        mRegisteredInfoSexLl = (LinearLayout) contentView.findViewById(R.id.registered_info_sex_ll);
        mRegisteredManIv = (ImageView) contentView.findViewById(R.id.registered_info_sex_man);
        mRegisteredWomanIv = (ImageView) contentView.findViewById(R.id.registered_info_sex_woman);
        mNameEt = (EditText) contentView.findViewById(R.id.registered_info_edit_01);
        mPwdEt= (EditText) contentView.findViewById(R.id.registered_info_edit_02);
        mNameBgIv = (ImageView) contentView.findViewById(R.id.registered_info_img_01);
        mPwdBgIv = (ImageView) contentView.findViewById(R.id.registered_info_img_02);
        mRegisteredInfoStudentSelectLl = (LinearLayout) contentView.findViewById(R.id.registered_info_select_stu_ll);
        mRegisteredInfoTeacherSelectLl = (LinearLayout) contentView.findViewById(R.id.registered_info_select_teacher_ll);
        mRegisteredInfoSelectLl = (LinearLayout) contentView.findViewById(R.id.registered_info_select_ll);
        mRegisteredInfoSelectLl.setOnClickListener(this);

        mSelectTv = (TextView) contentView.findViewById(R.id.registered_info_name_tv);
        mSelectSchoolTv = (TextView) contentView.findViewById(R.id.registered_info_select_text);

        //若是教师注册：最后一个布局（选年级）为展示学校
        if (isTeacher) {
            // Teachers see the school label and no sex selector. Students see the sex row and the
            // grade label.
            mSelectTv.setText("所属学校:");
            mRegisteredInfoSexLl.setVisibility(View.GONE);
            mSelectSchoolTv.setVisibility(View.VISIBLE);
            } else {
                mRegisteredInfoSexLl.setVisibility(View.VISIBLE);
                mSelectTv.setText("所属年级:");
                mSelectSchoolTv.setVisibility(View.VISIBLE);
            }
        mSchoolTv= (TextView) contentView.findViewById(R.id.registered_info_select_name_tv);
        mSubmit = (Button) contentView.findViewById(R.id.registered_info_btn);

        mFaceIV.setOnClickListener(this);
        mCameraIv.setOnClickListener(this);
        mRegisteredManIv.setOnClickListener(this);
        mRegisteredWomanIv.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        // Both text fields share onFocusChange to swap their highlight.
        mNameEt.setOnFocusChangeListener(this);
        mPwdEt.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus changes anything: the focused field gets the green hint and the focus
        // background, and the other field gets the gray hint and the plain background.
        if(hasFocus && v.getId() == R.id.registered_info_edit_01){
            mNameEt.setHintTextColor(getResources().getColor(R.color.green_complete));
            mPwdEt.setHintTextColor(getResources().getColor(R.color.dimgray));
            mNameBgIv.setImageResource(R.drawable.tv_bg_onfocus);
            mPwdBgIv.setImageResource(R.drawable.tv_bg_notfocus);
        }else if(hasFocus && v.getId() == R.id.registered_info_edit_02){
            mNameEt.setHintTextColor(getResources().getColor(R.color.dimgray));
            mPwdEt.setHintTextColor(getResources().getColor(R.color.green_complete));
            mNameBgIv.setImageResource(R.drawable.tv_bg_notfocus);
            mPwdBgIv.setImageResource(R.drawable.tv_bg_onfocus);
        }
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        // Closes the loading dialog opened on submit or after the success dialog.
        super.closeLoadingProgress();
    }

    @Override
    public void onFailed(Object... params) throws AppException {

    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // params[1] is read as an Object array whose first element is the tag given to
        // SuccessfulTaskResult in doTask: register, login, userFace or local.
        if(params != null) {
            Object[] otherParams = (Object[]) params[1];
            if ("register".equalsIgnoreCase((String) otherParams[0])) {
                showSuccess();
            }else if ("login".equalsIgnoreCase((String) otherParams[0])) {
                //keep local login info
                SpfUtils.keepPreference(this, "loginCode", moblieStr);
                // pwdStr was set by task 4 to the password it logged in with, so the stored pair
                // matches the one just verified.
                SpfUtils.keepPreference(this, "password", pwdStr);
                //第一次登陆，需要清除本地账号相关信息
                UserDbUtils.cleanConfigAndCourse(super.getDbHelper());
                // Local config and course data are cleared first, then the main screen opens and
                // this one closes.
                startActivity(MainActivity.class);
                this.finish();
            }else if ("userFace".equalsIgnoreCase((String) otherParams[0])) {
                // Shows the local cropped file at protraitPath, not the uploaded copy.
                String imgUrl = ImageLoaderHelper.getSdcardUrl(protraitPath);
                ImageLoaderHelper.displayImage(mFaceIV, imgUrl);
            }else if ("local".equalsIgnoreCase((String) otherParams[0])) {
                Location location = (Location) params[0];
                Intent intent = new Intent(this, SelectSchoolListActivity.class);
                // A null location, or an exact zero latitude or longitude, counts as no fix: the
                // list opens with isSchool false and no coordinates. Otherwise both coordinates
                // are passed as strings with an empty idStr.
                if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                    intent.putExtra("isSchool", false);
                    intent.putExtra("isAddSchool", false);
                } else {
                    intent.putExtra("isSchool", true);
                    intent.putExtra("isAddSchool", false);
                    intent.putExtra("latitude", String.valueOf(location.getLatitude()));
                    intent.putExtra("longitude", String.valueOf(location.getLongitude()));
                    intent.putExtra("idStr", "");
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Runs one operation per execute call, chosen by the Integer in params[0]. Type 1 uploads the
     * portrait, 2 and 3 register a student or a teacher, 4 logs in and 5 gets the location; any
     * other value gives a failed result. As an inner class it reads and writes the activity's
     * fields.
     */
    class UserRegisteredInfoTask extends BusinessTask {
        /**
         * Thumbnail kept between doTask and the upload callback, which saves it and then releases
         * it.
         */
        private Bitmap protraitBitmap;
        private UserApi userApi = new UserApi();
        private LoginApi loginApi = new LoginApi();
        private OrgApi orgApi = new OrgApi();

        protected UserRegisteredInfoTask(BaseActivity context, TaskProcessListener processListener) {
            super(context, processListener);
        }

        /**
         * Uploads the activity's protraitFile, not a passed file, with the token and an x:result
         * custom parameter holding the token as JSON.
         */
        protected void qiniuUpload(UpCompletionHandler handler, String QiNiuToken) throws AppException {
            Map<String, String> params = new HashMap<String, String>();
            params.put("x:result", JsonUtils.toJSONString(QiNiuToken));
            LogUtils.e(TAG,""+params.keySet());
            QiniuHelper.upload(QiNiuToken,protraitFile, handler, params);
        }

        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            TaskResult result;
            int TaskType = (Integer)params[0];
            if(TaskType == 1){
                String proPathStr = (String)params[1];
                File proFile = (File)params[2];
                // Needs a non-empty path and an existing file; otherwise the task fails with an
                // image-missing message.
                if(!StringUtils.isEmpty(proPathStr) && proFile.exists()){
                    // Decodes a 200 by 200 thumbnail. If that yields null the upload is skipped,
                    // but the result is still the userFace success.
                    protraitBitmap = ImageUtils.loadImgThumbnail(proPathStr, 200, 200);
                    if(protraitBitmap != null){
                        try {
                            final String QiNiuToken = loginApi.getQiniuToken(mContext, manager);
                            qiniuUpload(new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // On a successful upload the thumbnail is written back to
                                    // protraitPath and released, and the response key becomes
                                    // protraitUrl, which tasks 2 and 3 send as the avatar.
                                    if (info.isOK()) {
                                        LogUtils.d(TAG, "qiniu upload success: " + key);
                                        try {
                                            ImageUtils.saveImage(context, protraitPath, protraitBitmap);
                                            ImageUtils.releaseBitmap(protraitBitmap);
                                            protraitUrl = response.getString("key");
                                            protraitBitmap = null;
                                        }catch (Exception e){
                                            LogUtils.e(TAG, e);
                                        }
                                    }
                                }
                            }, QiNiuToken);
                        }catch (Exception e){
                            // A failure getting the token or starting the upload releases the
                            // thumbnail and fails the task with a network message.
                            ImageUtils.releaseBitmap(protraitBitmap);
                            protraitBitmap = null;
                            return new FailedTaskResult<Boolean>("操作失败,请检查网络!");
                        }

                    }
                    result = new SuccessfulTaskResult<Integer>(1,"userFace");
                }else {
                    result = new FailedTaskResult<Boolean>("图像不存在，上传失败.");
                }
            }else if(TaskType == 2){
                String nickName = (String)params[1];
                String password = (String)params[2];
                String gradeId = (String)params[3];
                // The avatar sent is whatever protraitUrl holds at this moment, which is null if
                // no upload has completed.
                DefaultApiEntity entity = userApi.registerStudent(mContext,moblieStr,sexStr,nickName,password,VCodeStr,gradeId,protraitUrl, "2");
                result = new SuccessfulTaskResult<DefaultApiEntity>(entity, "register");
            }else if(TaskType == 3){
                String nickName = (String)params[1];
                String password = (String)params[2];
                String schoolId= (String)params[3];
                DefaultApiEntity entity = userApi.registerTeacher(mContext,moblieStr,VCodeStr,schoolId,nickName,password,protraitUrl, "2");
                result = new SuccessfulTaskResult<DefaultApiEntity>(entity, "register");
            }else if (TaskType == 4) {
                String loginStr = (String) params[1];
                // Stored in the field so onSuccess can save the same password into preferences.
                pwdStr = (String) params[2];
                AppContext ac = (AppContext) getApplication();
                boolean isLogin = ac.loginVerify(loginStr, pwdStr, manager);
                // The login status is saved whether verification succeeded or not. Only a success
                // produces the login tag that onSuccess acts on.
                SpfUtils.updateUserLoginStatu(this.context, isLogin);
                result = isLogin ? new SuccessfulTaskResult<Boolean>(isLogin, "login") : new FailedTaskResult<Boolean>(
                        "操作失败,请检查网络!");
            } else if (TaskType == 5) {
                // The location, which may be null, is passed to onSuccess under the local tag;
                // onSuccess decides whether it counts as a usable fix.
                Location location = LocationHelper.getCurrentLocationNew(mContext);
                result = new SuccessfulTaskResult<Location>(location, "local");
            }  else{
                result = new FailedTaskResult<Boolean>("操作失败,请检查网络!");
            }
            return result;
        }
    }
}
