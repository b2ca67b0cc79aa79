/*
 * Single-method generic callback through which a flow hands back its result object.
 */
package cn.org.bjca.cossmobile.callback;

public interface ResultCallBack<T>  {
    void onResult(T data);
}
