package com.rendanix.dautomallsellcontract.inf;

/**
 * The requestCode is passed back so a listener can match each result to its request.
 */
public interface Inf_ScreenShot {
    //스크린샷 결과 전달
    void OnScreenShotResult(int requestCode, String sFileName);
}
