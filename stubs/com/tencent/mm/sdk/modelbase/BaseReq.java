/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the WeChat open SDK (not served by any
 * registry).
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
