/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayResp of the WeChat open SDK (not served by any
 * registry).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's answer to a PayReq.
 */
public class PayResp extends BaseResp {
	public String prepayId;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
