/*
 * Signs srcData with SM2, using the certificate and private key stored locally for phoneNum, after
 * checking the certificate's state on the server. signData first requires a local certificate and
 * then queries the server. When the user and certificate exist, solveCertStatus can offer renewal
 * (updateCert), or detect a PIN changed elsewhere and fetch the new key via pdaLogin and
 * saveCert2DB. If the server answers with a status other than "200" or cannot be reached, signing
 * falls back to the local key through signPre. A PIN given to the constructor is used as
 * already-hashed bytes; otherwise the keyboard prompts and the entry is SHA-1 hashed. Every
 * outcome is written into the one shared SignDataResult.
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
import cn.org.bjca.cossmobile.result.SignDataResult;
import cn.org.bjca.cossmobile.util.DeviceCertUtil;
import cn.org.bjca.cossmobile.util.DialogUtil;
import cn.org.bjca.cossmobile.util.SignUtil;
import cn.org.bjca.cossmobile.util.Utils;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;

import java.util.HashMap;

public class SignDataControl {
    private Context context;
    private ResultCallBack<SignDataResult> callBack;
    private SignDataResult result;
    private String phoneNum;
    /**
     * Data to be signed; passed unchanged to SignUtil.signDataSM2.
     */
    private byte[] srcData;
    /**
     * Passed straight to sign as pinSha1, so callers supply the SHA-1 hash of the PIN; null or
     * empty makes signPre prompt on the keyboard instead.
     */
    private byte[] pin;

    /**
     * Keyboard routing flags: "0" renews the certificate, "1" fetches the key after a PIN change,
     * "2" signs directly.
     */
    private final String F_UPDATE_CER = "0";
    private final String F_LOCAL_PRI = "1";
    private final String F_SIGN = "2";


    public SignDataControl(Context context, String phoneNum, byte[] srcData, byte[] pin, ResultCallBack<SignDataResult> callBack) {
        this.context = context;
        this.phoneNum = phoneNum;
        this.srcData = srcData;
        this.pin = pin;
        this.callBack = callBack;
        this.result = new SignDataResult();
    }

    public void signData() {

        if (!Utils.hasLocalCert(context, phoneNum)) {
            callBackErr(ErrCode.ERR_LOCAL_NO_CERT, ErrCode.ERR_LOCAL_NO_CERT_MSG);
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("phoneNo", phoneNum);

        HttpUtil.request(context, RequestConstans.getUser, map, GetUserResp.class, new HttpResultCallBack<GetUserResp>() {
            @Override
            public void onSuccess(GetUserResp getUserResp) {
                // A status other than "200" here, like a network failure in onFail, does not
                // abort; signing continues with the locally stored certificate.
                if ("200".equals(getUserResp.getStatus())) {
                    GetUserData data = getUserResp.getData();
                    String userExist = data.getUserExist();
                    String certExits = data.getCertExits();
                    if ("1".equals(userExist) && "1".equals(certExits)) {
                        solveCertStatus(data.getRemindTime(), data.getCertStatus(), data.getUpdateTime());
                    } else {
                        result.setErrCode(ErrCode.ERR_USER_OR_CERT_NOEXIST);
                        result.setErrMsg(ErrCode.ERR_USER_OR_CERT_NOEXIST_MSG);
                        callBack.onResult(result);
                    }
                } else {
                    signPre();
                }
            }

            @Override
            public void onFail(String error) {
                signPre();
            }
        });
    }

    private void solveCertStatus(String remindTime, String certStatus, final String updateTime) {
        switch (certStatus) {
            case "1":
                // "POSITIVE_INFINITY" means no expiry reminder, so the flow goes straight to the
                // PIN update-time check.
                if ("POSITIVE_INFINITY".equals(remindTime)) {
                    comparePinUpdateTime(updateTime);
                } else {
                    // Confirming asks for the PIN and renews the certificate; cancelling skips
                    // renewal and continues with the update-time check. updateTime is final so
                    // these listeners can read it.
                    DialogUtil.showAlertHasCancel(context, "证书还有" + remindTime + "天过期,是否现在更新?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showKeyBoard(F_UPDATE_CER);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    comparePinUpdateTime(updateTime);
                                }
                            });
                }
                break;
            // An expired certificate offers only renewal or cancellation; cancelling reports the
            // user-cancel error instead of signing.
            case "4":
                DialogUtil.showAlertHasCancel(context, "证书已过期，是否更新？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showKeyBoard(F_UPDATE_CER);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callBackErr(ErrCode.ERR_USER_OPER_CANCEL, ErrCode.ERR_USER_OPER_CANCEL_MSG);
                    }
                });
                break;
            case "3":
                callBackErr(ErrCode.ERR_CERT_FREEZE, ErrCode.ERR_CERT_FREEZE_MSG);
                break;
            case "5":
                callBackErr(ErrCode.ERR_CERT_DEACTIVE, ErrCode.ERR_CERT_DEACTIVE_MSG);
                break;
        }
    }

    private void comparePinUpdateTime(String updateTime) {
        // The time stored by saveCert2DB is compared with the server's update time. Equal values
        // mean the local key is current and signing proceeds. A difference means the PIN changed
        // elsewhere, so the user is asked for the new PIN to fetch a fresh key.
        String pinUpdateTime = CertDBDao.getDaoInstance(context).qryUpdateTime(phoneNum);
        if (pinUpdateTime.equals(updateTime)) {
            signPre();
        } else {
            DialogUtil.showAlertHasCancel(context, "检测到口令已更新，请输入新口令", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showKeyBoard(F_LOCAL_PRI);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            result.setErrCode(ErrCode.ERR_USER_OPER_CANCEL);
                            result.setErrMsg(ErrCode.ERR_USER_OPER_CANCEL_MSG);
                            callBack.onResult(result);
                        }
                    });
        }
    }

    private void signPre() {
        // A supplied hash skips the keyboard entirely; it is not verified against the server, and
        // a wrong hash only shows up as a signing failure.
        if (pin != null && pin.length > 0) {
            sign(pin, false);
        } else {
            showKeyBoard(F_SIGN);
        }
    }

    private void showKeyBoard(final String flag) {
        KeyBoardUtil.showKeyBoard(context, phoneNum, new KeyBoardUtil.KeyBoardResultCallBack() {
            @Override
            public void onResult(int code, String value) {
                // Code 0 carries the plain PIN, -1 means the user cancelled, and -2 carries an
                // error message. For F_SIGN the PIN is hashed and used locally; the other flags
                // send it for server verification first.
                if (code == 0) {
                    if (F_SIGN.equals(flag)) {
                        sign(SignUtil.sha1Hash(value), false);
                    } else {
                        verifyPin(value, flag);
                    }
                } else if (code == -1) {
                    callBackErr(ErrCode.ERR_USER_OPER_CANCEL, ErrCode.ERR_USER_OPER_CANCEL_MSG);
                } else if (code == -2) {
                    callBackErr(ErrCode.ERR_FIND_PIN_KEYBD_FAIL, value);
                }
            }
        });
    }

    private void verifyPin(final String pin, final String flag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phoneNo", phoneNum);
        // The server factor is the Base64 of the SHA-1 hash of the PIN bytes, encoded in the
        // platform default charset.
        byte[] pinHash = CipherUtil.hash("sha1", pin.getBytes());
        String pinFactor = Base64.encodeToString(pinHash, Base64.NO_WRAP);
        map.put("factor", pinFactor);

        HttpUtil.request(context, RequestConstans.pdaLogin, map, PdaLoginResp.class, new HttpResultCallBack<PdaLoginResp>() {
            @Override
            public void onSuccess(PdaLoginResp pdaLoginResp) {
                if ("200".equals(pdaLoginResp.getStatus())) {
                    // After a successful login, F_UPDATE_CER renews the certificate. F_LOCAL_PRI
                    // stores the certificate and key from the login response, then signs with
                    // needBackPin set so the new PIN hash is returned to the caller.
                    if (F_UPDATE_CER.equals(flag)) {
                        updateCert(pin);
                    } else if (F_LOCAL_PRI.equals(flag)) {

                        CreateCertData data = pdaLoginResp.getData();
                        saveCert2DB(data);
                        sign(SignUtil.sha1Hash(pin), true);
                    }
                } else if ("30000005".equals(pdaLoginResp.getStatus())) {
                    callBackErr(ErrCode.ERR_WRONG_PIN, ErrCode.ERR_WRONG_PIN_MSG);
                } else {
                    callBackErr(ErrCode.ERR_OTHER, pdaLoginResp.getMessage() + "[" + pdaLoginResp.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String error) {
                callBackErr(ErrCode.ERR_CONNECT_SERVER_FAIL, error);
            }
        });
    }

    private void updateCert(final String pin) {
        HashMap<String, String> map = new HashMap<>();
        // Renewal identifies the current certificate by the serial number parsed from the stored
        // certificate, so a local certificate must already exist.
        CertBean certAndPriKey = CertDBDao.getDaoInstance(context).qryCertAndPriKey(phoneNum);
        String signCert = certAndPriKey.getCert();
        String certSn = DeviceCertUtil.getCertSn(signCert);
        map.put("certSn", certSn);
        map.put("phoneNo", phoneNum);
        // This factor is built by DeviceCertUtil.encryptPinHash, unlike the plain Base64 hash that
        // verifyPin sends to pdaLogin.
        map.put("factor", DeviceCertUtil.encryptPinHash(context, pin));
        HttpUtil.request(context, RequestConstans.updateCert, map, CreateCertResp.class, new HttpResultCallBack<CreateCertResp>() {
            @Override
            public void onSuccess(CreateCertResp createCertResp) {
                if ("200".equals(createCertResp.getStatus())) {
                    CreateCertData data = createCertResp.getData();
                    // The renewed certificate replaces the stored one before signing, so sign
                    // reads the new key from the database.
                    saveCert2DB(data);
                    sign(SignUtil.sha1Hash(pin), false);
                } else {
                    callBackErr(ErrCode.ERR_OTHER, createCertResp.getMessage() + "[" + createCertResp.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String error) {
                callBackErr(ErrCode.ERR_CONNECT_SERVER_FAIL, error);
            }
        });
    }

    private void sign(byte[] pinSha1, boolean needBackPin) {
        // Checked again because sign is reached from several paths, some of which have just
        // rewritten the stored certificate.
        if (!Utils.hasLocalCert(context, phoneNum)) {
            result.setErrCode(ErrCode.ERR_LOCAL_NO_CERT);
            result.setErrMsg(ErrCode.ERR_LOCAL_NO_CERT_MSG);
            callBack.onResult(result);
            return;
        }
        CertBean certAndPriKey = CertDBDao.getDaoInstance(context).qryCertAndPriKey(phoneNum);
        byte[] signedData = SignUtil.signDataSM2(certAndPriKey.getCert(), certAndPriKey.getPrivateKey(), pinSha1, srcData);
        // SignUtil.signDataSM2 returning null or an empty array is treated as a wrong PIN rather
        // than a general failure.
        if (signedData != null && signedData.length > 0) {
            result.setErrCode(ErrCode.SUCCESS);
            result.setErrMsg(ErrCode.SUCCESS_MSG);
            result.setCert(certAndPriKey.getCert());
            result.setSignData(signedData);
            if (needBackPin) {
                // Only set on the PIN-change path, giving the caller the Base64 of the new hash to
                // pass as pin next time.
                result.setPin(Base64.encodeToString(pinSha1, Base64.NO_WRAP));
            }
        } else {
            result.setErrCode(ErrCode.ERR_WRONG_PIN);
            result.setErrMsg(ErrCode.ERR_WRONG_PIN_MSG);
        }
        callBack.onResult(result);
    }

    private void saveCert2DB(CreateCertData data) {
        CertBean certBean = new CertBean();
        certBean.setCert(data.getSignCert());
        certBean.setPrivateKey(data.getPrikey());
        certBean.setPic(data.getPic());
        // Storing the server's update time lets the next comparePinUpdateTime find matching values
        // and sign without prompting.
        certBean.setLastUpdateTime(data.getUpdateTime());
        certBean.setPhoneNum(phoneNum);
        CertDBDao.getDaoInstance(context).upDate(certBean);
    }

    /**
     * Used for every failure so the caller always receives the same SignDataResult instance.
     */
    private void callBackErr(int errCode, String msg) {
        result.setErrCode(errCode);
        result.setErrMsg(msg);
        callBack.onResult(result);
    }
}
