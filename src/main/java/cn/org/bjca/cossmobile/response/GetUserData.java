/*
 * Plain holder for a user's existence, certificate and timing fields, carried in GetUserResp's
 * data field. Every value is kept as the raw string it arrives as.
 */
package cn.org.bjca.cossmobile.response;

public class GetUserData {
    private String updateTime;
    /**
     * Nothing here parses or checks these strings, so callers must interpret values such as
     * certStatus and the time fields themselves.
     */
    private String certExits;
    private String userExist;
    private String certStatus;
    private String certSn;
    private String remindTime;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCertExits() {
        return certExits;
    }

    public void setCertExits(String certExits) {
        this.certExits = certExits;
    }

    public String getUserExist() {
        return userExist;
    }

    public void setUserExist(String userExist) {
        this.userExist = userExist;
    }

    public String getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(String certStatus) {
        this.certStatus = certStatus;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

}
