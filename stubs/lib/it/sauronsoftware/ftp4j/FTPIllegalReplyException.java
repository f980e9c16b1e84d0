/*
 * 대체물(stand-in): ftp4j 의 FTPIllegalReplyException. SendImage 의 catch 절이 쓰는 예외 형태.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception
{
    public FTPIllegalReplyException(String message)
    {
        super(message);
    }
}
