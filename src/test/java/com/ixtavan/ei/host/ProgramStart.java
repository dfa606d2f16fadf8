package com.ixtavan.ei.host;

import com.ixtavan.ei.Waits;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: the manifest's Application (under Robolectric its TestEiApplication), then its launcher
 * activity, as a device starts them.
 * Run by `mvn -Pstart test` (README). Steps given with -Dsteps="click:TEXT;type:TEXT;code;wait:MS" act on the
 * screen in turn; at the end the screen goes to target/screen.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ProgramStart {

    /** The stand-ins that the program talks to, on this machine. */
    @BeforeClass
    public static void standIns() throws Exception {
        backend.LocalBackend.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity[] top = new Activity[1];
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { top[0] = a; }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) throw new IllegalStateException("the manifest names no launcher activity");
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        RUNNING.add(Robolectric.buildActivity(cls, launch).setup());
        settle(2000);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("click:")) {
                View v = find(roots(), arg, false);
                if (v == null) throw new IllegalStateException("nothing on the screen says " + arg);
                if (v.isClickable()) {
                    v.performClick();
                } else { // a label in a grid's or list's item, which no listener of its own takes: the list does
                    View item = v;
                    while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
                    if (item.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) item.getParent();
                        int at = list.getPositionForView(item);
                        list.performItemClick(item, at, list.getItemIdAtPosition(at));
                    } else v.performClick();
                }
            } else if (step.startsWith("type:")) {
                EditText e = (EditText) find(roots(), null, true);
                if (e == null) throw new IllegalStateException("no empty field on the screen");
                e.setText(arg);
            } else if (step.equals("code")) {
                // the sign-in code the backend stand-in printed, a digit into each empty cell
                for (int i = 0; i < Waits.BOUND_MS / 100 && backend.SignInBackend.lastCode() == null; i++) settle(100);
                for (char c : backend.SignInBackend.lastCode().toCharArray()) {
                    EditText e = (EditText) find(roots(), null, true);
                    if (e == null) throw new IllegalStateException("no empty field on the screen");
                    e.setText(String.valueOf(c));
                }
            } else if (step.startsWith("wait:")) {
                settle(Long.parseLong(arg));
                continue;
            }
            settle(1500);
        }
        List<View> roots = roots();
        System.out.println("== screen: " + (top[0] == null ? "(none)" : top[0].getClass().getName()));
        for (View root : roots) printTexts(root);
        File png = new File(System.getProperty("build.dir", "target"), "screen.png");
        save(roots, png);
        System.out.println("== saved " + png);
    }

    private static final List<ActivityController<? extends Activity>> RUNNING = new ArrayList<>();
    /** The running screens that another covers. */
    private static final java.util.Set<ActivityController<? extends Activity>> STOPPED = new java.util.HashSet<>();

    /**
     * Runs the main looper for that long, as time passes on a device, and does what the system does with
     * activities, in a phone's order: starts those asked for (the screen they cover pauses before and stops
     * after), closes those that finished (the screen left on top resumes before they stop).
     */
    public static void settle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            followActivities();
            try {
                Thread.sleep(20); // background work (HTTP, IM) runs in real time
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static void followActivities() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            ResolveInfo r = app.getPackageManager().resolveActivity(next, 0);
            if (r == null || !app.getPackageName().equals(r.activityInfo.packageName)) continue;
            try {
                Class<? extends Activity> cls = Class.forName(r.activityInfo.name).asSubclass(Activity.class);
                // the screen it covers pauses, the new one comes up, and only then does the covered one stop
                ActivityController<? extends Activity> covered = RUNNING.isEmpty() ? null : RUNNING.get(RUNNING.size() - 1);
                if (covered != null && !STOPPED.add(covered)) covered = null;
                if (covered != null) covered.pause();
                RUNNING.add(Robolectric.buildActivity(cls, next).setup());
                if (covered != null) covered.stop();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = RUNNING.size() - 1; i >= 0; i--) {
            if (!RUNNING.get(i).get().isFinishing()) continue;
            ActivityController<? extends Activity> done = RUNNING.remove(i);
            boolean shown = !STOPPED.remove(done);
            if (shown) done.pause();
            resumeTop(); // the screen under it comes back before the finished one stops
            if (shown) done.stop();
            done.destroy();
        }
        resumeTop();
    }

    /** The first screen from the top that is not finishing comes back, as on a phone. */
    private static void resumeTop() {
        for (int i = RUNNING.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> top = RUNNING.get(i);
            if (top.get().isFinishing()) continue;
            if (STOPPED.remove(top)) top.restart().resume();
            return;
        }
    }

    /**
     * The windows on the screen, the activity's first and dialogs on top: not those of a screen that another
     * covers (stopped), which a phone hides until it restarts.
     */
    @SuppressWarnings("unchecked")
    static List<View> roots() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.Set<Object> covered = new java.util.HashSet<>();
        for (ActivityController<? extends Activity> c : STOPPED) covered.add(c.get().getWindow().getAttributes().token);
        covered.remove(null);
        List<View> out = new ArrayList<>();
        for (View v : (List<View>) views.get(instance)) {
            Object token = v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams ? ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).token : null;
            if (v.isShown() && !covered.contains(token)) out.add(v);
        }
        // a window is added when its activity resumes, after a dialog shown from onCreate: order them by window type
        out.sort(java.util.Comparator.comparingInt(v -> v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                ? ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type : 0));
        return out;
    }

    static View find(List<View> roots, String text, boolean emptyField) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), text, emptyField);
            if (v != null) return v;
        }
        return null;
    }

    static View find(View v, String text, boolean emptyField) {
        if (!v.isShown()) return null;
        if (emptyField && v instanceof EditText && ((EditText) v).getText().length() == 0) return v;
        if (!emptyField && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView)) c = (View) c.getParent();
            return c != null && c.isClickable() ? c : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text, emptyField);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.length() > 0) System.out.println("  " + t);
            else if (hint != null && hint.length() > 0) System.out.println("  [" + hint + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }

    static void save(List<View> roots, File file) throws Exception {
        android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        int w = screen.widthPixels, h = screen.heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            if (i > 0) canvas.drawColor(0x66000000);
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
