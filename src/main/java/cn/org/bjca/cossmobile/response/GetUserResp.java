/*
 * Response whose data field carries the user and certificate status in GetUserData.
 */
package cn.org.bjca.cossmobile.response;

public class GetUserResp extends BaseResp{
    private GetUserData data;

    public GetUserData getData() {
        return data;
    }

    public void setData(GetUserData data) {
        this.data = data;
    }
}
