/*
 * Static helpers with no shared state: a local certificate lookup through the DAO singleton for
 * the context, lenient JSON parsing with Gson, and density-based dp-to-pixel conversion.
 */
package cn.org.bjca.cossmobile.util;

import android.content.Context;

import cn.org.bjca.cossmobile.database.CertDBDao;

import com.google.gson.Gson;

public class Utils {

    /**
     * 本地是否存有该手机号的证书
     */
    public static boolean hasLocalCert(Context context, String phoneNum) {
        return CertDBDao.getDaoInstance(context).exist(phoneNum);
    }

    /**
     * JSON转对象，无法解析时返回null
     */
    public static <T> T JSON2Object(String json, Class<T> valueType) {
        try {
            return new Gson().fromJson(json, valueType);
        } catch (Exception e) {
            // Any parse failure is printed and swallowed, so callers must treat a null return as
            // unparseable input.
            e.printStackTrace();
            return null;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds non-negative results to the nearest pixel: 10dp at
        // density 1.5 is 15.0 + 0.5, giving 15, and at density 2.75 it is 27.5 + 0.5, giving 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
