/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayReq of the WeChat open SDK (not served by any
 * registry).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A payment request: the fields of the server's prepay order.
 */
public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
