/*
 * Plain holder for four strings: a signing certificate, a private key, a picture and an update
 * time. It has no logic; fields start null and setters store values unchanged, so emptiness and
 * format are the caller's concern.
 */
package cn.org.bjca.cossmobile.response;

public class CreateCertData {
    private String signCert;
    private String prikey;
    private String pic;
    private String updateTime;

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getPrikey() {
        return prikey;
    }

    public void setPrikey(String prikey) {
        this.prikey = prikey;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
