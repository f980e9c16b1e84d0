/*
 * 대체물(stand-in): ftp4j 의 FTPDataTransferListener. 전송 진행 알림.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener
{
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
