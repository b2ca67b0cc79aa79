/*
 * Shows a full-screen WebView page for changing the PIN, and the page calls back into Java through
 * a JavaScript bridge named "signet". `jump` has to run first because the activity reads its phone
 * number, callback and keyboard flag from static fields rather than from the Intent. The page can
 * ask for a verification code or submit an OTP with a new PIN. A successful change writes the
 * server's new private key and update time to the local database, then reports the SHA-1 hash of
 * the PIN. Backing out of the root page reports a user cancel.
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
import cn.org.bjca.cossmobile.constants.Config;
import cn.org.bjca.cossmobile.constants.ErrCode;
import cn.org.bjca.cossmobile.constants.PagesConstans;
import cn.org.bjca.cossmobile.constants.RequestConstans;
import cn.org.bjca.cossmobile.database.CertDBDao;
import cn.org.bjca.cossmobile.network.HttpResultCallBack;
import cn.org.bjca.cossmobile.network.HttpUtil;
import cn.org.bjca.cossmobile.response.GetVerifyCodeResp;
import cn.org.bjca.cossmobile.response.ModifyFactorData;
import cn.org.bjca.cossmobile.response.ModifyFactorResp;
import cn.org.bjca.cossmobile.result.ModifyPinResult;
import cn.org.bjca.cossmobile.util.DeviceCertUtil;
import cn.org.bjca.cossmobile.util.DialogUtil;
import cn.org.bjca.cossmobile.util.SignUtil;
import cn.org.bjca.cossmobile.util.WebViewUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPinActivity extends Activity {

    /**
     * Created in onCreate and shared by the bridge, the page client and the back-key handling.
     */
    private WebView mWebView;

    /**
     * Static and cleared to null after a result is delivered, so each `jump` gets one report.
     */
    private static ResultCallBack mCallBack;

    /**
     * Sent to the page once it loads, and used as phoneNo in both the verify-code and modify
     * requests.
     */
    private static String mPhoneNum;

    /**
     * When true, a successful change also leaves the plain PIN in Config.tmpPin.
     */
    private static boolean fromKeyBoard = false;

    /**
     * Stores the arguments in the static fields before starting the activity, because nothing is
     * put into the Intent.
     */
    public static void jump(Context ctx, String phoneNum, boolean isFromKeyBoard, ResultCallBack callBack){

        mCallBack = callBack;
        mPhoneNum = phoneNum;
        fromKeyBoard = isFromKeyBoard;

        Intent intent = new Intent(ctx, ModifyPinActivity.class);
        ctx.startActivity(intent);
    }

    @SuppressLint({"JavascriptInterface", "NewApi"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The WebView is built in code and used as the whole content view, so no layout file is
        // involved.
        mWebView = new WebView(this);

        mWebView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(mWebView);

        WebViewUtil.initWebView(mWebView);

        // Only methods marked @JavascriptInterface, here `transmit`, can be called from page
        // script through the name "signet".
        mWebView.addJavascriptInterface(this, "signet");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The page's setTitle and setUserMobile functions exist only after the page has
                // loaded. The phone number is spliced into a JavaScript string literal.
                if (PagesConstans.PAGE_ACTIVE.equals(url)){
                    mWebView.loadUrl("javascript:setTitle('修改密码')");
                    mWebView.loadUrl("javascript:setUserMobile('" + mPhoneNum + "')");
                }
            }
        });

        // Loading this page is what later triggers the onPageFinished check above.
        mWebView.loadUrl(PagesConstans.PAGE_ACTIVE);
    }


    /**
     * Js桥接方法
     *
     * @param optionPath 未使用
     * @param fName      页面调用的功能名
     * @param json       功能参数
     */
    @JavascriptInterface
    public void transmit(final String optionPath, final String fName, final String json) {

        // Dispatches on the function name the page sends. An unknown name falls through with no
        // action.
        switch (fName) {
            // The name is matched exactly as the page spells it, and json is shown as plain alert
            // text.
            case "alertWarnig":

                DialogUtil.showAlert(this, json);
                break;

            case "activeUser":

                // The json is expected to carry "otp" and "pinOne".
                modifyPin(json);
                break;

            case "reactive":

                // Requests a new code for the stored phone number, not for anything sent by the
                // page.
                getVerifyCode(mPhoneNum);
                break;

            case "signSettingBack":

                // Bridge calls arrive off the UI thread, so the WebView is touched only inside a
                // posted Runnable.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Goes back through page history first; only at the first page does it
                        // report a cancel and close.
                        if (mWebView.canGoBack()){
                            mWebView.goBack();
                        }else{
                            ModifyPinResult result = new ModifyPinResult();
                            result.setErrCode(ErrCode.ERR_USER_OPER_CANCEL);
                            result.setErrMsg(ErrCode.ERR_USER_OPER_CANCEL_MSG);

                            mCallBack.onResult(result);
                            mCallBack = null;
                            ModifyPinActivity.this.finish();
                        }
                    }
                });
                break;
        }

    }

    /**
     * Sends phoneNo to the verify-code endpoint. Only a status other than "200" is shown to the
     * user, so a successful send gives no feedback from Java.
     */
    private void getVerifyCode(String telNum){

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("phoneNo", telNum);

        HttpUtil.request(this, RequestConstans.getVerifyCode, paramMap, GetVerifyCodeResp.class, new HttpResultCallBack<GetVerifyCodeResp>() {
            @Override
            public void onSuccess(GetVerifyCodeResp data) {

                if (!"200".equals(data.getStatus())){
                    DialogUtil.showAlert(ModifyPinActivity.this, data.getMessage() + "[" + data.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String msg) {
                DialogUtil.showAlert(ModifyPinActivity.this, msg);
            }
        });
    }

    /**
     * Reads the OTP and new PIN from the page JSON, then posts them to modifyFactor.
     */
    private void modifyPin(String json){

        String otp = "";
        String pin = "";

        try {

        JSONObject jsonObject = new JSONObject(json);
        otp = jsonObject.optString("otp");
        // If a key is missing or the JSON fails to parse, the value stays empty and the request is
        // still sent.
        pin = jsonObject.optString("pinOne");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("phoneNo", mPhoneNum);
        paramMap.put("verifyCode", otp);
        // The server gets the PIN only as processed by DeviceCertUtil.encryptPinHash.
        paramMap.put("factor", DeviceCertUtil.encryptPinHash(this, pin));

        // A final copy is needed so the anonymous callback can capture the PIN.
        final String finalPin = pin;
        HttpUtil.request(this, RequestConstans.modifyFactor, paramMap, ModifyFactorResp.class, new HttpResultCallBack<ModifyFactorResp>() {
            @Override
            public void onSuccess(ModifyFactorResp data) {

                // Only status "200" counts as success. Any other status shows "message[status]"
                // and keeps the activity open so the user can retry.
                if ("200".equals(data.getStatus())){

                    ModifyFactorData modifyFactorData = data.getData();
                    // The local key is updated before onResult runs, so the caller is notified
                    // only after the database write.
                    updateKey(modifyFactorData);

                    if (fromKeyBoard){

                        Config.tmpPin = finalPin;
                    }

                    ModifyPinResult result = new ModifyPinResult();
                    result.setErrCode(ErrCode.SUCCESS);
                    result.setErrMsg(ErrCode.SUCCESS_MSG);
                    // The result carries the Base64 SHA-1 hash of the PIN with no line wraps,
                    // never the plain PIN.
                    result.setPin(Base64.encodeToString(SignUtil.sha1Hash(finalPin), Base64.NO_WRAP));

                    mCallBack.onResult(result);
                    mCallBack = null;

                    ModifyPinActivity.this.finish();

                }else{

                    DialogUtil.showAlert(ModifyPinActivity.this, data.getMessage() + "[" + data.getStatus() + "]");
                }
            }

            @Override
            public void onFail(String msg) {
                DialogUtil.showAlert(ModifyPinActivity.this, msg);
            }
        });
    }

    /**
     * Builds a bean holding only the new private key, the update time and the phone number, and
     * hands it to the DAO's upDate.
     */
    private void updateKey(ModifyFactorData modifyFactorData){

        CertBean certBean = new CertBean();
        certBean.setPrivateKey(modifyFactorData.getPrikey());
        certBean.setLastUpdateTime(modifyFactorData.getUpdateTime());
        certBean.setPhoneNum(mPhoneNum);

        CertDBDao.getDaoInstance(this).upDate(certBean);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key first steps back in page history and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        // At the first page it reports a cancel, then lets the default handling close the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ModifyPinResult result = new ModifyPinResult();
            result.setErrCode(ErrCode.ERR_USER_OPER_CANCEL);
            result.setErrMsg(ErrCode.ERR_USER_OPER_CANCEL_MSG);

            mCallBack.onResult(result);
            mCallBack = null;
        }

        return super.onKeyDown(keyCode, event);


    }
}
