/*
 * Mutable record for one stored certificate entry, with no logic of its own. All five fields are
 * strings that start as null, and each setter keeps exactly what it is given, so nothing here
 * checks format, emptiness or null. Any validation, and any parsing of the time or picture text,
 * is left to the code that fills or reads it.
 */
package cn.org.bjca.cossmobile.bean;

/**
 * 本地证书记录：证书、加密私钥、图片、最后更新时间、手机号
 */
public class CertBean {
    private String cert;
    private String privateKey;
    private String pic;
    private String lastUpdateTime;
    private String phoneNum;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
