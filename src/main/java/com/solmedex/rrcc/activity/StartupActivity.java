/*
 * Entry screen that decides where the app goes after launch. onCreate closes duplicate or repeat
 * launches; otherwise it shows the layout, clears the static first-launch flag and asks for
 * runtime permissions. Once they are granted, the SDK, device info and video list are set up and
 * the incoming intent is routed: a goOuterSubmit extra or a VIEW/SEND share goes to
 * OuterSubmitActivity, and anything else opens HomeActivity after a short delay.
 * onRequestPermissionsResult passes results to the permissions manager, and onNewIntent repeats
 * the goOuterSubmit forwarding for a running instance.
 */
package com.solmedex.rrcc.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;

import butterknife.ButterKnife;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.base.VideoManager;
import com.solmedex.omsdk.service.NetworkMonitorService;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.rrcc.MovieShareHandler;
import com.solmedex.rrcc.R;
import com.jallefen.utils.DeviceUtil;

public class StartupActivity extends Activity {

    /**
     * Static, so it outlives a single instance within the process; once one instance gets past the
     * early exits in onCreate it becomes false, and a later plain MAIN launch goes straight to
     * HomeActivity.
     */
    static boolean isFirstLaunch = true;

    /**
     * Creates the manager on first use and requests storage, audio, camera, phone-call and
     * phone-state permissions; all further startup work lives in the callback, so nothing in
     * onCreate waits for the user's answer.
     */
    private void requestPermissions() {

        if (null == permissionsManager) {
            permissionsManager = new MPermissionsManager(this);
        }
        String[] requestPermissions = {

                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
        permissionsManager.performCodeWithPermission("人人出彩正在尝试请求以下权限，为方便你的使用，请选择允许", new
                MPermissionsManager.PermissionCallback() {
                    @Override
                    public void hasPermission() {
                        //初始化SDK
                        OneMoviSDK.newInstance().initialize(getApplicationContext(),
                                Environment.getExternalStorageDirectory().getPath()+"/rrcc",true);
                        OneMoviSDK.newInstance().setIAppOperation(new MovieShareHandler());
                        //初始化人人出彩设备信息
                        DeviceUtil.getInstance().init(getApplicationContext());
                        VideoManager.getInstance(getApplicationContext()).loadVideos(getApplicationContext());
                        // An intent tagged goOuterSubmit, for example one re-sent by
                        // startInPackage, is handed to OuterSubmitActivity with its data URI and
                        // clip data copied; the return skips the routing below.
                        if (getIntent().getBooleanExtra("goOuterSubmit", false)) {
                            Intent submit = new Intent(StartupActivity.this, OuterSubmitActivity.class);
                            submit.setData(getIntent().getData());
                            submit.setClipData(getIntent().getClipData());
                            startActivity(submit);
                            finish();
                            return;
                        }
                        // Share or open-with intents: if a HomeActivity is already in the activity
                        // stack, the same intent is redirected to OuterSubmitActivity; otherwise
                        // startInPackage re-sends it as a new task tagged goOuterSubmit, so the
                        // StartupActivity that receives it takes the branch above.
                        if (Intent.ACTION_VIEW.equalsIgnoreCase(getIntent().getAction()) ||
                                Intent.ACTION_SEND.equalsIgnoreCase(getIntent().getAction())) {
                            if(ActivityStack.getInstance().hasActivity(HomeActivity.class)){
                                Intent intent = getIntent();
                                intent.setClass(StartupActivity.this,OuterSubmitActivity.class);
                                StartupActivity.this.startActivity(intent);
                                StartupActivity.this.finish();
                            }else{
                               startInPackage(StartupActivity.this, "com.solmedex.rrcc");
                            }
                        } else {
                            //正常启动
                            launchHomeDelayed();
                        }

                    }

                    @Override
                    public void noPermission() {
                        // Denial is not retried; after the toast call the whole process is ended
                        // with System.exit(0).
                        ToastUtils.showShortToast(StartupActivity.this, "人人出彩执行需要的权限被拒绝,程序已退出");
                        System.exit(0);
                    }
                },
                requestPermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The manager exists only after requestPermissions has run, and the callback given there
        // depends on it, so results are passed to it instead of to the default handling.
        if (null != permissionsManager) {
            permissionsManager.setOnRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private MPermissionsManager permissionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought forward, so this extra
        // instance closes without running startup again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // A later MAIN launch in the same process skips permissions and SDK setup and opens
        // HomeActivity directly.
        if (!isFirstLaunch&&getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            // restore to home page
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_startup);
        // Cleared only here, after both early exits, so a closed duplicate does not count as the
        // first launch.
        isFirstLaunch = false;
        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding and the service start run on every resume, not once; calling startService for a
        // service that is already running does not create a second instance.
        ButterKnife.bind(this);
        startNetworkMonitor();

    }

    private void startNetworkMonitor() {
        Intent intent = new Intent(this, NetworkMonitorService.class);
        startService(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Same forwarding as in hasPermission, for an instance that is already running.
        // setIntent makes getIntent() return this new intent instead of the one this activity
        // was created with.
        if (getIntent().getBooleanExtra("goOuterSubmit", false)) {
            Intent submit = new Intent(StartupActivity.this, OuterSubmitActivity.class);
            submit.setData(getIntent().getData());
            submit.setClipData(getIntent().getClipData());
            startActivity(submit);
            finish();
        }
    }

    private void launchHomeDelayed() {
        // Waits 500 ms before routing, which keeps the startup layout on screen for that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                // An isFromAlbum launch closes every activity tracked by ActivityStack and starts
                // HomeActivity as a MAIN/LAUNCHER intent carrying the original data URI and the
                // isFromAlbum flag.
                if (intent.getBooleanExtra("isFromAlbum", false)) {
                    ActivityStack.getInstance().finishAllActivities();
                    Intent startIntent = new Intent(StartupActivity.this, HomeActivity.class);
                    startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startIntent.setAction(Intent.ACTION_MAIN);
                    startIntent.setData(intent.getData());
                    startIntent.putExtra("isFromAlbum", true);
                    startActivity(startIntent);
                    finish();
                    LogUtil.e("StartupActivity::从相册启动");
                } else {
                    LogUtil.e("StartupActivity::正常启动");
                    startActivity(new Intent(StartupActivity.this, HomeActivity.class));
                    finish();
                }
            }
        }, 500);

    }


    /**
     * Re-sends this activity's own intent through a context for the given package, as a new task
     * tagged goOuterSubmit; the returned value is always false.
     */
    public boolean startInPackage(Context context, String packageName) {
        Context mContext = StartupActivity.createPackageContext(context, packageName);
        Intent intent = getIntent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("goOuterSubmit", true);
        mContext.startActivity(intent);

        return false;
    }

    /**
     * Returns a context for the named package with its code included, or null when the package is
     * not found; the exception is only printed.
     */
    public static Context createPackageContext(Context context, String packageName) {
        Context pkgContext = null;
        LogUtil.d("getPackageContext:::" + context.getPackageName());
        try {
            pkgContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pkgContext;
    }


}
