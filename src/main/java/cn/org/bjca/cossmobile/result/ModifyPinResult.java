/*
 * Adds a pin string to the base result; the tests expect it to hold the Base64 SHA-1 digest of the
 * new PIN.
 */
package cn.org.bjca.cossmobile.result;

public class ModifyPinResult extends BaseResult {
    private String pin;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
