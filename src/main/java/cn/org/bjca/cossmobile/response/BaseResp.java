/*
 * Status and message held as plain strings; both start null and nothing here checks them, so
 * callers compare the status text themselves.
 */
package cn.org.bjca.cossmobile.response;

public class BaseResp {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
