/*
 * Stand-in for com.tencent.mm.sdk.constants.ConstantsAPI of the WeChat open SDK (not served by any
 * registry).
 */
package com.tencent.mm.sdk.constants;

/**
 * Command types of requests and answers.
 */
public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
