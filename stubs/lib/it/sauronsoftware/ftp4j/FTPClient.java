/*
 * 대체물(stand-in): ftp4j 의 FTPClient. SendImage 가 부르는 멤버만, Apache commons-net 의 FTPClient 에 넘겨 처리한다.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient
{
    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    public String[] connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
    {
        ftp.connect(host, port);
        check();
        return ftp.getReplyStrings();
    }

    public void login(String username, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
    {
        ftp.login(username, password);
        check();
        ftp.enterLocalPassiveMode();
        // Forces binary transfer type on every login, whereas ftp4j starts in its automatic type
        // mode, which chooses by file extension until setType is called.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public void setCharset(String charset)
    {
        ftp.setControlEncoding(charset);
    }

    public void changeDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
    {
        ftp.changeWorkingDirectory(path);
        check();
    }

    public void createDirectory(String directoryName) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
    {
        ftp.makeDirectory(directoryName);
        check();
    }

    public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException
    {
        try (InputStream in = new FileInputStream(file)) {
            OutputStream out = ftp.storeFileStream(file.getName());
            if (out == null) {
                check();
                throw new FTPException(ftp.getReplyCode(), ftp.getReplyString().trim());
            }
            // The listener has no null check, so a null listener throws NullPointerException here,
            // while ftp4j accepts null; aborted() is never called, since no abort is offered.
            listener.started();
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    listener.transferred(length);
                }
                out.close();
            } catch (IOException e) {
                listener.failed();
                throw new FTPDataTransferException(e.getMessage());
            }
            if (!ftp.completePendingCommand()) {
                listener.failed();
                check();
            }
            listener.completed();
        }
    }

    public boolean isConnected()
    {
        return ftp.isConnected();
    }

    public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
    {
        if (sendQuitCommand) {
            ftp.logout();
        }
        ftp.disconnect();
    }

    /** 마지막 응답이 실패 코드면 FTPException */
    private void check() throws FTPIllegalReplyException, FTPException
    {
        int code = ftp.getReplyCode();
        if (code < 100 || code > 599) {
            throw new FTPIllegalReplyException(ftp.getReplyString());
        }
        if (!FTPReply.isPositiveCompletion(code) && !FTPReply.isPositivePreliminary(code)) {
            throw new FTPException(code, ftp.getReplyString().trim());
        }
    }
}
