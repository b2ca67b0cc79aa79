/*
 * Response whose data field carries the prikey and update time in ModifyFactorData.
 */
package cn.org.bjca.cossmobile.response;

public class ModifyFactorResp extends BaseResp{
    private ModifyFactorData data;

    public ModifyFactorData getData() {
        return data;
    }

    public void setData(ModifyFactorData data) {
        this.data = data;
    }
}
