/*
 * Process-wide static values: the server address list, and a PIN passed on from the PIN-change
 * flow.
 */
package cn.org.bjca.cossmobile.constants;

import java.util.ArrayList;

public class Config {

    /**
     * 服务器地址
     */
    public final static ArrayList<String> ServerAddr = new ArrayList<>();


    /**
     * 修改密码时，触发键盘，输入pin后，需要在登录处把pin带回去，这里做一个临时保存
     */
    public static String tmpPin;
}
