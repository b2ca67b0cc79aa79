/*
 * Result codes placed in result objects: SUCCESS is 0, and errors are hex values starting at
 * 0x1001, with 0x1003 unused. Most codes have a matching message string. ERR_FIND_PIN_KEYBD_FAIL
 * has none, and LoginAuthControl sends the keyboard's own text with it instead. ERR_OTHER and
 * ERR_CONNECT_SERVER_FAIL also travel with server or network messages.
 */
package cn.org.bjca.cossmobile.constants;

public interface ErrCode {

    int SUCCESS = 0;
    String SUCCESS_MSG = "成功";

    /**
     * pin码错误
     */
    int ERR_WRONG_PIN = 0x1001;
    String ERR_WRONG_PIN_MSG = "pin码错误";

    /**
     * 用户或证书不存在
     */
    int ERR_USER_OR_CERT_NOEXIST = 0x1002;
    String ERR_USER_OR_CERT_NOEXIST_MSG = "用户或证书不存在";

    /**
     * 用户取消操作
     */
    int ERR_USER_OPER_CANCEL = 0x1004;
    String ERR_USER_OPER_CANCEL_MSG = "用户取消操作";

    /**
     * 启动安全键盘失败
     */
    int ERR_FIND_PIN_KEYBD_FAIL = 0x1005;

    /**
     * 其它错误
     */
    int ERR_OTHER = 0x1006;


    /**
     * 连接服务器失败
     */
    int ERR_CONNECT_SERVER_FAIL = 0x1007;


    /**
     * 证书已冻结
     */
    int ERR_CERT_FREEZE = 0x1008;
    String ERR_CERT_FREEZE_MSG = "证书已冻结";

    /**
     * 证书已注销
     */
    int ERR_CERT_DEACTIVE = 0x1009;
    String ERR_CERT_DEACTIVE_MSG= "证书已注销";

    /**
     * 证书过期
     */
    int ERR_CERT_EXPIRED = 0x1010;
    /**
     * 0x1010 follows 0x1009 in hex, so the value jumps from 4105 to 4112 in decimal; the codes are
     * not contiguous.
     */
    String ERR_CERT_EXPIRED_MSG= "证书已过期";

    /**
     * 本地无证书
     */
    int ERR_LOCAL_NO_CERT = 0x1011;
    String ERR_LOCAL_NO_CERT_MSG= "本地无证书";


}
