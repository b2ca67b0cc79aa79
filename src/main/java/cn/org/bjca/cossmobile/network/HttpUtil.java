/*
 * Sends a request through NetworkRequest, shows a progress dialog while it runs, and hands the
 * outcome to a typed HttpResultCallBack on the main thread. Relative paths get the first address
 * in Config.ServerAddr as a prefix. On a network failure the same path is re-sent to the next
 * address in that list, and onFail is reported only after the last one. A successful body is
 * mapped to valueType with Utils.JSON2Object, and a null mapping is reported as a failure.
 */
package cn.org.bjca.cossmobile.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.cossmobile.constants.Config;
import cn.org.bjca.cossmobile.util.DialogUtil;
import cn.org.bjca.cossmobile.util.LogUtil;
import cn.org.bjca.cossmobile.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
    private static String TAG = "HttpNetwork";
    /**
     * Bound to the main looper, so both callbacks run on the UI thread whatever thread
     * NetworkRequest answers on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    public static <T> void request(final Context context, final String url, final Map<String, String> params,
                                   final Class<T> valueType, final HttpResultCallBack<T> callback) {
        String finalUrl = url;
        // Any url containing "http" is treated as absolute; anything else is a path appended to
        // the first server address.
        if (!url.contains("http")){
            finalUrl = Config.ServerAddr.get(0) + finalUrl;
        }
        final Map<String, String> finalParams = checkParams(params);

        final ProgressDialog dialog = DialogUtil.showProgressDialog(context);
        LogUtil.d(TAG, "--交易==" + finalUrl);
        LogUtil.d(TAG, "--上送参数==" + finalParams.toString());
        NetworkRequest.getInstance().execute(finalUrl, finalParams, new NetworkRequest.ResultCallBack() {
            @Override
            public void onSuccess(final String json) {
                dialog.dismiss();
                LogUtil.d(TAG, "--返回结果==" + json);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        T t = Utils.JSON2Object(json, valueType);
                        if (t != null)
                            callback.onSuccess(t);
                        else
                            callback.onFail("服务端返回错误");
                    }
                });
            }

            @Override
            public void onFail(final String fullUrl, final String errMsg) {
                dialog.dismiss();
                LogUtil.d(TAG, "--返回结果==" + errMsg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, retry the same path on the next configured server address
                        String urlPre = fullUrl.substring(0, fullUrl.indexOf("/", 8));
                        int index = Config.ServerAddr.indexOf(urlPre);
                        // With three addresses A, B and C: a failure on A retries B, a failure on
                        // B retries C, and a failure on C reports errMsg; a one-address list never
                        // retries.
                        if (Config.ServerAddr.size() > 1 && index != Config.ServerAddr.size() - 1) {
                            index++;
                            String url = Config.ServerAddr.get(index) + fullUrl.substring(fullUrl.indexOf("/", 8));
                            request(context, url, params, valueType, callback);
                        } else {
                            callback.onFail(errMsg);
                        }
                    }
                });
            }
        });
    }
    /**
     * Null values are replaced in the caller's own map, and a null map becomes a new empty map.
     */
    private static Map<String, String> checkParams(Map<String, String> params){
        if (params == null){
            return new HashMap<>();
        }

        for (String key : params.keySet()){
            if (params.get(key) == null){
                params.put(key, "");
            }
        }

        return params;
    }
}
