/*
 * Checks a server for a newer build, shows an update dialog, and downloads the APK to a fixed file
 * with a progress notification. It launches the system installer only when the file's package name
 * and signatures match the installed app. checkUpdate compares the local versionCode with the
 * server's bulid_no and calls showUpdateDialog. That dialog's confirm callback reuses an existing
 * download.apk whose versionCode equals bulid_no, and otherwise calls downloadApk, whose success
 * path calls installApk. A "state_download" flag in SpUtils store "cache" is set true when a
 * download starts and false on success, IO error or failure, and it blocks a second dialog while
 * true.
 */
package com.solmedex.rrcc.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.interfaces.RetrofitCallback;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.UpdateAppDialog;
import com.solmedex.rrcc.BaseApplication;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.UpdateInfoBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * App Update Utils
 *
 */

public class AppUpdater {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed instance.
     */
    private static volatile AppUpdater instance;

    //apk download progress
    private NotificationManager notificationManager;
    /**
     * Built once in initNotification and then changed in place by every onLoading call; each
     * rebuilt notification is posted under id 1, so it replaces the previous progress entry.
     */
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;

    /**
     * Holds only the most recent dialog; each showUpdateDialog call replaces it.
     */
    private UpdateAppDialog updateDialog;

    /**
     * Private, so notification channel setup runs once, when getInstance first creates the
     * singleton.
     */
    private AppUpdater() {
        // 初始化Notification
        initNotification();
    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from both constructing
     * one.
     */
    public static AppUpdater getInstance() {
        if (instance == null) {
            synchronized (AppUpdater.class) {
                if (instance == null) {
                    instance = new AppUpdater();
                }
            }
        }

        return instance;
    }


    /**
     * Streams the response body into download.apk under FilePathManager.sRootDirectoryPath,
     * overwriting any earlier file. The loading dialog is always created, but it is shown only for
     * forced updates, which is why every dismiss path checks isShowing.
     */
    private void downloadApk(Activity activity, UpdateInfoBean.UpdateInfo info) {
        MDLoadingDialog loadingDialog = new MDLoadingDialog(activity, "下载中");
        loadingDialog.setCancelable(false);
        // Only is_force equal to "1" shows the non-cancelable dialog; otherwise progress is
        // visible only through the notification.
        if (info.is_force.equals("1")) {
            loadingDialog.show();
        }

        RadioApiClient.getInstance().downloadFile(info.download_url, new RetrofitCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 下载完成
                LogUtil.w(" ====  downloadAPP  onSuccess");
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;

                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    File dir = new File(FilePathManager.sRootDirectoryPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Same fixed path that showUpdateDialog checks, so a finished earlier download
                    // can be installed without fetching it again.
                    File apkFile = new File(dir, "download.apk");
                    fos = new FileOutputStream(apkFile);
                    BufferedInputStream in = new BufferedInputStream(is);

                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = in.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 下载完成
                    fos.close();
                    in.close();
                    is.close();

                    // Dialog dismissal, the toast and the installer launch are posted to the UI
                    // thread, since they touch views and start an activity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();

                            // The flag is cleared before installing, so if the user backs out of
                            // the installer, a later showUpdateDialog call is not blocked.
                            setDownloading(activity,false);
                            //安装apk
                            installApk(apkFile.getPath(), activity);
                        }
                    });
                } catch (IOException e) {
                    // On a write error the flag is cleared and the dialog dismissed, but the user
                    // gets no message.
                    e.printStackTrace();
                    setDownloading(activity,false);
                    dismissOnUiThread(activity, loadingDialog);
                } finally {
                    // Closes the streams when the copy threw before the explicit closes; after
                    // success, closing a FileOutputStream a second time has no effect.
                    try { if (fos != null) fos.close(); } catch (IOException ignored) { }
                    try { if (is != null) is.close(); } catch (IOException ignored) { }
                }

            }

            @Override
            public void onLoading(long total, long current) {
                LogUtil.d("debug", "总大小--》" + total + "下载进度-->" + current);
                // Percentage is truncated toward zero, e.g. current 500000 of total 2000000 gives
                // 25. With total and current both 0 the quotient is NaN, which casts to 0.
                int progress = (int) ((double)current /(double) total * 100);
                notificationBuilder.setProgress(100, progress, false);
                notificationBuilder.setContentText("下载进度:" + progress + "%");
                notification = notificationBuilder.build();
                notificationManager.notify(1, notification);
                // Because of truncation, 100 is reached only when current equals total, e.g. 1999
                // of 2000 gives 99.95 and then 99, so the notification stays up until the last
                // byte.
                if (progress == 100) {
                    notificationManager.cancel(1);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // 错误
                setDownloading(activity,false);
                // Network failure is handled like a write error: flag cleared, dialog dismissed,
                // no message.
                dismissOnUiThread(activity, loadingDialog);
            }
        });
    }

    /**
     * Runs the dismissal on the UI thread; the isShowing check covers non-forced downloads, where
     * the dialog was never shown.
     */
    private void dismissOnUiThread(Activity activity, MDLoadingDialog dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * On API 26 and above a notification needs an existing channel, so the channel is created here
     * with vibration off and high importance. Its id "11111" must match the id given to the
     * builder below.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("11111", "rrcc", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(BaseApplication.instance, "11111");
        notificationBuilder
                .setContentTitle("正在更新...")
                .setSmallIcon(R.mipmap.onemovi_logo)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText("下载进度:0%")
                .setProgress(100, 0, false);
        // Built but not posted; the notification first appears on the first onLoading call.
        notification = notificationBuilder.build();
    }

    /**
     * Deletes the file and shows a failure toast when the signature check fails or when anything
     * in building or launching the intent throws. For example, FileProvider.getUriForFile throws
     * if the file lies outside the provider's configured paths.
     */
    private void installApk(String path, Activity activity) {
        try {
            if (!isSignedLikeInstalledApp(activity, path)) {
                File apk = new File(path);
                if (apk.exists()) {
                    // Removing the rejected file means the next confirm finds nothing to reuse and
                    // downloads again.
                    apk.delete();
                }
                Toast.makeText(activity, "打开APK文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {
                File file = new File(path);

                // setFlags replaces all flags, so this branch has only the read grant and no
                // FLAG_ACTIVITY_NEW_TASK; starting from an Activity does not need it.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUri = FileProvider.getUriForFile(activity, "com.solmedex.common.file.provider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                File file = new File(path);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            activity.startActivity(intent);

        } catch (Exception e) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            Toast.makeText(activity, "打开APK文件失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows a toast and returns at once while the download flag is set. Otherwise it builds a
     * dialog that is forced when is_force is "1" and whose confirm either installs a cached APK or
     * starts a download.
     */
    public void showUpdateDialog(Activity activity, UpdateInfoBean.UpdateInfo info) {
        if (AppUpdater.isDownloading(activity)) {
            Toast.makeText(activity, "已经在下载咯", Toast.LENGTH_LONG).show();
            return;
        }

        boolean force = info.is_force.equals("1");
        updateDialog = new UpdateAppDialog(activity, force);
        updateDialog.setUpdateAppDialogCallBack(new UpdateAppDialog.UpdateAppDialogCallBack() {
            @Override
            public void onConfirm() {

                // Stays -1 when bulid_no is empty or not an integer, so the equality check in
                // isDownloadedApkValid fails for any APK whose versionCode is not -1, and a fresh
                // download starts.
                int buildNo = -1;

                if (!TextUtils.isEmpty(info.bulid_no)) {
                    try {
                        buildNo = Integer.valueOf(info.bulid_no);
                    } catch (Exception e) {
                    }
                }

                String apkPath = FilePathManager.sRootDirectoryPath + File.separator + "download.apk";
                if (isDownloadedApkValid(activity, buildNo, apkPath)) {
                    installApk(apkPath, activity);
                } else {
                    downloadApk(activity, info);
                    Toast.makeText(activity, "正在下载新版本", Toast.LENGTH_LONG).show();
                    // The flag is set here, after downloadApk has issued the request; the download
                    // callbacks set it back to false.
                    setDownloading(activity,true);
                }
            }
        });
        // Turns literal backslash-n pairs in the server text into real line breaks, e.g. the
        // characters a, backslash, n, b become "a" and "b" on two lines.
        updateDialog.setContent(info.version_content.replace("\\n","\n"));
        updateDialog.setVersion(info.version_no);
        updateDialog.show();
    }

    /**
     * True only if the file exists, passes the package name and signature check, parses as a
     * package, and has a versionCode exactly equal to buildNo.
     */
    private boolean isDownloadedApkValid(Context context, int buildNo, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        if (!isSignedLikeInstalledApp(context, filePath)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            // Exact match, not greater-or-equal: with buildNo 42, a cached APK at versionCode 42
            // is reused, while 41 or 43 leads to a new download.
            if (buildNo == info.versionCode) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Any missing or empty signature array, a different package name, or any exception gives
     * false. The comparison uses sets, so order and duplicates are ignored, e.g. {A,B} matches
     * {B,A} but {A} does not match {A,B}.
     */
    private boolean isSignedLikeInstalledApp(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 if the lookup throws; checkUpdate then treats any positive server bulid_no as
     * newer.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns an empty string if the lookup throws.
     */
    public static String getVersionName(Context ctx) {
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Does nothing unless notification permission is granted. A callback carrying an error, a null
     * data field or a null bulid_no is ignored silently. The dialog appears only when the local
     * versionCode is strictly lower, e.g. local 41 and server "42" shows it, while "41" does not.
     */
    public void checkUpdate(final Activity activity) {
        if (!MPermissionsManager.checkNotificationPermisssion(activity)) {
            return;
        }
        final int versionCode = getVersionCode(activity);
        RadioApiClient.getInstance().checkAppUpdate("rrcc", versionCode, new NetTaskCallBack() {
            @Override
            public void onPre() {
            }

            @Override
            public void onDone(Object obj, Throwable t) {
                if (t == null) {
                    UpdateInfoBean updateInfoBean = (UpdateInfoBean) obj;
                    if (updateInfoBean.data == null || updateInfoBean.data.bulid_no == null) {
                        return;
                    }
                    if (versionCode < Integer.valueOf(updateInfoBean.data.bulid_no)) {
                        showUpdateDialog(activity, updateInfoBean.data);
                    }
                }
            }
        });
    }

    //SpUtils 标记是否有正在下载
    public static boolean isDownloading(Context context) {
        // Only the stored text "true", in any letter case, counts as downloading.
        String readData = SpUtils.readData(context, "cache", "state_download");
        Log.e("state_download","getIsDownloading--------"+readData);
        if (readData.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    public static void setDownloading(Context context,boolean isDownloading) {
        Log.e("state_download","setIsDownloading--------"+isDownloading);
        // Writes "true" or "false" by string concatenation, which is the form isDownloading reads
        // back.
        SpUtils.writeData(context, "cache", "state_download", "" + isDownloading);
    }
}
