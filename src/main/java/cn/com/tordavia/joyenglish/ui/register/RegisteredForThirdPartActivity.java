/*
 * Collects what a user must still supply after a third-party login (student or teacher identity,
 * display name, sex, grade or school, and an optional avatar), then registers the user and logs
 * them in. Launch-intent extras seed the nickname, avatar URL, code and type. Click handling
 * switches the form between student and teacher layouts and checks input before submitting.
 * Avatars come from the gallery (request 2) or the camera (request 1), pass through a crop
 * activity (request 0), and are uploaded by the inner task. That task runs one of four numbered
 * jobs and reports back through onSuccess, which branches on a result tag. Grade and school
 * choices arrive as SelectSchoolEvent posts on the EventBus.
 */
package cn.com.tordavia.joyenglish.ui.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.QiniuHelper;
import cn.com.tordavia.joyenglish.core.register.task.LoginForThirdPartTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.event.SelectSchoolEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.YesNoDialog;
import cn.com.tordavia.joyenglish.utils.ImageUtils;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LocationHelper;
import cn.com.tordavia.joyenglish.utils.LogUtils;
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
 * 注册页面
 */
public class RegisteredForThirdPartActivity extends ProgressActivity implements TaskProcessListener {

    /**
     * Comes from the launching intent and is passed unchanged to both registration calls and to
     * the follow-up login task, as is type.
     */
    private String code;
    private String type; //类型
    private String nickName; //昵称
    private String userIcon; //用户头像
    /**
     * "0" means no grade chosen, and a student submit is refused while it is still "0"; init and
     * the teacher click reset it.
     */
    private String gradeIdStr = "0"; //年级ID
    /**
     * Set by onEventMainThread when the selected entity's type is not "grade"; sent as the school
     * id in teacher registration.
     */
    private String schoolIdStr; //学校ID
    private String schoolTypeStr; //学校类型
    /**
     * "1" or "2", set by the man and woman icons and defaulting to "1"; only student registration
     * sends it.
     */
    private String sexStr = "1";//性别

    private TextView mSchoolTv;
    private TextView mSelectSchoolTv;
    private EditText mNameEt;
    private ViewGroup ll_choose_identity_first;
    private View registered_info_for_third_select_teacher_ll;
    private LinearLayout mRegisteredInfoSelectLl;//选择年级、学校
    /**
     * Reassigned to a fresh task for every job (location, upload, submit), so it only ever holds
     * the most recent one.
     */
    private UserRegisteredForThirdPartTask userRegisteredForThirdPartTask;
    /**
     * Set by getCameraTempFile, because the request 1 result crops the file the camera was told to
     * write, read from this field instead of the returned Intent.
     */
    private Uri origUri;//拍照以后原图路径
    private TextView mSelectTv;
    private ImageView mRegisteredManIv;
    private ImageView mRegisteredWomanIv;
    private ImageView mNameBgIv;
    private CircleImageView mFaceIV;
    /**
     * Avatar value sent at registration: it starts as the third-party icon URL and is replaced by
     * the uploaded key when an upload response is OK.
     */
    private String protraitUrl;//用户上传头像路径
    /**
     * Starts as "4" in onNewIntent and becomes "2" after a successful upload; both values are
     * passed to registration as they stand.
     */
    private String avatarSource;//头像来源
    /**
     * Path of the latest camera or crop target, overwritten by both temp-file methods and read by
     * the upload task and the "userFace" display.
     */
    private String protraitPath;  //头像图片文件路径
    private File protraitFile; //头像图片File对象
    /**
     * Passed to the upload-token lookup and to the login task started after registration.
     */
    private AssetManager manager;
    /**
     * 选择头像
     */
    private TextView mChooseFaceTv;
    private LinearLayout mRegisteredInfoSexLl;
    private ImageView mCameraIv;
    private TextView mTextTv1;
    private TextView mTextTv2;
    private Button mSubmit;
    private TextView mStudentBtn;
    private TextView mTeacherBtn;
    /**
     * Three states: null until an identity is picked, true for teacher, false for student.
     * Handlers test for null before unboxing it.
     */
    private Boolean isTeacher = null;


    /**
     * Computed once, when the class loads, from the external storage root.
     */
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/joyenglish/Portrait/"; //头像文件保存目录
    /**
     * Last target returned by either temp-file method.
     */
    private Uri cropUri; //图片裁剪后路径
    /**
     * Crop output width and height in pixels, giving a 200x200 square.
     */
    private static final int CROP = 200; //裁剪图片宽高


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the intent extras into fields before the layout is set, so nickName and userIcon
        // already hold values when the views are filled.
        onNewIntent(getIntent());
        // Lets onEventMainThread receive SelectSchoolEvent posts; onDestroy undoes this.
        EventBus.getDefault().register(this);
        super.setContentView(R.layout.activity_registered_for_third_part);
        manager = getAssets();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Also called from onCreate. A later intent overwrites all four extras and resets
        // avatarSource to "4".
        nickName = intent.getStringExtra("nickName");
        userIcon = intent.getStringExtra("userIcon");
        code = intent.getStringExtra("code");
        type = intent.getStringExtra("type");
        avatarSource = "4";
    }

    @Override
    protected void renderPage() {

    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_registered;
    }


    /**
     * 重写initContentView方法对控件进行初始化
     */
    @Override
    protected void initContentView(View contentView) {
        mTextTv1 = (TextView) contentView.findViewById(R.id.registered_info_for_third_tv_1);
        mTextTv2 = (TextView) contentView.findViewById(R.id.registered_info_for_third_tv_2);

        mStudentBtn = (TextView) contentView.findViewById(R.id.registered_info_for_third_xs);
        mTeacherBtn = (TextView) contentView.findViewById(R.id.registered_info_for_third_js);

        mFaceIV = (CircleImageView) contentView.findViewById(R.id.registered_info_for_third_face_img);
        mCameraIv = (ImageView) contentView.findViewById(R.id.registered_info_for_third_face_camera);
        mChooseFaceTv = (TextView) contentView.findViewById(R.id.registered_info_for_third_face_choose);
        mRegisteredInfoSexLl = (LinearLayout) contentView.findViewById(R.id.registered_info_for_third_sex_ll);
        mRegisteredManIv = (ImageView) contentView.findViewById(R.id.registered_info_for_third_sex_man);
        mRegisteredWomanIv = (ImageView) contentView.findViewById(R.id.registered_info_for_third_sex_woman);
        mNameEt = (EditText) contentView.findViewById(R.id.registered_info_for_third_edit_01);
        mNameBgIv = (ImageView) contentView.findViewById(R.id.registered_info_for_third_img_01);
        // Pre-fills the name box with the third-party nickname; the user can edit it before
        // submitting.
        mNameEt.setText(nickName);
        mRegisteredInfoSelectLl = (LinearLayout) contentView.findViewById(R.id.registered_info_for_third_select_ll);
        mRegisteredInfoSelectLl.setOnClickListener(this);
        mSelectTv = (TextView) contentView.findViewById(R.id.registered_info_for_third_name_tv);
        mSchoolTv = (TextView) contentView.findViewById(R.id.registered_info_for_third_select_name_tv);
        mSelectSchoolTv = (TextView) contentView.findViewById(R.id.registered_info_for_third_select_text);
        mSubmit = (Button) contentView.findViewById(R.id.registered_info_for_third_btn);
        ll_choose_identity_first = (ViewGroup) contentView.findViewById(R.id.ll_choose_identity_first);
        registered_info_for_third_select_teacher_ll = contentView.findViewById(R.id.registered_info_for_third_select_teacher_ll);

        //初始化与监听
        ll_choose_identity_first.setOnClickListener(this);
        mStudentBtn.setOnClickListener(this);
        mTeacherBtn.setOnClickListener(this);
        mFaceIV.setOnClickListener(this);
        mCameraIv.setOnClickListener(this);
        mRegisteredManIv.setOnClickListener(this);
        mRegisteredWomanIv.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        // Only when the login supplied an icon: it is shown and used as the initial protraitUrl,
        // so registration sends it even if no new avatar is uploaded.
        if (StringUtils.isNotEmpty(userIcon)) {
            ImageLoaderHelper.displayImage(mFaceIV, userIcon);
            protraitUrl = userIcon;   //初始化头像
        }

        // Starts the form with no identity chosen.
        init0();
    }

    /**
     * Neutral state: both identity buttons unselected, the identity overlay visible, and the sex
     * and grade/school rows hidden. The form cannot be filled in until an identity is picked.
     */
    private void init0() {

        mStudentBtn.setText("我是学生");
        mStudentBtn.setTextColor(getResources().getColor(R.color.green_complete));
        mStudentBtn.setBackgroundResource(R.color.transparent);

        mTeacherBtn.setText("我是教师");
        mTeacherBtn.setTextColor(getResources().getColor(R.color.green_complete));
        mTeacherBtn.setBackgroundResource(R.color.transparent);

        ll_choose_identity_first.setVisibility(View.VISIBLE);
        mRegisteredInfoSexLl.setVisibility(View.GONE);
        registered_info_for_third_select_teacher_ll.setVisibility(View.GONE);
    }

    /**
     * Student layout: marks the student button, shows the sex row and the selection row labelled
     * for grade, and resets grade, school and name to "0" so a choice made under teacher is not
     * carried over. The red prompt shows that a selection is still needed.
     */
    private void init() {

        isTeacher = false;
        mTextTv1.setText("您当前的身份是:");
        mTextTv1.setTextColor(Color.BLACK);
        mTextTv2.setText("学生");
        mTextTv2.setTextColor(getResources().getColor(R.color.green_complete));

        mStudentBtn.setText("我是学生  √");
        mStudentBtn.setTextColor(getResources().getColor(R.color.white));
        mStudentBtn.setBackgroundResource(R.color.green_complete);

        mTeacherBtn.setText("我是教师");
        mTeacherBtn.setTextColor(getResources().getColor(R.color.green_complete));
        mTeacherBtn.setBackgroundResource(R.color.transparent);

        ll_choose_identity_first.setVisibility(View.GONE);
        mRegisteredInfoSexLl.setVisibility(View.VISIBLE);
        registered_info_for_third_select_teacher_ll.setVisibility(View.VISIBLE);
        mSelectTv.setText("所属年级:");
        gradeIdStr = "0";
        schoolIdStr = "0";
        schoolNameStr = "0";
        mSchoolTv.setText("");
        mSelectSchoolTv.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The overlay covers the form until an identity is chosen, so taps on it only repeat
            // the prompt.
            case R.id.ll_choose_identity_first:
                showErr("请先选择您的身份.");
                break;

            // Teacher layout mirrors init, but it hides the sex row and labels the selection row
            // for school. It resets the same three values to "0".
            case R.id.registered_info_for_third_js:
                isTeacher = true;
                mTextTv1.setText("您当前的身份是:");
                mTextTv1.setTextColor(Color.BLACK);
                mTextTv2.setText("教师");
                mTextTv2.setTextColor(getResources().getColor(R.color.green_complete));

                mTeacherBtn.setText("我是教师  √");
                mTeacherBtn.setTextColor(getResources().getColor(R.color.white));
                mTeacherBtn.setBackgroundResource(R.color.green_complete);

                mStudentBtn.setText("我是学生");
                mStudentBtn.setTextColor(getResources().getColor(R.color.green_complete));
                mStudentBtn.setBackgroundResource(R.color.transparent);

                mSelectTv.setText("所属学校:");

                mRegisteredInfoSexLl.setVisibility(View.GONE);
                ll_choose_identity_first.setVisibility(View.GONE);
                registered_info_for_third_select_teacher_ll.setVisibility(View.VISIBLE);

                gradeIdStr = "0";
                schoolIdStr = "0";
                schoolNameStr = "0";
                mSchoolTv.setText("");
                mSelectSchoolTv.setTextColor(getResources().getColor(R.color.red));
                break;
            case R.id.registered_info_for_third_xs:
                init();
                break;
            // Opens a gallery chooser with request 2; its result goes straight to cropping.
            case R.id.registered_info_for_third_face_img:
            case R.id.registered_info_for_third_face_choose: {
                startActivityForResult(Intent.createChooser(new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片"), 2);
            }
            break;
            // Opens the camera with request 1, writing to a fresh file. If storage is not mounted,
            // getCameraTempFile shows a toast and returns null, which is put in as the output
            // extra.
            case R.id.registered_info_for_third_face_camera: {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
                startActivityForResult(intent, 1);
            }
            break;
            //选择性别
            case R.id.registered_info_for_third_sex_man:
                // Swaps the check icons so exactly one sex is marked, and records the matching
                // value.
                mRegisteredManIv.setImageResource(R.drawable.ic_is_check);
                mRegisteredWomanIv.setImageResource(R.drawable.ic_un_check);
                sexStr = "1";
                break;
            case R.id.registered_info_for_third_sex_woman:
                mRegisteredWomanIv.setImageResource(R.drawable.ic_is_check);
                mRegisteredManIv.setImageResource(R.drawable.ic_un_check);
                sexStr = "2";
                break;
            //选择学校、年级
            case R.id.registered_info_for_third_select_ll:

                // Checked before isTeacher is unboxed below; with no identity chosen, only the
                // prompt is shown.
                if (isTeacher == null) {
                    showErr("请先选择您的身份.");
                    break;
                }
                // A teacher first runs job 4 (location lookup), and onSuccess then opens the
                // school list. A student goes straight to the grade list. Both lists report back
                // through SelectSchoolEvent.
                if (isTeacher) {

                    userRegisteredForThirdPartTask = new UserRegisteredForThirdPartTask(this, this);
                    userRegisteredForThirdPartTask.execute(4);
                } else {
                    startActivity(SelectGradeList_New_Activity.class);
                }

                break;
            case R.id.registered_info_for_third_btn:

                userRegisteredForThirdPartTask = new UserRegisteredForThirdPartTask(this, this);
                // The name is read before validation, and the task is created before the checks
                // decide whether it runs.
                String niceName = mNameEt.getText().toString();
                {
                    // Checks identity, then name format, then the grade or school choice, and
                    // stops at the first failure without running the task. Example: a student with
                    // a valid name but gradeIdStr still "0" sees "请选择年级" and nothing is submitted.
                    if (isTeacher == null) {
                        showErr("请选择您的身份.");
                        break;
                    } else if (!ValidateUtils.isName(niceName)) {
                        showErr("请输入正确格式的姓名.\n 支持2~15位中英文、数字、下划线或减号.");
                        break;
                    } else if (isTeacher) {
                        // The teacher check tests schoolNameStr, which stays "0" until a
                        // SelectSchoolEvent supplies a name.
                        if ("0".equalsIgnoreCase(schoolNameStr)) {
                            showErr("请选择学校");
                            break;
                        }
                        // Job 3 sends the name and schoolIdStr. The loading dialog is bound to
                        // this task and closed in onComplete.
                        userRegisteredForThirdPartTask.execute(3,niceName, schoolIdStr);
                        super.showLoadingDialog("正在提交,请稍后...", userRegisteredForThirdPartTask);
                    } else if (!isTeacher) {
                        if ("0".equalsIgnoreCase(gradeIdStr)) {
                            showErr("请选择年级");
                            break;
                        }
                        // Job 2 sends the name and gradeIdStr; sex, avatar, code and type are read
                        // from fields inside the task.
                        userRegisteredForThirdPartTask.execute(2, niceName, gradeIdStr);
                        super.showLoadingDialog("正在提交,请稍后...", userRegisteredForThirdPartTask);
                    }
                }
                break;
        }
    }

    /**
     * 提示打开定位
     */
    private void showDialog(BaseActivity context) {
        // Opens the yes/no dialog with request 100; when it returns RESULT_OK, onActivityResult
        // opens the school list without coordinates.
        Intent intent = new Intent(context, YesNoDialog.class);
        intent.putExtra("title", R.string.dlg_title_open_gps);
        intent.putExtra("content", context.getResources().getString(R.string.gps_error));
        intent.putExtra("type", 700001);
        context.startActivityForResult(intent, 100);
    }


    /**
     * 显示错误信息
     *
     * @param errMsg 错误信息
     */
    public void showErr(String errMsg) {
        // Modal alert whose single button only dismisses it; used for every validation message.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage(errMsg);
        dialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                    }
                }).create();
        dialog.show();
    }


    /**
     * Builds the crop output file. It creates the directory if needed, or returns null with a
     * toast when storage is not mounted. The name is joyenglish_crop_ plus a yyyyMMddHHmmss stamp,
     * so two crops in the same second share a name.
     */
    private Uri getUploadTempFile(Uri uri) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File savedir = new File(FILE_SAVEPATH);

            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            Toast.makeText(mContext, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        // Tries the non-standard Uri form first and resolves it as a standard image Uri only when
        // that yields nothing.
        String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

        // 如果是标准Uri
        if (StringUtils.isEmpty(thePath)) {
            thePath = ImageUtils.getAbsoluteImagePath(this, uri);
        }
        String ext = IoUtils.getFileFormat(thePath);
        // Keeps the source extension or falls back to jpg. Example: a source path ending in .png
        // gives joyenglish_crop_<stamp>.png, and an unresolved path gives .jpg.
        ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
        // 照片命名
        String cropFileName = "joyenglish_crop_" + timeStamp + "."
                + ext;
        // 裁剪头像的绝对路径
        protraitPath = FILE_SAVEPATH + cropFileName;
        // Repoints protraitPath and protraitFile at the crop output, so the later upload sends the
        // cropped image rather than the source.
        protraitFile = new File(protraitPath);
        cropUri = Uri.fromFile(protraitFile);
        return this.cropUri;

    }

    /**
     * 拍照后图片文件保存路径
     *
     * @return
     */
    private Uri getCameraTempFile() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            Toast.makeText(mContext, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        // 照片命名
        String cropFileName = "joyenglish_camera_" + timeStamp + ".jpg";
        // 拍照图片的绝对路径
        protraitPath = FILE_SAVEPATH + cropFileName;
        protraitFile = new File(protraitPath);

        cropUri = Uri.fromFile(protraitFile);
        // Kept separately because startActionCrop calls getUploadTempFile, which replaces cropUri
        // before the crop result arrives.
        this.origUri = this.cropUri;

        return this.cropUri;
    }

    /**
     * 裁剪图片
     *
     * @param data
     */
    private void startActionCrop(Uri data) {
        // Requests a square 1:1 crop scaled to CROP x CROP with request 0. The output extra comes
        // from getUploadTempFile, which also sets the path the upload reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");// 设置要裁剪的图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);// 输出图片大小
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving all fields as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    // 进入学校选择页面
                    Intent intent = new Intent(RegisteredForThirdPartActivity.this, SelectSchoolListActivity.class);
                    intent.putExtra("isSchool", false);
                    intent.putExtra("isAddSchool", false);
                    startActivity(intent);
                    break;
                }
                case 1: {
                    startActionCrop(origUri);
                    break;
                }
                case 2: {
                    // The gallery returns the picked image's Uri in the result Intent.
                    startActionCrop(data.getData());
                    break;
                }
                case 0: {
                    // Crop finished: job 1 uploads the file at protraitPath, which
                    // getUploadTempFile set before the crop started.
                    userRegisteredForThirdPartTask = new UserRegisteredForThirdPartTask(this, this);
                    userRegisteredForThirdPartTask.execute(1, protraitPath, protraitFile);
                    break;
                }

            }
        }
    }


    /**
     * One task for four jobs chosen by an Integer first argument: 1 uploads the avatar, 2 and 3
     * register a student or teacher, and 4 gets the location. Successful results carry the tags
     * "userFace", "register" and "local" that onSuccess branches on.
     */
    class UserRegisteredForThirdPartTask extends BusinessTask {
        private Bitmap protraitBitmap;
        private UserApi userApi = new UserApi();
        private LoginApi loginApi= new LoginApi();


        protected UserRegisteredForThirdPartTask(BaseActivity context,
                                                 TaskProcessListener processListener) {
            super(context, processListener);
        }

        /**
         * Adds the token, JSON-encoded, as the "x:result" custom parameter and uploads the outer
         * protraitFile.
         */
        protected void qiniuUpload(UpCompletionHandler handler, String QiNiuToken) throws AppException {
            Map<String, String> params = new HashMap<>();
            params.put("x:result", JsonUtils.toJSONString(QiNiuToken));
            QiniuHelper.upload(QiNiuToken, protraitFile, handler, params);
        }


        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            TaskResult result;
            // Casting to int requires the first argument to be an Integer; any other value throws.
            int TaskType = (int) params[0];
            if (TaskType == 1) {
                String proPathStr = (String) params[1];
                File proFile = (File) params[2];
                // An empty path or a missing file fails before any network call.
                if (StringUtils.isEmpty(proPathStr) || !proFile.exists()) {
                    return new FailedTaskResult<String>("图像不存在，上传失败.");
                }
                // 上传到服务器并保存到本地
                protraitBitmap = ImageUtils.loadImgThumbnail(proPathStr, 200, 200);
                if (protraitBitmap != null) {
                    try {
                        String QiNiuToken=loginApi.getQiniuToken(mContext,manager);
                        // The upload is asynchronous: complete runs later, after this job has
                        // already returned its success result. Only an OK response saves the
                        // bitmap to protraitPath, releases it and sets protraitUrl from the
                        // response "key" and avatarSource to "2".
                        qiniuUpload(new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo responseInfo, JSONObject json) {
                                if (responseInfo.isOK()) {
                                    LogUtils.d(TAG, "qiniu upload success: " + key);
                                    try {
                                        ImageUtils.saveImage(context, protraitPath, protraitBitmap);
                                        ImageUtils.releaseBitmap(protraitBitmap);
                                        protraitUrl = json.getString("key");
                                        avatarSource = "2";
                                        protraitBitmap = null;
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, e);
                                    }
                                }
                            }
                        }, QiNiuToken);
                    } catch (Exception e) {
                        // A failure while getting the token or starting the upload frees the
                        // bitmap and reports a network error.
                        ImageUtils.releaseBitmap(protraitBitmap);
                        protraitBitmap = null;
                        return new FailedTaskResult<String>("操作失败,请检查网络!");
                    }
                }
                result = new SuccessfulTaskResult<>(1, "userFace");
            } else if (TaskType == 2) {
                String nickName = (String) params[1];
                String gradeId = (String) params[2];
                // Sends the avatar values present when the job runs, so a submit made before an
                // upload completes carries the earlier URL and "4".
                DefaultApiEntity result1 = userApi.registerStudentForThirdPart(mContext, code,sexStr,gradeId, protraitUrl, avatarSource, nickName,type);
                result = new SuccessfulTaskResult<>(result1, "register");
            } else if (TaskType == 3) {
                String nickName = (String) params[1];
                String schoolId = (String) params[2];
                // Same as the student call but with a school id and no sex value.
                DefaultApiEntity result1 = userApi.registerTeacherForThirdPart(mContext, code,schoolId, protraitUrl, avatarSource, nickName,type);
                result = new SuccessfulTaskResult<>(result1, "register");
            } else if (TaskType == 4) {
                //获得定位
                Location location = LocationHelper.getCurrentLocation(context);
                result = new SuccessfulTaskResult<>(location, "local");
            } else {
                result = new FailedTaskResult<String>("操作失败,请检查网络!");
            }
            return result;
        }
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        // Closes whichever loading dialog is showing, on both success and failure.
        super.closeLoadingProgress();
    }

    @Override
    public void onFailed(Object... params) throws AppException {
    }


    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params != null) {
            Object[] otherParams = (Object[]) params[1];
            if ("register".equalsIgnoreCase((String) otherParams[0])) {
                // Clears stored config and course data, then logs in with the same code and type
                // and the original third-party nickname and icon, not the edited name.
                UserDbUtils.cleanConfigAndCourse(super.getDbHelper());

                LoginForThirdPartTask loginForThirdPartTask = new LoginForThirdPartTask(this, code, type, nickName, userIcon);
                loginForThirdPartTask.execute(manager);
                showLoadingDialog("正在登陆，请稍后......", loginForThirdPartTask);
            } else if ("userFace".equalsIgnoreCase((String) otherParams[0])) {
                // Shows the local cropped file rather than the uploaded copy.
                String imgUrl = ImageLoaderHelper.getSdcardUrl(protraitPath);
                ImageLoaderHelper.displayImage(mFaceIV, imgUrl);
            } else if ("local".equalsIgnoreCase((String) otherParams[0])) {
                Location location = (Location) params[0];

                Intent intent = new Intent(this, SelectSchoolListActivity.class);

                // Treats a null location or a zero latitude or longitude as no fix. Example:
                // latitude 0.0 opens the school list without coordinates, just as request 100
                // does.
                if (null != location && location.getLatitude() != 0.00 && location.getLongitude() != 0.00) {
                    intent.putExtra("isSchool", true);
                    intent.putExtra("isAddSchool", false);
                    intent.putExtra("latitude", String.valueOf(location.getLatitude()));
                    intent.putExtra("longitude", String.valueOf(location.getLongitude()));
                    intent.putExtra("idStr", "");
                } else {
                    intent.putExtra("isSchool", false);
                    intent.putExtra("isAddSchool", false);
                }
                startActivity(intent);
            }
        }
    }


    /**
     * "0" means no school chosen yet; the teacher submit check reads it.
     */
    private String schoolNameStr = "0";

    /**
     * Runs on the main thread. A "grade" typeId sets gradeIdStr and any other typeId sets
     * schoolIdStr; in both cases the name is shown and the prompt turns light gray.
     */
    public void onEventMainThread(SelectSchoolEvent event) {
        schoolTypeStr = event.getmSchoolEntity().getTypeId();
        if ("grade".equals(schoolTypeStr)) {
            gradeIdStr = event.getmSchoolEntity().getId().toString();
        } else {
            schoolIdStr = event.getmSchoolEntity().getId().toString();
        }
        schoolNameStr = event.getmSchoolEntity().getName();
        mSchoolTv.setText(schoolNameStr);
        mSelectSchoolTv.setTextColor(getResources().getColor(R.color.lightgray));
    }
}
