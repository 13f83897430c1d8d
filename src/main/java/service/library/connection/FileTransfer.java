/*
 * Uploads one local file to an FTP server on a background thread and reports the outcome through
 * OnCallBack. Creating an instance starts the task, so each upload needs a new instance. onStart
 * runs before the work, then exactly one of onSuccess, onFileNotFound or onError, then onFinish.
 * The server address and credentials come from string resources. doInBackground encodes its result
 * as a string that onPostExecute decodes: the FTP_SUCCESS sentinel, an error message ending in
 * FTP_FILE_NOT_FOUND, or any other message.
 */
package service.library.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.adeel.library.easyFTP;

import java.io.File;
import java.io.FileNotFoundException;

import service.library.R;

public class FileTransfer extends AsyncTask<String, Void, String> {

    private static final String FTP_SUCCESS = "FTP_SUCCESS";
    /**
     * Suffix added to a FileNotFoundException message so that onPostExecute can tell this case
     * apart and strip the marker before passing the rest on.
     */
    private static final String FTP_FILE_NOT_FOUND = "_FTP_FILE_NOT_FOUND";


    private Context context;

    private FileDetail detail;

    public interface OnCallBack {

        void onStart();

        void onFinish();

        void onSuccess();

        void onFileNotFound(String file);

        void onError(String error);
    }


    private OnCallBack onCallBack;


    public FileTransfer(Context context, FileDetail detail, OnCallBack onCallBack) {
        this.context = context;
        this.detail = detail;
        this.onCallBack = onCallBack;
        // An AsyncTask runs at most once and execute must be called on the main thread, so this
        // constructor carries the same requirement.
        execute();
    }

    @Override
    protected void onPreExecute() {
        onCallBack.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        easyFTP ftp = new easyFTP();
        try {

            ftp.connect(context.getResources().getString(R.string.ftp_ip), context.getResources().getString(R.string.ftp_user), context.getResources().getString(R.string.ftp_pass));

            // When the server directory cannot be entered it is created, then entered again below.
            boolean statusDirectory = ftp.setWorkingDirectory(detail.getServer_path());
            if (statusDirectory == false)
                ftp.makeDir(detail.getServer_path());

            ftp.setWorkingDirectory(detail.getServer_path());
            File localFile = new File(detail.getFile_path());
            ftp.uploadFile(localFile.getPath());

            return FTP_SUCCESS;
        } catch (FileNotFoundException e) {
            return e.getLocalizedMessage() + FTP_FILE_NOT_FOUND;
        } catch (Exception e) {
            // Falls back to toString when the message is null, so the string handed to
            // onPostExecute is never null.
            return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        } finally {
            // Runs after every return above, so the connection is closed on success and failure
            // alike.
            ftp.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);


        // For a message M, doInBackground returned M followed by the marker. replaceAll treats the
        // marker as a pattern, but it has no special characters, so it is removed literally and
        // onFileNotFound gets M.
        if (response.equals(FTP_SUCCESS))
            onCallBack.onSuccess();
        else if (response.contains(FTP_FILE_NOT_FOUND))
            onCallBack.onFileNotFound(response.replaceAll(FTP_FILE_NOT_FOUND, ""));
        else
            onCallBack.onError(response);

        onCallBack.onFinish();

    }

}
