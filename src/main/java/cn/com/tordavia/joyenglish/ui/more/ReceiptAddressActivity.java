/*
 * Lets the user view and edit a delivery address made up of a contact name, an address and a
 * mobile number. On create it shows a loading overlay and runs ReceiptAddressTask as a query (type
 * 1), and onSuccess fills the form, picking "new" or "edit" wording for the title and the button.
 * Saving checks the three fields and reruns the task as an update (type 2). The flag string
 * carried with the result tells onSuccess which of the two requests finished, and an update closes
 * the screen.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ReceiptAddressEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.TeacherApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.ValidateUtils;

/**
 * 收货地址
 */
public class ReceiptAddressActivity extends BaseActivity implements View.OnClickListener, TaskProcessListener {

    /**
     * A new instance replaces this field for each request: the query made on create, and each save
     * that passes validation.
     */
    private ReceiptAddressTask  receiptAddressTask;

    private View                ll_back;
    private TextView            tv_center;
    private View                rl_loading;

    private EditText            ev_name;
    private ImageView           iv_delete_name;
    private EditText            ev_address;
    private ImageView           iv_delete_address;
    private EditText            et_mobile;
    private ImageView           iv_delete_mobile;
    private TextView            tv_save_edit;

    /**
     * These hold the values read at the last save tap. Only mobile is trimmed, so a name or
     * address made only of spaces passes the emptiness checks.
     */
    String                      name;
    String                      address;
    String                      mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiptaddress);
        initView();
        // The overlay is hidden again in onComplete, onFailed or onSuccess.
        rl_loading.setVisibility(View.VISIBLE);
        // The name, address and mobile arguments are empty because the type 1 branch of doTask
        // never reads them.
        receiptAddressTask = new ReceiptAddressTask(this, this, "", "", "", 1);// common
                                                                               // 全默认
        receiptAddressTask.execute();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        tv_center = (TextView) findViewById(R.id.tv_center);

        tv_save_edit = (TextView) findViewById(R.id.tv_save_edit);
        tv_save_edit.setOnClickListener(this);

        ev_name = (EditText) findViewById(R.id.tv_name);

        ev_address = (EditText) findViewById(R.id.tv_address);

        et_mobile = (EditText) findViewById(R.id.et_mobile);

        iv_delete_address = (ImageView) findViewById(R.id.iv_delete_address);
        iv_delete_address.setOnClickListener(this);
        iv_delete_mobile = (ImageView) findViewById(R.id.iv_delete_tel);
        iv_delete_mobile.setOnClickListener(this);
        iv_delete_name = (ImageView) findViewById(R.id.iv_delete_name);
        iv_delete_name.setOnClickListener(this);

        rl_loading = findViewById(R.id.rl_loading);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.tv_save_edit) {
            // Checks run in the order name, address, mobile, so only the first empty field is
            // reported per tap.
            name = ev_name.getText().toString();
            address = ev_address.getText().toString();
            mobile = et_mobile.getText().toString().trim();
            if (name == null || (name != null && name.length() == 0)) {
                Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
            } else if (address == null || (address != null && address.length() == 0)) {
                Toast.makeText(this, "请输入收货地址", Toast.LENGTH_SHORT).show();
            } else if (mobile == null || (mobile != null && mobile.length() == 0)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else {
                // 用传来的值和修改的值提交
                if (mobile != null && mobile.length() > 0) {// 手机号不为空时的验证
                    // Mobile is non-empty here, and only a number accepted by
                    // ValidateUtils.isMobile starts the update. Unlike the first query, the save
                    // does not show the loading overlay.
                    boolean isOk = ValidateUtils.isMobile(mobile);
                    if (isOk) {
                        receiptAddressTask = new ReceiptAddressTask(this, this, name, address, mobile, 2);// type
                                                                                                           // ==2
                                                                                                           // 表示仅保存，修改地址
                        receiptAddressTask.execute();
                    } else {
                        super.showToast("请输入正确的手机号");
                    }
                }
            }
        } else if (id == R.id.iv_delete_address) {
            // Each delete icon clears only its own field.
            ev_address.setText("");
        } else if (R.id.iv_delete_name == id) {
            ev_name.setText("");
        } else if (R.id.iv_delete_tel == id) {
            et_mobile.setText("");
        }
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        rl_loading.setVisibility(View.GONE);
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        rl_loading.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // params[0] is read as the task's data and params[1] as an Object array whose first
        // element is the flag string.
        if (params != null) {
            rl_loading.setVisibility(View.GONE);
            Object[] object = (Object[]) params[1];
            String flag = (String) object[0];
            if ("ReceiptAddress".equalsIgnoreCase(flag)) {
                ReceiptAddressEntity entity = (ReceiptAddressEntity) params[0];
                // The address counts as not yet saved only when there is no data, when all three
                // fields are null, or when all three are empty. Any other mix, even a partly filled
                // one, fills the form in edit mode.
                if (entity == null
                        || ((entity.getAddress() == null && entity.getName() == null && entity.getMobile() == null)
                                || ("".equals(entity.getAddress()) && "".equals(entity.getName()) && "".equals(entity
                                .getMobile())))) {
                    tv_center.setText("新增地址");
                    tv_save_edit.setText("保存");
                } else {
                    // setSelection puts the cursor at the end of each filled text, and a null
                    // value gives position 0.
                    ev_address.setText(entity.getAddress());
                    ev_address.setSelection(entity.getAddress() == null ? 0 : entity.getAddress().length());
                    ev_name.setText(entity.getName());
                    ev_name.setSelection(entity.getName() == null ? 0 : entity.getName().length());
                    et_mobile.setText(entity.getMobile());
                    et_mobile.setSelection(entity.getMobile() == null ? 0 : entity.getMobile().length());
                    // Edit wording is used when any of the three fields has content.
                    tv_center.setText("编辑地址");
                    tv_save_edit.setText("修改");
                }
            } else if ("UpdateReceiptAddress".equalsIgnoreCase(flag)) {
                // The update's returned data is not read; the flag alone confirms success before
                // the screen closes.
                Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    // 收货地址
    class ReceiptAddressTask extends BusinessTask {
        /**
         * Each task instance creates its own TeacherApi.
         */
        private TeacherApi userApi = new TeacherApi();
        private String     address;
        private String     name;
        private String     mobile;
        /**
         * 1 means query the saved address and 2 means submit the three values; any other type
         * yields a result with null data and no flag.
         */
        private int        type;

        public ReceiptAddressTask(BaseActivity context, TaskProcessListener processListener, String name,
                                  String address, String mobile, int type) {
            super(context, processListener);
            this.address = address;
            this.name = name;
            this.mobile = mobile;
            this.type = type;
        }

        /**
         * Each branch wraps getData() of the API response together with a flag that onSuccess
         * matches on. An AppException thrown by the API call leaves doTask without a result.
         */
        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            SuccessfulTaskResult result = null;
            if (type == 1) {
                // 收货地址查询
                ApiDataEntity<ReceiptAddressEntity> shareEntity = userApi.findRecevierInfo(ReceiptAddressActivity.this.mContext);
                result = new SuccessfulTaskResult<ReceiptAddressEntity>(shareEntity.getData(), "ReceiptAddress");
            } else if (type == 2) {
                // 新增或修改收货地址
                ApiDataEntity<ReceiptAddressEntity> shareEntity = userApi.updateRecevierInfo(
                        ReceiptAddressActivity.this.mContext, address, name, mobile);
                result = new SuccessfulTaskResult<ReceiptAddressEntity>(shareEntity.getData(), "UpdateReceiptAddress");

            } else {
                result = new SuccessfulTaskResult<ReceiptAddressEntity>(null);
            }
            return result;
        }

        /**
         * This only delegates to BusinessTask.
         */
        @Override
        protected void taskSuccess(TaskResult result) throws AppException {
            super.taskSuccess(result);
        }
    }

}
