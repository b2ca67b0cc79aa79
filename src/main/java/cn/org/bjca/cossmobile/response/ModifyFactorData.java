/*
 * Pair of strings carried in ModifyFactorResp's data field: a private-key value named prikey and
 * an update time.
 */
package cn.org.bjca.cossmobile.response;

public class ModifyFactorData {
    private String prikey;
    private String updateTime;

    public String getPrikey() {
        return prikey;
    }

    public void setPrikey(String prikey) {
        this.prikey = prikey;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
