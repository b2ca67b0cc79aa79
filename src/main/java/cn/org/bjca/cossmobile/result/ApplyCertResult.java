/*
 * BaseResult extended with two string values, cert and pic, each with a plain getter and setter.
 */
package cn.org.bjca.cossmobile.result;

public class ApplyCertResult extends BaseResult {
    private String cert;
    private String pic;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
