/*
 * Bundled asset page URLs loaded into WebViews. PAGE_ACTIVE is also compared exactly against
 * finished-page URLs.
 */
package cn.org.bjca.cossmobile.constants;

public interface PagesConstans {

    String PAGE_INPUT_PHONE  = "file:///android_asset/coss/html/inputPhoneNum.html";
    String PAGE_ACTIVE  = "file:///android_asset/coss/html/active_pin.html";

}
