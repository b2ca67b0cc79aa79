/*
 * Response that reuses CreateCertData for its data field, exactly as CreateCertResp does.
 */
package cn.org.bjca.cossmobile.response;

public class PdaLoginResp extends BaseResp {
    private CreateCertData data;

    public CreateCertData getData() {
        return data;
    }

    public void setData(CreateCertData data) {
        this.data = data;
    }
}
