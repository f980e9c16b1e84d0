package com.rendanix.dautomallsellcontract.inf;

/**
 * Callback with two long sizes, fileSize and sendSize, for image send progress.
 */
public interface Inf_ImageSendProgress {
    //서버에 이미지 상태 전송
    void SendImageSize(long fileSize, long sendSize);
}
