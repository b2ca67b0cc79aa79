/*
 * Decides how a login-signing request proceeds for one phone number. It checks for a local
 * certificate, asks the server through getUser for the user's and certificate's state, and then
 * signs, refreshes the local key or renews the certificate. Each of those branches asks for the
 * PIN through KeyBoardUtil, and all reach srcData signing through signAndCallBack. One
 * LoginAuthResult is shared and mutated by every path, and callBack receives it either from
 * signAndCallBack or from callBackErr.
 */
package cn.org.bjca.cossmobile.controller;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import cn.org.bjca.cossmobile.bean.CertBean;
import cn.org.bjca.cossmobile.callback.ResultCallBack;
import cn.org.bjca.cossmobile.constants.ErrCode;
import cn.org.bjca.cossmobile.constants.RequestConstans;
import cn.org.bjca.cossmobile.database.CertDBDao;
import cn.org.bjca.cossmobile.keyboard.KeyBoardUtil;
import cn.org.bjca.cossmobile.network.HttpResultCallBack;
import cn.org.bjca.cossmobile.network.HttpUtil;
import cn.org.bjca.cossmobile.response.CreateCertData;
import cn.org.bjca.cossmobile.response.CreateCertResp;
import cn.org.bjca.cossmobile.response.GetUserData;
import cn.org.bjca.cossmobile.response.GetUserResp;
import cn.org.bjca.cossmobile.response.PdaLoginResp;
import cn.org.bjca.cossmobile.result.LoginAuthResult;
import cn.org.bjca.cossmobile.util.DeviceCertUtil;
import cn.org.bjca.cossmobile.util.DialogUtil;
import cn.org.bjca.cossmobile.util.SignUtil;
import cn.org.bjca.cossmobile.util.Utils;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;

import java.util.HashMap;

/**
 * 验证pin控制器
 */
public class LoginAuthControl {

    private Context context;
    private String phoneNum;
    /**
     * The bytes signed with the local SM2 key once the PIN is accepted.
     */
    private byte[] srcData;
    private ResultCallBack<LoginAuthResult> callBack;   //回调
    /**
     * One object reused for success and errors; later calls overwrite only the fields they set.
     */
    private LoginAuthResult result;

    /**
     * 下面3个flag是用来标记，用户后续操作是该更新证书、更新pin、还是签名
     */
    private final String F_UPDATE_CER = "0";
    /**
     * Verify the PIN on the server, then store the key returned by pdaLogin.
     */
    private final String F_LOCAL_PRI = "1";
    /**
     * Sign straight away with the local key, with no server verification of the PIN.
     */
    private final String F_SIGN = "2";


    /**
     * 1，该账号本地无证书，不允许登录操作
     * 2，该账服务器无账号，不允许登录操作
     * 3，该账号证书不存在，不允许登录操作
     * 4，该账号证书冻结，不允许登录操作
     * 5，该账号证书已经注销，不允许登录操作
     * 6，该账号证书状态正常，但证书即将过期，可选择更新证书或登录
     * 7，该账号证书已过期！
     */
    public LoginAuthControl(Context context, String phoneNum, byte[] srcData, ResultCallBack<LoginAuthResult> callBack){
        // Only stores the arguments; nothing runs until loginAuth.
        this.context = context;
        this.phoneNum = phoneNum;
        this.srcData = srcData;
        this.callBack = callBack;
        this.result = new LoginAuthResult();
    }

    /**
     * Checks the local certificate before any network call.
     */
    public void loginAuth(){

        /**
         * 该账号本地无证书，不允许登录操作
         */
        if (!Utils.hasLocalCert(context, this.phoneNum)){

            callBackErr(ErrCode.ERR_LOCAL_NO_CERT, ErrCode.ERR_LOCAL_NO_CERT_MSG);
            return;
        }

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("phoneNo", this.phoneNum);

        // The getUser reply decides which flag the keyboard is opened with, or which error is
        // returned.
        HttpUtil.request(context, RequestConstans.getUser, paramMap, GetUserResp.class, new HttpResultCallBack<GetUserResp>() {
            @Override
            public void onSuccess(GetUserResp data) {

                if ("200".equals(data.getStatus())){

                    GetUserData getUserData = data.getData();

                    String userExist = getUserData.getUserExist(); // 用户是否存在，1存在
                    String certExits = getUserData.getCertExits(); // 证书是否存在，1存在

                    /**
                     * 该账服务器无账号，不允许登录操作
                     * 该账号证书不存在，不允许登录操作
                     */
                    if (!"1".equals(userExist) || !"1".equals(certExits)) {

                        callBackErr(ErrCode.ERR_USER_OR_CERT_NOEXIST, ErrCode.ERR_USER_OR_CERT_NOEXIST_MSG);

                    }else{

                        /**
                         * 该账号证书冻结，不允许登录操作
                         * 该账号证书已经注销，不允许登录操作
                         * 该账号证书已过期！
                         * 该账号证书状态正常，但证书即将过期，可选择更新证书或登录
                         */
                        solveCertStatus(getUserData.getRemindTime(), getUserData.getCertStatus(), getUserData.getUpdateTime());
                    }

                }else{

                    // A status other than "200" does not block: it goes straight to local signing
                    // and skips the status and update-time checks.
                    showKeyBoard(F_SIGN);
                }
            }

            @Override
            public void onFail(String msg) {

                // A network failure is handled the same way, falling back to signing with the
                // local key.
                showKeyBoard(F_SIGN);
            }
        });
    }

    /**
     * 证书状态 1正常，3冻结，4过期，5注销
     */
    private void solveCertStatus(String remindTime, String certStatus, final String updateTime) {

        // A status outside 1, 3, 4 and 5 matches no case, and no result is reported.
        switch (certStatus){

            /**
             * 该账号证书状态正常，但证书即将过期时，可选择更新证书或登录
             */
            case "1":

                // "POSITIVE_INFINITY" means no expiry reminder. Otherwise remindTime is shown as a
                // day count in the prompt.
                if ("POSITIVE_INFINITY".equals(remindTime)){ // 无过期提示

                    //比较口令是否有更新
                    comparePinUpdateTime(updateTime);

                }else {

                    // Confirming leads to renewal; declining continues with the normal update-time
                    // check.
                    DialogUtil.showAlertHasCancel(context, "证书还有" + remindTime + "天过期,是否现在更新?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //更新证书
                            showKeyBoard(F_UPDATE_CER);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //比较口令是否有更新
                            comparePinUpdateTime(updateTime);
                        }
                    });
                }
                break;

            case "5": // 该账号证书已经注销，不允许登录操作

                callBackErr(ErrCode.ERR_CERT_DEACTIVE, ErrCode.ERR_CERT_DEACTIVE_MSG);
                break;

            case "3": // 该账号证书冻结，不允许登录操作

                callBackErr(ErrCode.ERR_CERT_FREEZE, ErrCode.ERR_CERT_FREEZE_MSG);
                break;

            case "4": // 该账号证书已过期

                // An expired certificate offers only renewal or cancel, with no plain signing
                // path.
                DialogUtil.showAlertHasCancel(context, "证书已过期，是否更新？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 触发更新证书

                        showKeyBoard(F_UPDATE_CER);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        callBackErr(ErrCode.ERR_USER_OPER_CANCEL, ErrCode.ERR_USER_OPER_CANCEL_MSG);
                    }
                });
                break;
        }
    }

    private void comparePinUpdateTime(String updateTime) {

        /**
         * 处理修改密码更新本地秘钥的场景
         * 如果本地updateTime与服务器返回的相等，则直接触发签名
         */
        String localUpdateTime = CertDBDao.getDaoInstance(context).qryUpdateTime(phoneNum);

        // Equal times mean the local key still matches the server's current PIN. Different times
        // mean the user must enter the new PIN so pdaLogin can verify it and return a fresh key.
        if (localUpdateTime.equals(updateTime)) {

            showKeyBoard(F_SIGN);

        }else{

            DialogUtil.showAlertHasCancel(context, "检测到口令已更新，请输入新口令", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showKeyBoard(F_LOCAL_PRI);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    callBackErr(ErrCode.ERR_USER_OPER_CANCEL, ErrCode.ERR_USER_OPER_CANCEL_MSG);
                }
            });
        }
    }

    /**
     * 触发键盘，flag告诉后续操作：更新证书(0)、更新pin(1)、还是签名(2)
     */
    private void showKeyBoard(final String flag){

        // The keyboard reports SUCCESS with the PIN, -1 for cancel, or -2 with an error text in
        // pin. Any other code is ignored and nothing is reported.
        KeyBoardUtil.showKeyBoard(context, phoneNum, new KeyBoardUtil.KeyBoardResultCallBack() {
            @Override
            public void onResult(int code, String pin) {

                if (code == ErrCode.SUCCESS){

                    if (F_SIGN.equals(flag)){ //  直接签名

                        // Here a wrong PIN is caught only when local signing fails.
                        signAndCallBack(pin);

                    }else{

                        // Renewal and key refresh both verify the PIN with pdaLogin first.
                        verifyPin(pin, flag);
                    }

                }else if (code == -1){

                    callBackErr(ErrCode.ERR_USER_OPER_CANCEL, ErrCode.ERR_USER_OPER_CANCEL_MSG);

                }else if (code == -2){//启动键盘失败

                    callBackErr(ErrCode.ERR_FIND_PIN_KEYBD_FAIL, pin);
                }
            }
        });
    }

    private void verifyPin(final String pin, final String flag) {

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("phoneNo", this.phoneNum);

        // pdaLogin gets the plain Base64 SHA-1 hash of the PIN, while updateCert sends it through
        // encryptPinHash.
        byte[] hash = CipherUtil.hash("sha1", pin.getBytes());
        String base64Hash = Base64.encodeToString(hash, Base64.NO_WRAP);

        paramMap.put("factor", base64Hash);

        HttpUtil.request(context, RequestConstans.pdaLogin, paramMap, PdaLoginResp.class, new HttpResultCallBack<PdaLoginResp>() {
            @Override
            public void onSuccess(PdaLoginResp data) {

                if ("200".equals(data.getStatus())){

                    /**
                     * 下载成功之后，需要把证书和私钥保存到数据库
                     * pdaLogin接口成功后，需要运行签名工作
                     */
                    if (F_UPDATE_CER.equals(flag)){ // 更新证书

                        updateCert(pin);

                    }else if (F_LOCAL_PRI.equals(flag)){ // 处理更新密钥

                        /**
                         * 得到新Key后，更新本地数据库
                         */
                        CreateCertData certData = data.getData();
                        saveCert2DB(certData);

                        signAndCallBack(pin);
                    }

                }else if ("30000005".equals(data.getStatus())){

                    // This specific server status is the one reported as a wrong PIN; any other
                    // non-"200" status becomes ERR_OTHER.
                    callBackErr(ErrCode.ERR_WRONG_PIN, ErrCode.ERR_WRONG_PIN_MSG);

                }else{

                    callBackErr(ErrCode.ERR_OTHER, data.getMessage() + "[" + data.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String msg) {

                callBackErr(ErrCode.ERR_CONNECT_SERVER_FAIL, msg);
            }
        });

    }



    /**
     * 更新证书，保存后签名
     */
    private void updateCert(final String pin) {

        HashMap<String, String> paramMap = new HashMap<>();

        // Reads the stored certificate to get its serial number for the renewal request.
        CertBean certBean = CertDBDao.getDaoInstance(context).qryCertAndPriKey(this.phoneNum);

        paramMap.put("certSn", DeviceCertUtil.getCertSn(certBean.getCert()));
        paramMap.put("phoneNo", this.phoneNum);
        paramMap.put("factor", DeviceCertUtil.encryptPinHash(context, pin));

        HttpUtil.request(context, RequestConstans.updateCert, paramMap, CreateCertResp.class, new HttpResultCallBack<CreateCertResp>() {
            @Override
            public void onSuccess(CreateCertResp data) {

                if ("200".equals(data.getStatus())){

                    CreateCertData createCertData = data.getData();
                    // Stored before signing, because signAndCallBack reads the certificate and key
                    // back from the database.
                    saveCert2DB(createCertData);

                    signAndCallBack(pin);

                }else{

                    callBackErr(ErrCode.ERR_OTHER, data.getMessage() + "[" + data.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String msg) {

                callBackErr(ErrCode.ERR_CONNECT_SERVER_FAIL, msg);
            }
        });
    }

    /**
     * 用本地证书签名并回调结果
     */
    private void signAndCallBack(String pin){

        // Checked again because the renewal and key-refresh paths may have changed the stored
        // record.
        if (!Utils.hasLocalCert(context, this.phoneNum)){

            callBackErr(ErrCode.ERR_LOCAL_NO_CERT, ErrCode.ERR_LOCAL_NO_CERT_MSG);
            return;
        }

        CertBean certBean = CertDBDao.getDaoInstance(context).qryCertAndPriKey(this.phoneNum);
        // The private key is used with the SHA-1 hash of the PIN. A null or empty signature is
        // treated as a wrong PIN.
        byte[] signData = SignUtil.signDataSM2(certBean.getCert(), certBean.getPrivateKey(), SignUtil.sha1Hash(pin), this.srcData);

        if (signData != null && signData.length > 0){

            result.setErrCode(ErrCode.SUCCESS);
            result.setErrMsg(ErrCode.SUCCESS_MSG);
            result.setCert(certBean.getCert());
            result.setSignData(signData);
            // The PIN is returned as Base64 SHA-1, matching what ModifyPinActivity reports.
            result.setPin(Base64.encodeToString(SignUtil.sha1Hash(pin), Base64.NO_WRAP));

        }else{

            callBackErr(ErrCode.ERR_WRONG_PIN, ErrCode.ERR_WRONG_PIN_MSG);
            return;
        }

        callBack.onResult(result);
    }

    /**
     * Only errCode and errMsg are overwritten; fields set earlier on the shared result stay as
     * they were.
     */
    private void callBackErr(int errCode, String msg) {

        result.setErrCode(errCode);
        result.setErrMsg(msg);

        callBack.onResult(result);
    }

    /**
     * Writes the server's certificate, key, picture and update time under this phone number. The
     * stored update time is what later logins compare with the one getUser returns.
     */
    private void saveCert2DB(CreateCertData certData) {
        
        CertBean certBean = new CertBean();
        certBean.setCert(certData.getSignCert());
        certBean.setPrivateKey(certData.getPrikey());
        certBean.setPic(certData.getPic());
        certBean.setLastUpdateTime(certData.getUpdateTime());
        certBean.setPhoneNum(this.phoneNum);

        CertDBDao.getDaoInstance(context).upDate(certBean);
    }
}
