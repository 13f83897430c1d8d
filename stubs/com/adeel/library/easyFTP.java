/*
 * Stand-in for the easyFTP library (com.adeel.library.easyFTP), which no registry serves.
 * Only the members that service.library.connection.FileTransfer calls, handing on to
 * commons-net's FTPClient. The address may carry a port ("host:port"); files go in binary,
 * passive mode. A refused login or upload throws, so the caller sees it as an error.
 */
package com.adeel.library;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class easyFTP {

    private final FTPClient ftpClient = new FTPClient();

    public void connect(String address, String user, String password) throws IOException {
        int colon = address.lastIndexOf(':');
        if (colon > 0)
            ftpClient.connect(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        else
            ftpClient.connect(address);
        if (!ftpClient.login(user, password))
            throw new IOException("FTP login refused: " + ftpClient.getReplyString());
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public boolean setWorkingDirectory(String directory) throws IOException {
        return ftpClient.changeWorkingDirectory(directory);
    }

    public boolean makeDir(String directory) throws IOException {
        return ftpClient.makeDirectory(directory);
    }

    /** Closes the control connection; nothing to do when it never opened. */
    public void disconnect() {
        try {
            if (ftpClient.isConnected())
                ftpClient.disconnect();
        } catch (IOException ignored) {
        }
    }

    public void uploadFile(String uri) throws IOException {
        File file = new File(uri);
        try (InputStream in = new FileInputStream(file)) {
            if (!ftpClient.storeFile(file.getName(), in))
                throw new IOException("FTP upload refused: " + ftpClient.getReplyString());
        }
    }
}
