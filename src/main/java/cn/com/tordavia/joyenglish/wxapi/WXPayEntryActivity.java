/*
 * Receives the payment SDK's result intent and hands it to IWXAPI, which calls back onResp. onResp
 * posts the pay result on the default EventBus and closes the activity.
 */
package cn.com.tordavia.joyenglish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.tordavia.joyenglish.ui.vip.entity.ResultForPayEvent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果回调：微信支付完成后由微信打开，把支付结果（errCode 0 成功，-2 取消）通过 ResultForPayEvent
 * 交给 PayWayActivity，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// An intent the SDK cannot handle has nothing to deliver, so the activity closes at once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// For a reused instance, setIntent keeps getIntent current, and the new result is handled
		// the same way.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are posted, but every response finishes the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			EventBus.getDefault().post(new ResultForPayEvent(resp.errCode, resp.errStr));
		}
		finish();
	}
}
