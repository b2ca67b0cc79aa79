/*
 * Error code and message shared by the result types that extend it; errCode is 0 until set, and
 * the tests treat 0 as success.
 */
package cn.org.bjca.cossmobile.result;

public class BaseResult {
    private int errCode;
    private String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
