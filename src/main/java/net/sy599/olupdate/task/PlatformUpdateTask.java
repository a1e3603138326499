/*
 * Downloads an update APK to the external cache directory behind a progress dialog, then installs
 * it and exits the process. The constructor resumes a partial file when the version stored under
 * "downloading_platform_version" matches, and otherwise starts fresh. doInBackground requests
 * bytes from that offset and writes them at the same file position. It publishes TRUE once to make
 * the dialog determinate and FALSE after each chunk. onPostExecute maps the returned state to
 * installing, a reconnect dialog or nothing. The cancel and button callbacks reshow the dialog,
 * start a new task, or set stop and exit.
 */
package net.sy599.olupdate.task;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sy599.olupdate.SanGuoEntry;
import net.sy599.olupdate.tools.Utils;
import net.sy599.olupdate.tools.ZDialog;
import net.sy599.olupdate.tools.ZLog;
import net.sy599.olupdate.tools.ZProgressDialog;

public class PlatformUpdateTask extends AsyncTask<Void, Boolean, Integer> implements DialogInterface.OnCancelListener, ZDialog.OnButtonClickListener {

    private static final int STATE_FINISHED = 0;

    private static final int STATE_FAILED = -1;

    private static final int STATE_OFFLINE = -2;

    private static final int STATE_STOPPED = -3;

    private static final int BUFFER_SIZE = 1024 * 4;

    private ZProgressDialog progressDialog;

    private File downloadFile;

    /**
     * The byte offset where writing starts; during the download it counts all bytes in the file,
     * including the resumed part.
     */
    private long downloadedLength;

    private long totalLength;

    private SanGuoEntry entry;

    private String updateUrl;

    /**
     * Set on the UI thread by the exit button and checked by the download loop after each chunk.
     */
    private boolean stop;

    private int newVersion;

    public PlatformUpdateTask(SanGuoEntry entry, int version, String updateUrl) {
        this.entry = entry;
        newVersion = version;
        this.updateUrl = updateUrl;
        progressDialog = new ZProgressDialog(entry.context, null);
        progressDialog.setMessage("正在更新新版本  …");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);
        progressDialog.setIndeterminate(true);

        // A fixed name, so a later launch finds the same partial file.
        downloadFile = new File(entry.context.getExternalCacheDir(), "cjzhg_platform.apk");
        // 同一版本时断点续传，回退1024字节重新下载
        if (entry.preferences.getInt("downloading_platform_version", 0) == version) {
            if (downloadFile.exists()) {
                downloadedLength = downloadFile.length();
                // Example: a 5000-byte file resumes at 3976 and rewrites its last 1024 bytes; a
                // file under 1024 bytes resumes at its full length.
                if (downloadedLength >= 1024) {
                    downloadedLength -= 1024;
                }
            }
        } else {
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            // Recording the version now lets a later task with the same version resume this file.
            entry.preferences.edit().putInt("downloading_platform_version", version).commit();
        }
    }

    @Override
    protected void onPreExecute() {
        ZLog.i(this.getClass(), "正在更新新版本…");
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // With no network, no connection is made and the state is offline.
        if (Utils.isNetworkAvailable(entry.context)) {
            HttpURLConnection connection = null;
            RandomAccessFile ras = null;
            InputStream is = null;
            try {
                URL url = new URL(updateUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("GET");
                // Example: offset 3976 sends "Range: bytes=3976-".
                connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Other response codes fall through to STATE_FAILED after the finally block.
                if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
                    // 200 表示服务器忽略了 Range，返回的是整个文件，从头写起
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        downloadedLength = 0;
                    }
                    // For 206, Content-Length is only the remaining bytes, so 3976 plus 10000
                    // gives a 13976-byte total; after a 200 the offset is 0 and the total is the
                    // full length.
                    totalLength = downloadedLength + connection.getContentLength();

                    publishProgress(Boolean.TRUE);

                    // The file is not truncated; writing starts at the seek position and
                    // overwrites from there.
                    ras = new RandomAccessFile(downloadFile, "rwd");
                    ras.seek(downloadedLength);
                    is = connection.getInputStream();

                    byte[] b = new byte[BUFFER_SIZE];
                    int len = -1;
                    while ((len = is.read(b)) != -1) {
                        ras.write(b, 0, len);

                        downloadedLength += len;

                        publishProgress(Boolean.FALSE);

                        // Up to one more buffer may be written after stop is set.
                        if (stop) {
                            return STATE_STOPPED;
                        }
                    }
                    return STATE_FINISHED;
                }
            } catch (Exception e) {
                ZLog.e(getClass(), e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (ras != null) {
                        ras.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    ZLog.e(getClass(), e);
                }
            }
            return STATE_FAILED;
        } else {
            return STATE_OFFLINE;
        }
    }

    @Override
    protected void onProgressUpdate(Boolean... values) {
        // On API 11 and up, max is set to 100 here, then reset to the byte total on every chunk.
        // Below that, both values are in KB: a 13976-byte total gives max 13 and 3976 bytes gives
        // progress 3, because the cast happens before the integer division.
        if (values[0]) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progressDialog.setMax(100);
            } else {
                progressDialog.setMax((int) totalLength / 1024);
            }
            progressDialog.setIndeterminate(false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progressDialog.setMax((int) totalLength);
                progressDialog.setProgress((int) downloadedLength);
            } else {
                progressDialog.setProgress((int) downloadedLength / 1024);
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        progressDialog.dismiss();
        switch (result) {
            case STATE_FINISHED:
                // The process exits right after the install is started.
                Utils.installApp(entry.context, downloadFile);

                System.exit(0);
                break;
            case STATE_FAILED:
                // Both failure dialogs use the negative type STATE_FAILED, so their positive
                // button restarts the download.
                new ZDialog(entry.context, STATE_FAILED).setText("更新版本失败，请重连！").setButton("重连", "退出").setOnButtonClickListener(this).show();
                break;
            case STATE_OFFLINE:
                new ZDialog(entry.context, STATE_FAILED).setText("连接失败，请检查手机网络后重连！").setButton("重连", "退出").setOnButtonClickListener(this).show();
                break;
            case STATE_STOPPED:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog does not stop the task, so the download keeps running while this
        // dialog shows. Type 0 makes "continue" reshow the progress dialog.
        new ZDialog(entry.context, 0).setText("确定取消更新吗？（下次登录时会自动继续当前更新进度）").setButton("继续", "退出").setOnButtonClickListener(this).show();
    }

    @Override
    public void onButtonClick(int type, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            // 负数类型的对话框表示重连，重新开始下载任务
            if (type < 0) {
                // A new instance is needed because an AsyncTask can execute only once; its
                // constructor sees the same stored version and resumes from the existing file.
                new PlatformUpdateTask(entry, newVersion, updateUrl).execute();
            } else {
                progressDialog.show();
            }
        } else {
            // Setting stop before exiting tells a running loop to end after its current chunk.
            stop = true;
            System.exit(0);
        }
    }
}
