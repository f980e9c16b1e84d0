/*
 * 대체물(stand-in): ftp4j 의 FTPAbortedException. SendImage 의 catch 절이 쓰는 예외 형태.
 */
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception
{
    public FTPAbortedException(String message)
    {
        super(message);
    }
}
