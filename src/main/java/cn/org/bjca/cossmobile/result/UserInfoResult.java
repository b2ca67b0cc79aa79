/*
 * Adds a phone number to the certificate result it extends; getUserInfo fills it with the phone
 * that was asked for.
 */
package cn.org.bjca.cossmobile.result;

/**
 * 个人信息：证书、图片，另含手机号
 */
public class UserInfoResult extends ApplyCertResult {
    private String phoneNo;

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
