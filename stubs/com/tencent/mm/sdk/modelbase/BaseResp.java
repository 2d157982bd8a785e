/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the WeChat open SDK (not served by any
 * registry).
 */
package com.tencent.mm.sdk.modelbase;

/**
 * An answer WeChat hands back to the app through IWXAPI.handleIntent.
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;

	/** The command the answer belongs to (ConstantsAPI.COMMAND_*). */
	public abstract int getType();
}
