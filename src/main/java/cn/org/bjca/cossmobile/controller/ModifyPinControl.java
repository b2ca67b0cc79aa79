/*
 * Starts a PIN change for a phone number once the local and server-side certificate checks pass,
 * and reports any failure through the callback. modify() runs a chain of steps, and each step
 * starts only from the success callback of the step before it: the local certificate check, the
 * getUser request, checkCertStatus, and finally the getVerifyCode request. Every failure goes
 * through callBackErr into the one shared ModifyPinResult. On success the callback is handed to
 * ModifyPinActivity, and this class reports nothing more. setFromKeyBoard only has an effect if it
 * is called before the verification-code response arrives.
 */
package cn.org.bjca.cossmobile.controller;

import android.content.Context;

import cn.org.bjca.cossmobile.activity.ModifyPinActivity;
import cn.org.bjca.cossmobile.callback.ResultCallBack;
import cn.org.bjca.cossmobile.constants.ErrCode;
import cn.org.bjca.cossmobile.constants.RequestConstans;
import cn.org.bjca.cossmobile.network.HttpResultCallBack;
import cn.org.bjca.cossmobile.network.HttpUtil;
import cn.org.bjca.cossmobile.response.GetUserData;
import cn.org.bjca.cossmobile.response.GetUserResp;
import cn.org.bjca.cossmobile.response.GetVerifyCodeResp;
import cn.org.bjca.cossmobile.result.ModifyPinResult;
import cn.org.bjca.cossmobile.util.Utils;

import java.util.HashMap;

public class ModifyPinControl {

    private Context context;
    /**
     * Created once and reused, so each error report overwrites the fields left by an earlier
     * report.
     */
    private ModifyPinResult result;
    private ResultCallBack<ModifyPinResult> callBack;
    private String phoneNum;
    /**
     * Forwarded unchanged to ModifyPinActivity.jump; stays false unless setFromKeyBoard is called.
     */
    private boolean isFromKeyBoard = false;

    public ModifyPinControl(Context context, String phoneNum, ResultCallBack<ModifyPinResult> callBack) {
        this.context = context;
        this.phoneNum = phoneNum;
        this.callBack = callBack;
        this.result = new ModifyPinResult();
    }

    public void modify() {

        // Checking the local certificate first avoids any network round trip when the device holds
        // no certificate for this number.
        if (!Utils.hasLocalCert(context, phoneNum)) {
            callBackErr(ErrCode.ERR_LOCAL_NO_CERT, ErrCode.ERR_LOCAL_NO_CERT_MSG);
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("phoneNo", phoneNum);

        HttpUtil.request(context, RequestConstans.getUser, map, GetUserResp.class, new HttpResultCallBack<GetUserResp>() {
            @Override
            public void onSuccess(GetUserResp getUserResp) {
                // A status other than "200" is reported as the server message followed by the
                // status in brackets, for example "busy[500]".
                if ("200".equals(getUserResp.getStatus())) {
                    GetUserData data = getUserResp.getData();
                    String userExist = data.getUserExist();
                    String certExits = data.getCertExits();
                    // Both flags must be exactly "1"; any other value, including null, is reported
                    // as the user or certificate being missing.
                    if ("1".equals(userExist) && "1".equals(certExits)) {
                        String certStatus = data.getCertStatus();
                        checkCertStatus(certStatus);
                    } else {
                        callBackErr(ErrCode.ERR_USER_OR_CERT_NOEXIST, ErrCode.ERR_USER_OR_CERT_NOEXIST_MSG);
                    }
                } else {
                    callBackErr(ErrCode.ERR_OTHER, getUserResp.getMessage() + "[" + getUserResp.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String error) {
                callBackErr(ErrCode.ERR_CONNECT_SERVER_FAIL, error);
            }
        });
    }

    /**
     * Status "1" moves on to requesting a verification code, while "3", "4" and "5" end the flow
     * with the freeze, expired and deactivated errors.
     */
    private void checkCertStatus(String certStatus) {
        switch (certStatus) {
            case "1":
                getVerifyCode();
                break;
            case "3":
                callBackErr(ErrCode.ERR_CERT_FREEZE, ErrCode.ERR_CERT_FREEZE_MSG);
                break;
            case "4":
                callBackErr(ErrCode.ERR_CERT_EXPIRED, ErrCode.ERR_CERT_EXPIRED_MSG);
                break;
            case "5":
                callBackErr(ErrCode.ERR_CERT_DEACTIVE, ErrCode.ERR_CERT_DEACTIVE_MSG);
                break;
        }
    }

    private void getVerifyCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phoneNo", phoneNum);

        HttpUtil.request(context, RequestConstans.getVerifyCode, map, GetVerifyCodeResp.class, new HttpResultCallBack<GetVerifyCodeResp>() {
            @Override
            public void onSuccess(GetVerifyCodeResp getVerifyCodeResp) {
                if ("200".equals(getVerifyCodeResp.getStatus())) {
                    // From here the activity owns the callback and delivers the final result of
                    // the PIN change.
                    ModifyPinActivity.jump(context, phoneNum, isFromKeyBoard, callBack);
                } else {
                    callBackErr(ErrCode.ERR_OTHER, getVerifyCodeResp.getMessage() + "[" + getVerifyCodeResp.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String error) {
                callBackErr(ErrCode.ERR_CONNECT_SERVER_FAIL, error);
            }
        });
    }

    /**
     * 标记为从键盘发起
     */
    public void setFromKeyBoard() {
        isFromKeyBoard = true;
    }

    /**
     * Funnels every failure of the chain into a single callback invocation.
     */
    private void callBackErr(int errCode, String msg) {
        result.setErrCode(errCode);
        result.setErrMsg(msg);
        callBack.onResult(result);
    }
}
