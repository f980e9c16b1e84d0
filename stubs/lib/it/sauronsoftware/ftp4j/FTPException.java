/*
 * 대체물(stand-in): ftp4j 의 FTPException. 서버가 거부한 응답 코드와 메시지.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception
{
    public FTPException(int code, String message)
    {
        super(code + " " + message);
    }
}
