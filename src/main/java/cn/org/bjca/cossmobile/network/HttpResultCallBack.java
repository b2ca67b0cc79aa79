/*
 * Callback pair through which HttpUtil.request delivers a parsed result or an error message.
 */
package cn.org.bjca.cossmobile.network;

public interface HttpResultCallBack<T> {
    void onSuccess(T result);

    void onFail(String error);
}
