package com.solmedex.rrcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.solmedex.standin.StandinServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the start command: plays Android for the app. It starts the stand-in server
 * and mail catcher, sends the launcher intent that the manifest names (or, with -Dapp.share=FILE,
 * a VIEW of that file as another app would), answers the permission request as a user tapping
 * Allow (or, with -Dapp.permissions=refuse, Deny), and starts each activity the app asks for.
 * It prints the screen on top, its visible texts, and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        StandinServer.ensureStarted();
        String share = System.getProperty("app.share", "");
        boolean refuse = "refuse".equals(System.getProperty("app.permissions"));
        PackageManager pm = app.getPackageManager();
        Intent intent;
        if (share.isEmpty()) {
            intent = pm.getLaunchIntentForPackage(app.getPackageName());
        } else {
            File file = new File(share).getAbsoluteFile();
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext))
                    .setPackage(app.getPackageName());
            intent.setClassName(app, pm.resolveActivity(intent, 0).activityInfo.name);
        }
        Activity top = launch(intent, refuse);
        for (int i = 0; i < 20 && top != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                // An implicit intent goes where Android resolves it; one that leaves the app is only reported.
                android.content.pm.ResolveInfo target = pm.resolveActivity(next, 0);
                if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                    System.out.println("outside the app: " + next);
                    continue;
                }
                next.setClassName(app, target.activityInfo.name);
            }
            top = launch(next, refuse);
        }
        if (refuse) {
            return;
        }
        List<String> texts = new ArrayList<>();
        View root = top.getWindow().getDecorView();
        visibleTexts(root, texts);
        System.out.println("activity on top: " + top.getClass().getName());
        System.out.println("visible texts: " + texts);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        if (share.isEmpty()) {
            assertEquals("com.solmedex.rrcc.activity.HomeActivity", top.getClass().getName());
        }
    }

    /** Starts the activity the intent names, as Android would, and answers its permission request. */
    private Activity launch(Intent intent, boolean refuse) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            SecurityManager previous = System.getSecurityManager();
            int[] results = new int[request.requestedPermissions.length];
            if (refuse) {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                // The app ends its process on a refusal; the host reports that instead of dying with it.
                System.setSecurityManager(new SecurityManager() {
                    @Override
                    public void checkExit(int status) {
                        throw new SecurityException("toast \"" + ShadowToast.getTextOfLatestToast() + "\", then exit " + status);
                    }

                    @Override
                    public void checkPermission(java.security.Permission permission) {
                    }
                });
            } else {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            try {
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } catch (SecurityException exit) {
                System.out.println("app: " + exit.getMessage());
            } finally {
                if (refuse) {
                    // Once the exit is reported, the JVM may end again (surefire ends its fork with System.exit).
                    System.setSecurityManager(previous);
                }
            }
        }
        return activity.isFinishing() && shadowOf(app).peekNextStartedActivity() == null ? null : activity;
    }

    private static void visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
