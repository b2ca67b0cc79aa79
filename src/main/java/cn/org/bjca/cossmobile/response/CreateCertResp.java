/*
 * Response whose data field carries a CreateCertData alongside BaseResp's members.
 */
package cn.org.bjca.cossmobile.response;

public class CreateCertResp extends BaseResp {
    private CreateCertData data;

    public CreateCertData getData() {
        return data;
    }

    public void setData(CreateCertData data) {
        this.data = data;
    }
}
