/*
 * Runs certificate application as a WebView flow: page script calls transmit through the "signet"
 * bridge, and each step sends a request through HttpUtil and branches on the reply status.
 * Entering a number stores phoneNum and queries the user. Depending on the answer, the flow either
 * sends a verification code and opens the activation page, or asks for the PIN, verifies it, and
 * then stores the returned certificate or requests an updated one. Every success path ends in
 * applyFinish, which saves to CertDBDao and reports through the static mCallBack. Backing out at
 * the first page reports a cancel instead.
 */
package cn.org.bjca.cossmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.org.bjca.cossmobile.bean.CertBean;
import cn.org.bjca.cossmobile.callback.ResultCallBack;
import cn.org.bjca.cossmobile.constants.ErrCode;
import cn.org.bjca.cossmobile.constants.PagesConstans;
import cn.org.bjca.cossmobile.constants.RequestConstans;
import cn.org.bjca.cossmobile.database.CertDBDao;
import cn.org.bjca.cossmobile.keyboard.KeyBoardUtil;
import cn.org.bjca.cossmobile.network.HttpResultCallBack;
import cn.org.bjca.cossmobile.network.HttpUtil;
import cn.org.bjca.cossmobile.response.CreateCertData;
import cn.org.bjca.cossmobile.response.CreateCertResp;
import cn.org.bjca.cossmobile.response.GetUserData;
import cn.org.bjca.cossmobile.response.GetUserResp;
import cn.org.bjca.cossmobile.response.GetVerifyCodeResp;
import cn.org.bjca.cossmobile.response.PdaLoginResp;
import cn.org.bjca.cossmobile.result.ApplyCertResult;
import cn.org.bjca.cossmobile.util.DeviceCertUtil;
import cn.org.bjca.cossmobile.util.DialogUtil;
import cn.org.bjca.cossmobile.util.WebViewUtil;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请证书Activity
 */
public class ApplyCertActivity extends Activity {

    private WebView mWebView;
    /**
     * The field is static so that jump, which has no instance, can hand the callback to the
     * activity it starts. Only one callback is pending at a time: a second jump replaces it. It is
     * cleared after each report.
     */
    private static ResultCallBack mCallBack;
    /**
     * Holds the number entered on the first page. It is set only by the "inputNumber" message and
     * read by later steps (activeUser, reactive, the activation page), so those steps rely on
     * inputNumber having arrived first.
     */
    private String phoneNum;

    /**
     * 申请证书入口
     *
     * @param context  上下文
     * @param callBack 申请结果回调
     */
    public static void jump(Context context, ResultCallBack callBack) {
        // The callback is stored before startActivity so it is already in place by the time the
        // activity can report a result.
        mCallBack = callBack;
        Intent intent = new Intent(context, ApplyCertActivity.class);
        context.startActivity(intent);
    }


    @SuppressLint({"JavascriptInterface", "NewApi"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mWebView);
        WebViewUtil.initWebView(mWebView);
        // Exposes this activity to page script as window.signet. Page script can only reach the
        // @JavascriptInterface method, transmit.
        mWebView.addJavascriptInterface(this, "signet");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Runs only when the activation page finishes loading. It pushes the stored number
            // into the page by calling its setUserMobile function.
            public void onPageFinished(WebView view, String url) {
                if (PagesConstans.PAGE_ACTIVE.equals(url)) {
                    mWebView.loadUrl("javascript:setUserMobile(" + toJsString(phoneNum) + ")");
                }
            }
        });
        // The flow always starts on the phone-input page.
        mWebView.loadUrl(PagesConstans.PAGE_INPUT_PHONE);
    }

    /**
     * 将文本转为 JavaScript 单引号字符串字面量
     */
    private static String toJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    @JavascriptInterface
    public void transmit(String apiEvent, String jsMethod, final String param) {
        switch (jsMethod) {
            case "inputNumber":
                phoneNum = param;
                queryUserInfo(param);
                break;
            case "activeUser":
                createCert(param);
                break;
            case "alertWarnig":
                DialogUtil.showAlert(ApplyCertActivity.this, param);
                break;
            case "reactive":
                // Only resends the code: getVerifyCode navigates only for the flag "activie", so
                // with "reactive" the current page stays put.
                getVerifyCode(phoneNum, "reactive");
                break;
            case "signSettingBack":
                // canGoBack, goBack and finish must run on the UI thread, so this work is posted
                // rather than done on the bridge thread.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Walks back through the page history first. Only at the first page is the
                        // flow cancelled, with the caller told ERR_USER_OPER_CANCEL.
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            ApplyCertResult applyCertResult = new ApplyCertResult();
                            applyCertResult.setErrCode(ErrCode.ERR_USER_OPER_CANCEL);
                            applyCertResult.setErrMsg(ErrCode.ERR_USER_OPER_CANCEL_MSG);
                            mCallBack.onResult(applyCertResult);
                            mCallBack = null;
                            finish();
                        }
                    }
                });
                break;
        }
    }

    /**
     * 查询用户信息
     *
     * @param phoneNum 用户手机号
     */
    private void queryUserInfo(final String phoneNum) {
        // On the getUser reply, a non-200 status shows the message with the status in brackets,
        // such as msg[500]. If userExist is not "1", a user-not-found alert is shown. If certExits
        // is "0", a code is sent and the activation page opens. Otherwise the certificate status
        // goes to solveCertStatus.
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("phoneNo", phoneNum);
        HttpUtil.request(this, RequestConstans.getUser, requestMap, GetUserResp.class, new HttpResultCallBack<GetUserResp>() {
            @Override
            public void onSuccess(GetUserResp getUserResp) {
                String status = getUserResp.getStatus();
                if ("200".equals(status)) {
                    GetUserData userData = getUserResp.getData();
                    String userExist = userData.getUserExist();
                    if ("1".equals(userExist)) {
                        String certExist = userData.getCertExits();
                        if ("0".equals(certExist)) {
                            getVerifyCode(phoneNum, "activie");
                        } else {
                            String certStatus = userData.getCertStatus();
                            String certSn = userData.getCertSn();
                            solveCertStatus(certStatus, certSn, phoneNum);
                        }
                    } else {
                        DialogUtil.showAlert(ApplyCertActivity.this, "用户不存在");
                    }
                } else {
                    DialogUtil.showAlert(ApplyCertActivity.this, getUserResp.getMessage() + "[" + getUserResp.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogUtil.showAlert(ApplyCertActivity.this, errMsg);
            }
        });
    }


    /**
     * 根据返回的状态决定下一步
     *
     * @param certStatus 状态码
     * @param certSn     证书序列号
     * @param phoneNum   用户手机号
     */
    private void solveCertStatus(String certStatus, final String certSn, final String phoneNum) {
        // Only "1", "4", "3" and "5" are acted on; any other status does nothing. "1" asks for the
        // PIN, then verifies it and stores the certificate from the login reply (flag 1). "4" asks
        // for the PIN, then verifies it and requests an update (flag 2). "3" shows the frozen
        // alert. "5" sends a new code and opens the activation page, as when no certificate
        // exists.
        switch (certStatus) {
            case "1":
                KeyBoardUtil.showKeyBoard(ApplyCertActivity.this, phoneNum, new KeyBoardUtil.KeyBoardResultCallBack() {
                    @Override
                    public void onResult(int errCode, String errMsg) {
                        // The keyboard reports 0 with the entered PIN carried in errMsg, and -2
                        // with a message to show. Other codes are ignored.
                        if (errCode == 0) {
                            verifyPin(phoneNum, errMsg, certSn, 1);
                        } else if (errCode == -2) {
                            DialogUtil.showAlert(ApplyCertActivity.this, errMsg);
                        }
                    }
                });
                break;
            case "4":
                KeyBoardUtil.showKeyBoard(ApplyCertActivity.this, phoneNum, new KeyBoardUtil.KeyBoardResultCallBack() {
                    @Override
                    public void onResult(int errCode, String errMsg) {
                        if (errCode == 0) {
                            verifyPin(phoneNum, errMsg, certSn, 2);
                        } else if (errCode == -2) {
                            DialogUtil.showAlert(ApplyCertActivity.this, errMsg);
                        }
                    }
                });
                break;
            case "3":
                DialogUtil.showAlert(ApplyCertActivity.this, "证书已冻结");
                break;
            case "5":
                getVerifyCode(phoneNum, "activie");
                break;
        }
    }

    /**
     * 认证用户
     *
     * @param phoneNum 用户手机号
     * @param pin      用户口令
     * @param flag     flag=1 时保存返回的证书，flag=2 时更新证书
     */
    private void verifyPin(final String phoneNum, final String pin, final String certSn, final int flag) {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("phoneNo", phoneNum);
        // Here the factor is Base64 of the SHA-1 digest of the PIN's bytes in the platform
        // charset. createCert and updateCert instead build it with DeviceCertUtil.encryptPinHash.
        byte[] factor = CipherUtil.hash("sha1", pin.getBytes());
        String pinFactor = Base64.encodeToString(factor, Base64.NO_WRAP);
        requestMap.put("factor", pinFactor);

        HttpUtil.request(this, RequestConstans.pdaLogin, requestMap, PdaLoginResp.class, new HttpResultCallBack<PdaLoginResp>() {
            @Override
            public void onSuccess(PdaLoginResp pdaLoginResp) {
                String status = pdaLoginResp.getStatus();
                if ("200".equals(status)) {
                    // Flag 1 saves the certificate data carried in the login reply under the
                    // activity's phoneNum field. Flag 2 goes on to updateCert with the plain PIN,
                    // which updateCert hashes its own way. Any other flag does nothing on success.
                    if (flag == 1) {
                        CreateCertData createCertData = pdaLoginResp.getData();
                        applyFinish(createCertData, ApplyCertActivity.this.phoneNum);
                    } else if (flag == 2) {
                        updateCert(phoneNum, pin, certSn);
                    }
                } else {
                    DialogUtil.showAlert(ApplyCertActivity.this, pdaLoginResp.getMessage() + "[" + pdaLoginResp.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogUtil.showAlert(ApplyCertActivity.this, errMsg);
            }
        });
    }


    /**
     * 生成证书
     *
     * @param personInfo 用户信息JSON字符串
     */
    private void createCert(final String personInfo) {
        // The defaults are empty strings, so page JSON that fails to parse, or that lacks otp or
        // pinOne, still sends a request with empty values.
        String otp = "";
        String pin = "";
        try {
            JSONObject jsonObject = new JSONObject(personInfo);
            otp = jsonObject.optString("otp");
            pin = jsonObject.optString("pinOne");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> requestMap = new HashMap<>();
        // Uses the field, so the inputNumber message must already have set it.
        requestMap.put("phoneNo", phoneNum);
        requestMap.put("verifyCode", otp);
        String pinFactor = DeviceCertUtil.encryptPinHash(this, pin);
        requestMap.put("factor", pinFactor);

        Properties properties = null;
        try (InputStream is = getAssets().open("config.properties")) {
            properties = new Properties();
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // templatePolicyID is re-read on each call from the same config.properties asset the SDK
        // constructor reads.
        requestMap.put("templatePolicyID", properties.getProperty("templatePolicyID"));

        HttpUtil.request(this, RequestConstans.createCert, requestMap, CreateCertResp.class, new HttpResultCallBack<CreateCertResp>() {
            @Override
            public void onSuccess(CreateCertResp createCertResp) {
                String status = createCertResp.getStatus();
                if ("200".equals(status)) {
                    CreateCertData createCertData = createCertResp.getData();
                    applyFinish(createCertData, phoneNum);
                } else {
                    DialogUtil.showAlert(ApplyCertActivity.this, createCertResp.getMessage() + "[" + createCertResp.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogUtil.showAlert(ApplyCertActivity.this, errMsg);
            }
        });

    }

    /**
     * 更新证书
     *
     * @param phoneNum 用户手机号
     * @param pin      用户口令
     * @param certSn   证书序列号
     */
    private void updateCert(final String phoneNum, final String pin, final String certSn) {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("certSn", certSn);
        requestMap.put("phoneNo", phoneNum);
        String pinFactor = DeviceCertUtil.encryptPinHash(this, pin);
        requestMap.put("factor", pinFactor);


        // The update reply is parsed as CreateCertResp, so a successful update ends through
        // applyFinish exactly like a new certificate.
        HttpUtil.request(this, RequestConstans.updateCert, requestMap, CreateCertResp.class, new HttpResultCallBack<CreateCertResp>() {
            @Override
            public void onSuccess(CreateCertResp updateCertResp) {
                String status = updateCertResp.getStatus();
                if ("200".equals(status)) {
                    CreateCertData createCertData = updateCertResp.getData();
                    applyFinish(createCertData, phoneNum);
                } else {
                    DialogUtil.showAlert(ApplyCertActivity.this, updateCertResp.getMessage() + "[" + updateCertResp.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogUtil.showAlert(ApplyCertActivity.this, errMsg);
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param phoneNum 用户手机号
     * @param flag     激活或重置验证码
     */
    private void getVerifyCode(String phoneNum, final String flag) {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("phoneNo", phoneNum);
        HttpUtil.request(this, RequestConstans.getVerifyCode, requestMap, GetVerifyCodeResp.class, new HttpResultCallBack<GetVerifyCodeResp>() {
            @Override
            public void onSuccess(GetVerifyCodeResp getVerifyCodeResp) {
                String status = getVerifyCodeResp.getStatus();
                if ("200".equals(status)) {
                    // Only "activie" opens the activation page. The loadUrl is posted through
                    // mWebView so it runs on the view's thread. Once that page loads,
                    // onPageFinished fills in the number.
                    if ("activie".equals(flag)) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl(PagesConstans.PAGE_ACTIVE);
                            }
                        });
                    }
                } else {
                    DialogUtil.showAlert(ApplyCertActivity.this, getVerifyCodeResp.getMessage() + "[" + getVerifyCodeResp.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogUtil.showAlert(ApplyCertActivity.this, errMsg);
            }
        });
    }

    /**
     * 证书申请成功
     *
     * @param createCertData 包含证书、私钥、图片等用户信息
     * @param phoneNum       用户手机号
     */
    private void applyFinish(CreateCertData createCertData, String phoneNum) {
        // Maps the reply onto a CertBean keyed by phoneNum and inserts it. It then reports success
        // with the cert and pic, clears the static callback and closes the activity, so the flow
        // ends here.
        CertBean certBean = new CertBean();
        certBean.setCert(createCertData.getSignCert());
        certBean.setPrivateKey(createCertData.getPrikey());
        certBean.setPic(createCertData.getPic());
        certBean.setLastUpdateTime(createCertData.getUpdateTime());
        certBean.setPhoneNum(phoneNum);
        CertDBDao certDBDao = CertDBDao.getDaoInstance(this);
        certDBDao.insert(certBean);
        ApplyCertResult applyCertResult = new ApplyCertResult();
        applyCertResult.setErrCode(ErrCode.SUCCESS);
        applyCertResult.setErrMsg(ErrCode.SUCCESS_MSG);
        applyCertResult.setCert(certBean.getCert());
        applyCertResult.setPic(certBean.getPic());
        mCallBack.onResult(applyCertResult);
        mCallBack = null;
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the page history. At the first page it reports a cancel and
        // clears the callback, and the default handling then closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ApplyCertResult applyCertResult = new ApplyCertResult();
            applyCertResult.setErrCode(ErrCode.ERR_USER_OPER_CANCEL);
            applyCertResult.setErrMsg(ErrCode.ERR_USER_OPER_CANCEL_MSG);
            mCallBack.onResult(applyCertResult);
            mCallBack = null;
        }
        return super.onKeyDown(keyCode, event);
    }


}
