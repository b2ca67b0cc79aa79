package cn.org.bjca.cossmobile.result;

/**
 * 数据签名结果：与登录认证结果相同，含签名值、证书和口令
 */
public class SignDataResult extends LoginAuthResult {
}
