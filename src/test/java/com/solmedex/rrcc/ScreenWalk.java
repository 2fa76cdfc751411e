package com.solmedex.rrcc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the app as a user does on a phone: starts it from its launcher, touches views at their
 * centres through the window on top, starts the activities the app asks for, and lists the faults of
 * the screen on top: a view with an id that is shown at 0 px, off the screen or under another view,
 * or a text in its background's colour. With -Dwalk.dump=true each look also saves a picture and the
 * views' places to target/walk/.
 */
final class ScreenWalk {

    /** The screen of a phone of 360 by 740 dp. */
    static final String PHONE = "w360dp-h740dp-xxhdpi";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> stack = new ArrayList<>();
    /** Windows that an earlier test in this JVM left open. */
    private final List<View> stale = new ArrayList<>();

    /** Starts the app from its launcher, allowing what it asks for, and follows it to its first resting screen. */
    void start() throws Exception {
        stale.addAll(roots());
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        follow();
    }

    Activity top() {
        return (Activity) stack.get(stack.size() - 1).get();
    }

    /** The view on top: the last window the app added (a dialog or popup) or the activity's. */
    View window() throws Exception {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).isShown() && roots.get(i).getWidth() > 0 && !stale.contains(roots.get(i)) && !leaked(roots.get(i))) {
                return roots.get(i);
            }
        }
        return top().getWindow().getDecorView();
    }

    /** A window whose activity is destroyed, which Android closes with it. */
    private static boolean leaked(View root) {
        Context context = root.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    /** Every window's root view, in the order they were added. */
    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(global));
    }

    /** The shown view with this id name in the window on top. */
    View find(String idName) throws Exception {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = shown(window(), id);
        if (view == null) {
            throw new AssertionError("no shown view " + idName + " on " + describeTop());
        }
        return view;
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Touches the view's centre through its window as a finger does; fails if the touch lands on
     * another view. Then follows the activities the app starts and the ones that finish.
     */
    void touch(View view) throws Exception {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (view.getWidth() == 0 || view.getHeight() == 0 || x >= root.getWidth() || y >= root.getHeight() || x < 0 || y < 0) {
            throw new AssertionError(name(view) + " can't be touched: " + place(view));
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        boolean reached = touchPath(root).contains(view);
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        if (!reached) {
            throw new AssertionError("a touch on " + name(view) + " goes to " + name(touchPath(root).isEmpty() ? root : last(touchPath(root))));
        }
        follow();
    }

    /** Presses Back on the window on top: it closes a popup or dialog, else the activity handles it. */
    void back() throws Exception {
        View root = window();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        follow();
    }

    /** The faults of the window on top, and with -Dwalk.dump=true its picture and views in target/walk/name.*. */
    List<String> look(String name) throws Exception {
        View root = window();
        List<String> faults = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        check(root, root, faults, lines);
        if (Boolean.getBoolean("walk.dump")) {
            File dir = new File("target/walk");
            dir.mkdirs();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"))) {
                out.println(describeTop());
                faults.forEach(f -> out.println("FAULT " + f));
                lines.forEach(out::println);
            }
        }
        return faults;
    }

    String describeTop() throws Exception {
        return top().getClass().getName() + (window() == top().getWindow().getDecorView() ? "" : " + window " + name(window()));
    }

    private void check(View root, View view, List<String> faults, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect screen = new Rect(0, 0, root.getWidth(), root.getHeight());
        int depth = 0;
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            depth++;
        }
        lines.add("  ".repeat(depth) + name(view) + " " + place(view) + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view.getId() != View.NO_ID && view != root && shows(view)) {
            Rect r = bounds(view);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name(view) + " is 0 px: " + place(view));
            } else if (!inScroller(view) && (!Rect.intersects(screen, r) || r.right > screen.right + 1 || r.bottom > screen.bottom + 1 || r.left < -1 || r.top < -1)) {
                faults.add(name(view) + " is off the screen: " + place(view));
            } else {
                View over = cover(root, view);
                // A control's own card may carry pictures and words; only a control on top takes its touch.
                if (over != null && (!view.isClickable() || over.isClickable())) {
                    faults.add(name(view) + " is under " + name(over));
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getWidth() > 0
                    && ((TextView) view).getCurrentTextColor() == background(view)) {
                faults.add(name(view) + " has its background's colour");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(root, ((ViewGroup) view).getChildAt(i), faults, lines);
            }
        }
    }

    /** A control, a text or a picture, or a group that holds shown views: what a user must be able to see. */
    private static boolean shows(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }
        return view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
    }

    /** A later-drawn view that paints over the view's centre, outside the view's own subtree and ancestors. */
    private static View cover(View root, View view) {
        Rect r = bounds(view);
        int x = r.centerX();
        int y = r.centerY();
        View child = view;
        for (ViewParent p = view.getParent(); p instanceof ViewGroup; child = (View) p, p = p.getParent()) {
            ViewGroup group = (ViewGroup) p;
            for (int i = group.indexOfChild(child) + 1; i < group.getChildCount(); i++) {
                View over = paints(group.getChildAt(i), x, y);
                if (over != null) {
                    return over;
                }
            }
            if (p == root) {
                break;
            }
        }
        return null;
    }

    private static View paints(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || !bounds(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View over = paints(((ViewGroup) view).getChildAt(i), x, y);
                if (over != null) {
                    return over;
                }
            }
        }
        Drawable bg = view.getBackground();
        boolean opaqueBg = bg != null && !(bg instanceof ColorDrawable && ((ColorDrawable) bg).getAlpha() == 0);
        return opaqueBg || (view instanceof ImageView && ((ImageView) view).getDrawable() != null) ? view : null;
    }

    /** The colour of the nearest plain colour background behind the view, or 0. */
    private static int background(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getBackground() instanceof ColorDrawable) {
                return ((ColorDrawable) v.getBackground()).getColor();
            }
        }
        return 0;
    }

    private static boolean inScroller(View view) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            String type = p.getClass().getName();
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView
                    || type.contains("RecyclerView") || type.contains("ViewPager") || type.contains("NestedScrollView")) {
                return true;
            }
        }
        return false;
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    static String name(View view) {
        String id = "";
        if (view.getId() > 0) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + view.getId();
            }
        }
        return view.getClass().getSimpleName() + id;
    }

    private static String place(View view) {
        Rect r = bounds(view);
        return r.width() + "x" + r.height() + " at " + r.left + "," + r.top;
    }

    /** The views a pressed-down touch went to, from the window down: each group's touch target. */
    private static List<View> touchPath(View root) throws Exception {
        List<View> path = new ArrayList<>();
        Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
        first.setAccessible(true);
        View view = root;
        while (view instanceof ViewGroup && first.get(view) != null) {
            Object target = first.get(view);
            Field child = target.getClass().getDeclaredField("child");
            child.setAccessible(true);
            view = (View) child.get(target);
            path.add(view);
        }
        return path;
    }

    private static View last(List<View> views) {
        return views.get(views.size() - 1);
    }

    /** Idles the app; starts each activity it asks for and ends each that finished, as Android does. */
    private void follow() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() == null) {
                    ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                    if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                        continue;
                    }
                    next.setClassName(app, target.activityInfo.name);
                }
                if (!stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                open(next);
                continue;
            }
            if (stack.size() > 1 && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!top().isFinishing()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                continue;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (shadowOf(app).peekNextStartedActivity() == null) {
                return;
            }
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
        stack.add(controller);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }
}
