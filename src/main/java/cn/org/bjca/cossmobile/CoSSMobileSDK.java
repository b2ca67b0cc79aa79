/*
 * Public entry point of the SDK: a lazily created singleton that loads server addresses from the
 * app's assets once, then hands each operation off. Certificate application opens
 * ApplyCertActivity, while login, signing and PIN change each build a controller and start it. The
 * query and delete calls read the local certificate database through CertDBDao directly. The
 * constructor is the only shown code that fills Config.ServerAddr, so the instance has to be
 * obtained through getInstance before anything else runs.
 */
package cn.org.bjca.cossmobile;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.org.bjca.cossmobile.activity.ApplyCertActivity;
import cn.org.bjca.cossmobile.bean.CertBean;
import cn.org.bjca.cossmobile.callback.ResultCallBack;
import cn.org.bjca.cossmobile.constants.Config;
import cn.org.bjca.cossmobile.constants.ErrCode;
import cn.org.bjca.cossmobile.controller.LoginAuthControl;
import cn.org.bjca.cossmobile.controller.ModifyPinControl;
import cn.org.bjca.cossmobile.controller.SignDataControl;
import cn.org.bjca.cossmobile.database.CertDBDao;
import cn.org.bjca.cossmobile.result.ApplyCertResult;
import cn.org.bjca.cossmobile.result.BaseResult;
import cn.org.bjca.cossmobile.result.LoginAuthResult;
import cn.org.bjca.cossmobile.result.ModifyPinResult;
import cn.org.bjca.cossmobile.result.SignDataResult;
import cn.org.bjca.cossmobile.result.UserInfoResult;
import cn.org.bjca.cossmobile.util.DeviceCertUtil;
import cn.org.bjca.cossmobile.util.Utils;
import cn.org.bjca.mssp.msspjce.asn1.ASN1InputStream;
import cn.org.bjca.mssp.msspjce.asn1.ASN1Sequence;
import cn.org.bjca.mssp.msspjce.asn1.DERObjectIdentifier;
import cn.org.bjca.mssp.msspjce.asn1.x509.TBSCertificateStructure;
import cn.org.bjca.mssp.msspjce.asn1.x509.X509CertificateStructure;
import cn.org.bjca.mssp.msspjce.asn1.x509.X509Extension;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * CoSS SDK 主类
 */
public class CoSSMobileSDK {

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference to a partly built instance.
     */
    private static volatile CoSSMobileSDK instance = null;

    /**
     * Reads serverAddr from assets/config.properties as either one address or a
     * semicolon-separated list; for example "a;b" appends two entries to Config.ServerAddr in that
     * order. Because the singleton builds this object only once per process, the list is filled
     * once. A failure to read the asset is only printed, which leaves Config.ServerAddr as it was.
     */
    private CoSSMobileSDK(Context context) {
        try (InputStream is = context.getAssets().open("config.properties")) {
            Properties properties = new Properties();
            properties.load(is);
            String serverAddr = properties.getProperty("serverAddr");
            if (serverAddr.indexOf(";") == -1) {
                Config.ServerAddr.add(serverAddr);
            } else {
                String[] array = serverAddr.split(";");
                List<String> addresList = Arrays.asList(array);
                Config.ServerAddr.addAll(addresList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化SDK
     * 单例模式
     */
    public static CoSSMobileSDK getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building an instance. The context
        // only matters on the first call; later calls ignore it.
        if (instance == null) {
            synchronized (CoSSMobileSDK.class) {
                if (instance == null)
                    instance = new CoSSMobileSDK(context);
            }
        }
        return instance;
    }

    /**
     * 申请证书
     *
     * @param callBack 申请结果回调
     */
    public void applyCert(Context context, ResultCallBack<ApplyCertResult> callBack) {
        // The outcome comes back later through callBack, not as a return value. The activity holds
        // the callback until it reports either success or cancel.
        ApplyCertActivity.jump(context, callBack);
    }


    /**
     * 登录认证
     *
     * @param activity 消息签名服务后传进来的activity
     * @param phoneNum 用户手机号
     * @param implyMsg 登录认证报文
     * @param callBack 登录认证结果回调
     */
    public void loginAuth(Activity activity, String phoneNum, byte[] implyMsg, ResultCallBack<LoginAuthResult> callBack) {
        LoginAuthControl loginAuthControl = new LoginAuthControl(activity, phoneNum, implyMsg, callBack);
        loginAuthControl.loginAuth();
    }


    /**
     * 数据签名
     *
     * @param activity 消息签名服务后传进来的activity
     * @param phoneNum 用户手机号
     * @param implyMsg 认证签名报文
     * @param PIN 登录秘钥（Base64），若为空字符串，则不传入秘钥。
     * @param callBack 签名结果回调
     */
    public void signDataSM2(Activity activity, String phoneNum, byte[] implyMsg, String PIN, ResultCallBack<SignDataResult> callBack) {
        // PIN is Base64 text and its decoded bytes are passed on unchanged. A null or empty PIN
        // leaves this null, so the controller receives no key at all rather than an empty array.
        byte[] SHA1PIN = null;
        if (!TextUtils.isEmpty(PIN))
            SHA1PIN = Base64.decode(PIN, Base64.NO_WRAP);
        SignDataControl signDataControl = new SignDataControl(activity, phoneNum, implyMsg, SHA1PIN, callBack);
        signDataControl.signData();
    }

    /**
     * 查询本地已有证书的用户列表
     */
    public List<String> getUserList(Context context) {
        return CertDBDao.getDaoInstance(context).qryUserList();
    }

    /**
     * 修改密码
     *
     * @param activity 消息签名服务后传进来的activity
     * @param phoneNum 用户手机号
     * @param callBack 修改结果回调
     */
    public void modifyPin(Activity activity, String phoneNum, ResultCallBack<ModifyPinResult> callBack) {
        ModifyPinControl modifyPinControl = new ModifyPinControl(activity, phoneNum, callBack);
        modifyPinControl.modify();
    }

    /**
     * 删除用户证书
     *
     * @param context 上下文
     * @param phoneNum 用户手机号
     * @return 操作信息
     */
    public BaseResult deleteUserCert(Context context, String phoneNum) {
        BaseResult baseResult = new BaseResult();
        // Checking first means that asking to delete a number with no local certificate returns
        // ERR_LOCAL_NO_CERT without calling deleteRecord.
        if (Utils.hasLocalCert(context, phoneNum)) {
            CertDBDao certDBDao = CertDBDao.getDaoInstance(context);
            certDBDao.deleteRecord(phoneNum);
            baseResult.setErrCode(ErrCode.SUCCESS);
            baseResult.setErrMsg(ErrCode.SUCCESS_MSG);
        } else {
            baseResult.setErrCode(ErrCode.ERR_LOCAL_NO_CERT);
            baseResult.setErrMsg(ErrCode.ERR_LOCAL_NO_CERT_MSG);
        }

        return baseResult;
    }

    /**
     * 获取手机证书自定义扩展段内容
     *
     * @param context  上下文
     * @param phoneNum 用户手机号
     * @param oid      证书扩展段内oid
     * @return 扩展段内容
     */
    public String getCertExtension(Context context, String phoneNum, String oid) {
        // Any failure inside the try is caught and printed, and the empty string is returned.
        // Failures include a bad Base64 text, data that is not a certificate, or the oid being
        // absent from the extensions. So "" covers both an empty value and no value.
        String extStr = "";
        try {
            CertDBDao certDBDao = CertDBDao.getDaoInstance(context);
            CertBean certBean = certDBDao.qryCertAndPriKey(phoneNum);

            String cert = certBean.getCert();
            // The stored certificate is Base64 of its DER encoding. It is parsed back into ASN.1
            // to reach the extensions of the TBS part.
            byte[] certBytes = Base64.decode(cert, Base64.DEFAULT);

            ASN1InputStream bIn = new ASN1InputStream(certBytes);
            ASN1Sequence obj = (ASN1Sequence) bIn.readObject();
            X509CertificateStructure aCert = new X509CertificateStructure(obj);
            TBSCertificateStructure tbsCert = aCert.getTBSCertificate();
            DERObjectIdentifier derObjectIdentifier = new DERObjectIdentifier(oid);
            X509Extension x509Extension = tbsCert.getExtensions().getExtension(derObjectIdentifier);
            extStr = new String(x509Extension.getValue().getOctets());
            // The octet string holds the extension's own encoded value. Dropping the first two
            // characters removes what, for a short DER string value, are its tag and length bytes,
            // leaving just the text.
            extStr = extStr.substring(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extStr;
    }


    /**
     * 获取手机证书序列号
     *
     * @param context  上下文
     * @param phoneNum 用户手机号
     * @return 证书序列号
     */
    public String getCertSn(Context context, String phoneNum) {
        CertDBDao certDBDao = CertDBDao.getDaoInstance(context);
        // Unlike getUserInfo, this reads through qryCertAndPriKey. It then hands the stored Base64
        // certificate text to DeviceCertUtil.getCertSn.
        CertBean certBean = certDBDao.qryCertAndPriKey(phoneNum);
        String cert = certBean.getCert();
        return DeviceCertUtil.getCertSn(cert);
    }

    /**
     * 获取个人信息
     *
     * @param context  上下文
     * @param phoneNum 用户手机号
     * @return 个人信息
     */
    public UserInfoResult getUserInfo(Context context, String phoneNum) {
        UserInfoResult userInfoResult = new UserInfoResult();
        // Uses the same guard as deleteUserCert. On a miss only the error fields are set, and
        // cert, pic and phone number stay unset.
        if (Utils.hasLocalCert(context, phoneNum)) {
            CertDBDao certDBDao = CertDBDao.getDaoInstance(context);
            CertBean certBean = certDBDao.queryRecord(phoneNum);
            userInfoResult.setErrCode(ErrCode.SUCCESS);
            userInfoResult.setErrMsg(ErrCode.SUCCESS_MSG);
            userInfoResult.setCert(certBean.getCert());
            userInfoResult.setPic(certBean.getPic());
            userInfoResult.setPhoneNo(certBean.getPhoneNum());
        } else {
            userInfoResult.setErrCode(ErrCode.ERR_LOCAL_NO_CERT);
            userInfoResult.setErrMsg(ErrCode.ERR_LOCAL_NO_CERT_MSG);
        }

        return userInfoResult;
    }

    public String getVersion() {
        return "release1.0.0";
    }
}
