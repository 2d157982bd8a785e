/*
 * Lets the user pay for a VIP plan with WeChat or Alipay and then records the upgrade. Tapping a
 * payment row starts a task that fetches signed order data. The task reports back through
 * onSuccess with a tag: tag "1" hands a PayReq to the WeChat app, and tag "2" runs the Alipay SDK
 * on a worker thread and posts the outcome to payHandler. The WeChat outcome arrives later as a
 * ResultForPayEvent over EventBus. Either success path starts PaySuccessTask, whose tag "3" result
 * updates the logged-in user and reopens the VIP detail screen.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.AliPrepareDetailEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.PayResult;
import cn.com.tordavia.joyenglish.ui.vip.entity.PaySuccessEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.PrepareDetailEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.ResultForPayEvent;
import cn.com.tordavia.joyenglish.ui.vip.task.ALiPayTask;
import cn.com.tordavia.joyenglish.ui.vip.task.PaySuccessTask;
import cn.com.tordavia.joyenglish.ui.vip.task.WXPayTask;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 选择支付方式界面 暂定微信/支付宝
 */
@SuppressLint("HandlerLeak")
public class PayWayActivity extends BaseActivity implements View.OnClickListener, TaskProcessListener {

    // 微信支付
    private IWXAPI iWXApi;

    private View llOutSize, rlWechat, rlAli;
    private TextView tvCancer;

    /**
     * Plan id read from the launching intent's "id" extra and passed unchanged to both order
     * tasks; it stays 0 when there is no intent.
     */
    private Integer payTypeId = 0;

    /**
     * prepareId is kept from the WeChat order so the EventBus callback can pass it to
     * PaySuccessTask, and outTradeNo is kept from the Alipay order for the same use in payHandler.
     * Each success path sends one of them and an empty string in place of the other.
     */
    private String prepareId, outTradeNo;

    /**
     * Receives the Alipay outcome on the main thread, because the SDK call runs on a background
     * thread and toasts and views must not be touched there.
     */
    private Handler payHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives the WeChat
        // result only while this screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_vip_payway);

        // Must be registered before onSuccess calls sendReq on it.
        iWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        iWXApi.registerApp("YOUR_WECHAT_APP_ID");

        initView();

        int a = ConfigHelper.getEvalColorFlag(), b = ConfigHelper.getEvalStartFlag(), c = ConfigHelper.getVipFlag();
        int flag = a + b + c;

        if (getIntent() != null) {
            payTypeId = getIntent().getExtras().getInt("id");
        }

        payHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The message object is turned into its string form and parsed again into a
                    // PayResult before its status is read.
                    PayResult result = new PayResult(msg.obj + "");
                    // Only the status string "9000" counts as success; any other status shows a
                    // failure toast and leaves the user's VIP state untouched.
                    if (result.getResultStatus().equalsIgnoreCase("9000")) {
                        showToast("支付成功");
                        // The local user is marked VIP before the server is told, so the flag is
                        // already set when PaySuccessTask runs.
                        mApp.getLoginUserEntity().setVipFlag(true);
                        new PaySuccessTask(PayWayActivity.this, PayWayActivity.this, "", outTradeNo).execute();
                    } else {
                        showToast("支付失败");
                    }
                }

            }
        };
    }

    private void initView() {
        tvCancer = (TextView) findViewById(R.id.tv_cancer);
        llOutSize = findViewById(R.id.ll_outsize);
        rlWechat = findViewById(R.id.rl_wechat);
        rlAli = findViewById(R.id.rl_ali);

        llOutSize.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
        rlAli.setOnClickListener(this);
        tvCancer.setOnClickListener(this);
    }

    /**
     * Adds the exit animation to every close: the outside area, the cancel text and the success
     * path.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.push_up_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_outsize:
                finish();
                break;
            case R.id.tv_cancer:
                finish();
                break;
            case R.id.rl_wechat:
            	// The WeChat row stays disabled until onSuccess or onFailed restores its listener,
            	// so repeated taps do not start parallel order tasks; the Alipay row keeps its
            	// listener.
            	new WXPayTask(PayWayActivity.this, this, payTypeId).execute();
            	rlWechat.setOnClickListener(null);
                break;
            case R.id.rl_ali:
            	new ALiPayTask(this, this, payTypeId).execute();
            	
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(Object... params) throws AppException {

    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // Re-enables only the WeChat row; nothing is shown to the user here.
        rlWechat.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // The second argument is read as an Object[] whose first element is a string tag naming
        // which task answered; the first argument is that task's result entity.
        Object[] objParams = (Object[]) params[1];
        String tag = (String) objParams[0];

        // 微信
        if ("1".equals(tag)) {
            // Re-enabled as soon as any WeChat order reply arrives, whether or not the payment can
            // then start.
            rlWechat.setOnClickListener(this);
            // 如果没有安装微信
            if (!iWXApi.isWXAppInstalled()) {
                showToast("您还未安装微信");
            } else {
                PrepareDetailEntity entity = (PrepareDetailEntity) params[0];
                if (entity == null) {
                    showToast("null");
                } else {
                    prepareId = entity.getPrepayid();
                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.nonceStr = entity.getNoncestr();
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = entity.getPartnerid();
                    request.sign = entity.getSign();
                    request.timeStamp = entity.getTimestamp();
                    request.prepayId = entity.getPrepayid();
                    // Hands the order to the WeChat app; the result does not come back here but
                    // later as a ResultForPayEvent.
                    iWXApi.sendReq(request);
                }
            }
            // 支付宝
        } else if ("2".equals(tag)) {
            final AliPrepareDetailEntity entity = (AliPrepareDetailEntity) params[0];
            if (entity == null) {
                showToast("null");
            } else {
                outTradeNo = entity.getOut_trade_no();
                
                // The order string is built on the main thread, so the worker only calls the SDK;
                // both values are final because the anonymous Runnable captures them.
                final String payInfo = getOrderInfo(entity);
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PayWayActivity.this);
                        // The call blocks until the Alipay flow returns, which is why it runs on
                        // its own thread.
                        String resultString = alipay.pay(payInfo, true);
                        PayResult result = new PayResult(resultString);
                        Message msg = new Message();
                        // what = 1 is the only value payHandler acts on.
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);

                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        } else if ("3".equals(tag)) {
        	PaySuccessEntity entity = (PaySuccessEntity) params[0];
			if (entity == null) {
				showToast("null");
			} else {
            // Each step is wrapped separately, so a failure in one does not stop the next ones or
            // the move to the VIP detail screen.
            try {
            	mApp.getLoginUserEntity().setVipExpireDateDesc(entity.getVipExpireDateDesc());
        		mApp.getLoginUserEntity().setVipValidDays(entity.getValidDays());
            } catch (Exception e) {
				}
            try {
            	// Closes the upgrade and detail screens through AppManager before a new detail
            	// screen is started with the updated user data.
            	AppManager.getAppManager().finishActivity(UpGradeToVIPActivity.class);
            } catch (Exception e) {
				}
            try {
            	AppManager.getAppManager().finishActivity(VIPDetailActivity.class);
            } catch (Exception e) {
				}
            Intent intent = new Intent(this, VIPDetailActivity.class);
            startActivity(intent);
            
            finish();
			}
		}
    }
    
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus delivers this on the main thread. An error code of 0 marks the user VIP and reports
	 * prepareId to the server, -2 is shown as a user cancel, and any other code as a failure.
	 */
	public void onEventMainThread(ResultForPayEvent event) {
		if (event.getErrCode() == 0) {
            showToast("支付成功");
            mApp.getLoginUserEntity().setVipFlag(true);
            new PaySuccessTask(PayWayActivity.this, PayWayActivity.this, prepareId, "").execute();
		} else if(event.getErrCode() == -2){
			showToast("您已取消支付");
		}else {
			showToast("支付失败");
		}
	}
	
	/**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(AliPrepareDetailEntity payInfo) {
        // Joins the order fields as key="value" pairs separated by &, in this fixed order with
        // sign last. For example, service "s" and partner "p" start the string as
        // service="s"&partner="p".
        String orderInfo = "service=\"" + payInfo.getService() + "\"";

        orderInfo += "&partner=\"" + payInfo.getPartner() + "\"";

        orderInfo += "&_input_charset=\"" + payInfo.get_input_charset() + "\"";

        orderInfo += "&notify_url=\"" + payInfo.getNotify_url() + "\"";

        orderInfo += "&app_id=\"" + payInfo.getApp_id() + "\"";

        orderInfo += "&out_trade_no=\"" + payInfo.getOut_trade_no() + "\"";

        orderInfo += "&subject=\"" + payInfo.getSubject() + "\"";

        orderInfo += "&payment_type=\"" + payInfo.getPayment_type() + "\"";

        orderInfo += "&seller_id=\"" + payInfo.getSeller_id() + "\"";

        orderInfo += "&total_fee=\"" + payInfo.getTotal_fee() + "\"";

        orderInfo += "&body=\"" + payInfo.getBody() + "\"";

        orderInfo += "&goods_type=\"" + payInfo.getGoods_type() + "\"";

        orderInfo += "&sign_type=\"" + payInfo.getSign_type() + "\"";

        orderInfo += "&sign=\"" + payInfo.getSign() + "\"";

        System.out.println("orderInfo==" + orderInfo);

        return orderInfo;

    }
}
