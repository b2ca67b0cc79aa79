/*
 * Relative server endpoint paths passed to HttpUtil.request. modifyFactor serves the PIN change,
 * pdaLogin verifies a PIN, and updateCert renews a certificate.
 */
package cn.org.bjca.cossmobile.constants;

public interface RequestConstans {

    /**
     * 获取验证码接口
     */
    String getVerifyCode  = "/ra/cert/getVerifyCode";

    /**
     * 下载证书接口
     */
    String createCert  = "/ra/cert/createCert";

    /**
     * 获取用户信息
     */
    String getUser  = "/ra/cert/getUser";

    /**
     * pda登录
     */
    String pdaLogin = "/ra/cert/pdaLogin";

    /**
     * 修改pin
     */
    String modifyFactor = "/ra/cert/modifyFactor";

    /**
     * 更新证书
     */
    String updateCert = "/ra/cert/updateCert";


}
