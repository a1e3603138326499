/*
 * Static entry points for updating the app. getVersionCode asks the PackageManager of
 * AppActivity.context for the installed package's versionCode and returns -1 if the lookup throws.
 * downloadApk logs the request and posts a runnable to AppActivity.app's UI thread. That runnable
 * builds a SanGuoEntry with a listener whose onUpdateFinished does nothing, then passes the URL
 * and version to doUpdate.
 */
package net.sy599.olupdate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;

public class OnlineUpdateHelper {

    public static int getVersionCode() {
        // -1 stays as the result whenever the package lookup fails.
        int vcode = -1;
        try {
            PackageManager pm = AppActivity.context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(AppActivity.context.getPackageName(), 0);
            //版本号
            vcode = pi.versionCode;
        } catch (Exception e) {
            Log.e("OnlineUpdateHelper", "exception", e);
        }
        return vcode;
    }

    public static void downloadApk(String url, int newVersionCode) {
        Log.e("OnlineUpdateHelper", "download::url::" + url + " newVersionCode::" + newVersionCode);
        // Copied into final locals so the anonymous Runnable can capture them.
        final String apkUrl = url;
        final int version = newVersionCode;
        try {
            //在UI线程中执行更新
            AppActivity.app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SanGuoEntry.OnUpdateFinishListener listener = new SanGuoEntry.OnUpdateFinishListener() {
                        @Override
                        public void onUpdateFinished(String dataFolderPath) {
                            return;
                        }
                    };

                    SanGuoEntry entry = new SanGuoEntry(AppActivity.app, listener);
                    entry.doUpdate(apkUrl, version);
                }
            });
        } catch (Exception ex) {
            Log.e("OnlineUpdateHelper", "exception", ex);
        }
    }

}
