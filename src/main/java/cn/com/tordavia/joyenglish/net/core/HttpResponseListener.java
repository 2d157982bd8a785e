/*
 * Callbacks for an HTTP request: reply text with status, failure, timeout.
 */
package cn.com.tordavia.joyenglish.net.core;

public interface HttpResponseListener {
    void onSuccess(String responseText, int responseCode);

    void onFailure(Exception e);

    void onTimeOut();
}
