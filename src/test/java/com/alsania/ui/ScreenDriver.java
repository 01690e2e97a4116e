package com.alsania.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.utils.SettingsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/**
 * Runs the program under Robolectric the way the device would: starts the manifest's launcher
 * activity, creates every activity the program starts (one of launchMode singleTask already open
 * takes the new intent), closes the ones it finishes, and lets the main looper and the network
 * threads run. A user's part (a tap, a permission answer) is done through the screen's own views
 * and the activity's own callbacks.
 */
public final class ScreenDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;

    /** Starts the launcher activity named in the manifest. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return start(intent);
    }

    /** A fresh install: agree to the terms, read the storage note, allow the permission. */
    public void launchAndAnswerFirstRunPrompts() throws InterruptedException {
        launch();
        if (!runUntil(d -> d.tap(R.id.tv_dialog_use), 5000) || !runUntil(d -> d.tap(R.id.tv_know), 5000)
                || !runUntil(ScreenDriver::allowPermissionRequest, 5000)) {
            throw new AssertionError("the first-run prompts did not show");
        }
    }

    /** An account the stand-in knows, stored on the device as a previous sign-in leaves it. */
    public static Store.User storeAccount(Store store, String account, String storedPassword, String serverPassword) {
        Store.User user = store.addUser(account);
        synchronized (store) {
            user.password = serverPassword;
        }
        SettingsManager settings = SettingsManager.getInstance();
        settings.setLoginType(0);
        settings.saveAccount(0, account, storedPassword);
        return user;
    }

    /** Starts the program with a stored account and lets it sign in: returns on the home screen. */
    public HomeActivity startSignedIn(Store store, String account) throws InterruptedException {
        storeAccount(store, account, "secret1", "secret1");
        launchAndAnswerFirstRunPrompts();
        if (!runUntil(d -> d.top() instanceof HomeActivity, 20000)) {
            throw new AssertionError("home not reached: " + top());
        }
        return (HomeActivity) top();
    }

    /** The activity on top: the last one started that is not finishing. */
    public Activity top() {
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity activity = running.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Lets the program run until {@code done} holds or the time is up; returns whether it held.
     * The program's clock stands still: what is posted with a delay waits (see waitFor).
     */
    public boolean runUntil(Condition done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.holds(this)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Like runUntil, with the program's clock going on too, about as the wall clock does (20 ms a
     * round): delayed posts and timers fall due.
     */
    public boolean waitFor(Condition done, long timeoutMillis) throws InterruptedException {
        return waitFor(done, 20, timeoutMillis);
    }

    /** Like runUntil, the program's clock going on by {@code clockStepMillis} each round. */
    public boolean waitFor(Condition done, long clockStepMillis, long timeoutMillis) throws InterruptedException {
        return runUntil(d -> {
            later(clockStepMillis);
            return done.holds(d);
        }, timeoutMillis);
    }

    /** Moves the program's clock (the main looper's) on by {@code millis}: what falls due runs. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the program run until nothing new has happened for {@code quietMillis}. */
    public void settle(long quietMillis, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** One round: runs what is due on the main looper, follows started and finished activities. */
    public boolean step() {
        boolean changed = false;
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (start(next) != null) {
                changed = true;
            }
        }
        for (int i = running.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = running.get(i);
            if (controller.get().isFinishing()) {
                running.remove(i);
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException notResumed) {
                    // finished before it was resumed: nothing left to close
                }
                changed = true;
            }
        }
        if (changed) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return changed;
    }

    /**
     * Closes every activity still open, as the end of the process would. Requests still in flight
     * (RequestCenter and HttpRequest run each on a thread of its own) end first and their replies
     * reach the screens that asked, so none lands in the next test.
     */
    public void close() {
        long end = System.currentTimeMillis() + 5000;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread != Thread.currentThread() && runsAppCode(entry.getValue())) {
                try {
                    thread.join(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        step();
        for (int i = running.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = running.remove(i);
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // finished before it was resumed: nothing left to close
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The app's picture loader (Volley's) lives as long as the process, but each test empties the
        // main looper: a batch of pictures it had waiting there would hold every later delivery.
        // Each test starts the app afresh, so it gets a fresh loader too; the old one's threads end.
        try {
            java.lang.reflect.Field loader = com.alsania.image.ImageLoader.class.getDeclaredField("instance");
            java.lang.reflect.Field queue = com.alsania.image.ImageLoader.class.getDeclaredField("requestQueue");
            loader.setAccessible(true);
            queue.setAccessible(true);
            Object old = loader.get(null);
            if (old != null) {
                ((com.android.volley.RequestQueue) queue.get(old)).stop();
            }
            loader.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the top activity's pending permission request as the user would: allowing it. */
    public boolean allowPermissionRequest() {
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a view of the showing dialog, or of the top activity when no dialog shows it. */
    public boolean tap(int viewId) {
        Dialog dialog = dialog();
        View view = dialog != null ? dialog.findViewById(viewId) : null;
        if (view == null && top() != null) {
            view = top().findViewById(viewId);
        }
        if (view == null || !view.isShown()) {
            return false;
        }
        view.performClick();
        step();
        return true;
    }

    /**
     * Touches a view as a finger does: down and up at its centre, dispatched through its window's
     * root (the activity's decor view), so a view lying over it takes the touch first.
     */
    public boolean touch(View view) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        step();
        return true;
    }

    /** A finger pulls a list down from its top, as far as a refresh needs, and lets go. */
    public void pullDown(View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + 10;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + Math.min(i, 4) * 150, 0);
            list.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        step();
    }

    /** A finger's drag along the list, through the window: down the screen (1) or up it (-1). */
    public static void drag(ListView list, int direction) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float from = at[1] + list.getHeight() * (direction > 0 ? 0.3f : 0.7f);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x,
                    from + direction * i * list.getHeight() * 0.02f, 0);
            list.getRootView().dispatchTouchEvent(event);
            event.recycle();
            later(16);
        }
    }

    /** The texts shown: the top activity's, then those of a dialog over it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity activity = top();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Draws the top activity and a dialog over it into a PNG file. */
    public void screenshot(String path) throws IOException {
        Activity activity = top();
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            View dialogDecor = window.getDecorView();
            if (window.getAttributes().dimAmount > 0) {
                canvas.drawColor(Color.argb((int) (255 * window.getAttributes().dimAmount), 0, 0, 0));
            }
            dialogDecor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            dialogDecor.layout(0, 0, dialogDecor.getMeasuredWidth(), dialogDecor.getMeasuredHeight());
            canvas.save();
            canvas.translate((width - dialogDecor.getWidth()) / 2f, (height - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Activity start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException notAnActivity) {
            return null;
        }
        for (int i = running.size() - 1; i >= 0 && singleTask(component); i--) {
            if (running.get(i).get().getClass() == type && !running.get(i).get().isFinishing()) {
                // launchMode singleTask: the screen open takes the intent, those above it close
                for (int above = i + 1; above < running.size(); above++) {
                    running.get(above).get().finish();
                }
                return running.get(i).newIntent(intent).get();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        running.add(controller);
        controller.setup();
        return controller.get();
    }

    private boolean singleTask(ComponentName component) {
        try {
            return app.getPackageManager().getActivityInfo(component, 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException notInManifest) {
            return false;
        }
    }

    private static boolean runsAppCode(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith("com.alsania.")) {
                return true;
            }
        }
        return false;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public interface Condition {
        boolean holds(ScreenDriver driver);
    }
}
