/*
 * 대체물(stand-in): ftp4j 의 FTPDataTransferException. SendImage 의 catch 절이 쓰는 예외 형태.
 */
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception
{
    public FTPDataTransferException(String message)
    {
        super(message);
    }
}
