/*
 * Stand-in for the phone that hosts the app: under Robolectric it does the system's part. It starts the
 * activities the app starts, stacks them, hands a finished one's result to the one below, lets time pass
 * (main looper, background work), and reads the screen back as text: the top activity's visible views, an
 * open dialog and the latest toast. The README's start and the tests both drive the app through it.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import stubs.server.JobServer;

public class Phone {

    private static JobServer server;

    private static class Screen {
        ActivityController<? extends Activity> controller;
        int requestCode;
        boolean stopped;
    }

    private static final String[] STATICS = {"com.wellarex.job.biz.UserBiz.user", "com.wellarex.job.biz.CourseBiz.instance",
            "com.wellarex.job.biz.CourseBiz.llCourse", "com.wellarex.job.biz.JobBiz.instance", "com.wellarex.job.util.ProgressUtils.pd",
            "com.wellarex.job.util.ToastUtils.mToast"};

    private final List<Screen> stack = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();
    private android.widget.Toast shownToast;
    private long lastTap;

    /** Starts the replacement server once per class loader and points the JVM's HTTP and HTTPS proxies at it. */
    public static JobServer server() throws IOException {
        if (server == null) {
            server = JobServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(JobServer.tls().getSocketFactory());
        }
        return server;
    }

    /**
     * A phone with the app freshly started: the server back at its seed data when it already ran, and
     * the app's static state as a new process has it (Robolectric keeps classes loaded between tests).
     */
    public Phone() throws Exception {
        if (server != null) {
            server.reset();
        }
        server();
        for (String f : STATICS) {
            Field field = Class.forName(f.substring(0, f.lastIndexOf('.'))).getDeclaredField(f.substring(f.lastIndexOf('.') + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // A phone has an Android id; Robolectric's settings start without one.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d2b4f6a78");
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens an activity as the system does for a launcher tap or an intent from outside. */
    public Phone start(Class<? extends Activity> cls, Intent intent) {
        intent.setClass(app(), cls);
        open(intent, -1);
        settle();
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void open(Intent intent, int requestCode) {
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        Screen s = new Screen();
        s.requestCode = requestCode;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            s.controller = Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            notes.add("no activity " + intent.getComponent().getClassName());
            if (below != null && !below.stopped) {
                below.controller.resume();
            }
            return;
        }
        stack.add(s);
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** Starts what was started and closes what finished, until nothing changes. */
    private boolean syncStack() {
        boolean changed = false;
        for (int i = 0; i < stack.size(); i++) {
            Activity a = stack.get(i).controller.get();
            ShadowActivity.IntentForResult next;
            // Robolectric hands back the newest start first; they open in the order they were started.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            while ((next = shadowOf(a).getNextStartedActivityForResult()) != null) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult start : started) {
                changed = true;
                Intent it = start.intent;
                if (it.getComponent() != null && it.getComponent().getPackageName().equals(app().getPackageName())) {
                    open(it, start.requestCode);
                } else {
                    notes.add("handed to the system: " + it);
                }
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (!s.stopped) {
                s.controller.pause().stop();
            }
            s.controller.destroy();
            Screen below = i > 0 ? stack.get(i - 1) : null;
            if (below != null && s.requestCode >= 0) {
                shadowOf(below.controller.get()).callOnActivityResult(s.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (below != null && wasTop && below.stopped && !below.controller.get().isFinishing()) {
                below.controller.restart().resume().topActivityResumed(true);
                below.stopped = false;
            }
        }
        return changed;
    }

    /**
     * Lets the app run: the main looper in steps of 100 ms of app time, background threads in real time,
     * until nothing opens or closes, nothing is due soon and no other thread runs the app's code.
     */
    public Phone settle() {
        return run(1500, 10000, 10);
    }

    /**
     * Lets the given time pass, as a user who waits: in real time as well, since the app also reads the
     * JVM's clock (System.currentTimeMillis, new Date()) and counts down on threads that sleep.
     */
    public Phone waitFor(long millis) {
        return run(millis, millis, 100);
    }

    private Phone run(long least, long most, long realStep) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = SystemClock.uptimeMillis();
        int quiet = 0;
        while (true) {
            try {
                Thread.sleep(realStep);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            looper.idleFor(Duration.ofMillis(100));
            if (top() != null) {
                computeScroll(top().getWindow().getDecorView());
            }
            quiet = syncStack() || appWorking() ? 0 : quiet + 1;
            long now = SystemClock.uptimeMillis();
            long next = looper.getNextScheduledTaskTime().toMillis();
            boolean soon = next > 0 && next - now < 1500;
            if (now - start >= most || (now - start >= least && quiet > 20 && !soon)) {
                return this;
            }
        }
    }

    /** Whether another thread is running the app's code (a request under way), not sleeping or waiting. */
    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = e.getKey().getState();
            if (e.getKey() == Thread.currentThread() || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED)) {
                continue;
            }
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().startsWith("com.wellarex.job.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * What a phone's drawing does for every view on each frame: a running scroll (a ViewPager turning
     * to the tab tapped) takes its next step. Robolectric draws no frames, so it would stay at its start.
     */
    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                computeScroll(g.getChildAt(i));
            }
        }
    }

    /** The newest dialog showing over the top activity (one over an activity below it is hidden by the top). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == top()) {
                return d;
            }
        }
        return null;
    }

    private View root() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /**
     * The visible view of the top window (an open dialog, else the top activity) with that id name or
     * that text; a view whose text only contains the name comes after exact matches. "name#n" is the n-th
     * of them (from 1), for rows that show the same button.
     */
    private View find(String name) {
        int nth = 1;
        if (name.matches(".+#\\d+")) {
            nth = Integer.parseInt(name.substring(name.lastIndexOf('#') + 1));
            name = name.substring(0, name.lastIndexOf('#'));
        }
        for (View root : new View[]{root(), top() == null ? null : top().getWindow().getDecorView()}) {
            List<View> exact = new ArrayList<>();
            List<View> partly = new ArrayList<>();
            if (root != null) {
                collect(root, name, exact, partly);
            }
            exact.addAll(partly);
            if (exact.size() >= nth) {
                return exact.get(nth - 1);
            }
        }
        throw new IllegalArgumentException("nothing on screen named or showing \"" + name + "\"");
    }

    private void collect(View v, String name, List<View> exact, List<View> partly) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (name.equals(idName(v)) || name.equals(text)) {
            exact.add(v);
        } else if (text.contains(name)) {
            partly.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!aside(g, g.getChildAt(i))) {
                    collect(g.getChildAt(i), name, exact, partly);
                }
            }
        }
    }

    /** A child scrolled wholly out to the side of its parent, as a ViewPager's pages that are not shown. */
    private static boolean aside(ViewGroup g, View child) {
        return g.getWidth() > 0 && child.getWidth() > 0
                && (child.getRight() <= g.getScrollX() || child.getLeft() >= g.getScrollX() + g.getWidth());
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A tap: on a link inside a text when the name is that link's text, else a click on the view. Taps
     * come a second or more apart in real time, as a person's do (the app's double-tap guards count real time).
     */
    public Phone tap(String name) {
        long gap = lastTap + 1050 - System.currentTimeMillis();
        if (gap > 0) {
            try {
                Thread.sleep(gap);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        View v = find(name);
        lastTap = System.currentTimeMillis();
        name = name.replaceFirst("#\\d+$", "");
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned && !name.equals(idName(v))) {
            Spanned text = (Spanned) ((TextView) v).getText();
            int at = text.toString().indexOf(name);
            ClickableSpan[] spans = text.getSpans(at, at + name.length(), ClickableSpan.class);
            if (spans.length > 0) {
                spans[0].onClick(v);
                return settle();
            }
        }
        View clickable = v;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        (clickable.isClickable() ? clickable : v).performClick();
        return settle();
    }

    /** Typing into a field: it takes focus and its text becomes the given text, as when the text is pasted. */
    public Phone type(String id, String text) {
        EditText e = (EditText) find(id);
        e.requestFocus();
        e.getText().replace(0, e.getText().length(), text);
        return settle();
    }

    /** A key pressed on the focused view (e.g. DEL on a code box). */
    public Phone key(String id, int keyCode) {
        View v = find(id);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return settle();
    }

    /** A finger dragged down (true) or up (false) across a view, as to pull a list. */
    public Phone pull(String id, boolean down) {
        View v = find(id);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = down ? v.getHeight() / 4f : v.getHeight() * 3 / 4f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + (down ? 30 : -30) * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + (down ? 300 : -300), 0));
        return settle();
    }

    public Phone back() {
        Dialog d = dialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (d != null) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
        } else if (top() != null) {
            top().dispatchKeyEvent(down);
            top().dispatchKeyEvent(up);
        }
        return settle();
    }

    /** A picture of the screen: the top activity with an open dialog drawn over it. */
    public void shot(String file) throws Exception {
        View content = top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(content.getWidth(), 1), Math.max(content.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        content.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The screen as text: activity, visible views (id, type, text), dialog, toast and what went to the system. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no app screen)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) {
            dump(a.getWindow().getDecorView(), sb, 1);
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog\n");
            dump(d.getWindow().getDecorView(), sb, 1);
        }
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t != null && t != shownToast) {
            sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            shownToast = t;
        }
        for (String n : notes) {
            sb.append("-- ").append(n).append('\n');
        }
        notes.clear();
        return sb.toString();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void dump(View v, StringBuilder sb, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = null;
        if (v instanceof TextView) {
            text = ((TextView) v).getText().toString();
            if (v instanceof CompoundButton) {
                text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
            }
        } else if (v instanceof WebView) {
            text = "page " + shadowOf((WebView) v).getLastLoadedUrl();
        }
        boolean shown = id != null || (text != null && !text.isEmpty()) || v instanceof ImageView;
        if (shown) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null) {
                sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (v.isSelected()) {
                sb.append(" (selected)");
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!aside(g, g.getChildAt(i))) {
                    dump(g.getChildAt(i), sb, shown ? depth + 1 : depth);
                }
            }
        }
    }
}
