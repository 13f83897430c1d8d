/*
 * Pairs a local file path with a server directory: FileTransfer uploads the file at file_path into
 * the remote directory server_path, creating that directory when it cannot be entered.
 */
package service.library.connection;

public class FileDetail {

    private String file_path;
    private String server_path;

    public FileDetail(String file_path, String server_path) {
        this.file_path = file_path;
        this.server_path = server_path;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getServer_path() {
        return server_path;
    }

    public void setServer_path(String server_path) {
        this.server_path = server_path;
    }
}
