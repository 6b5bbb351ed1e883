/*
 * Plays the phone that hosts the app by driving Robolectric from commands read on standard input.
 * Unlike a real device, it keeps one flat list of activities and ignores tasks and launch modes.
 * It also grants every permission request it sees and simulates input and system events in
 * simplified forms.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device stand-in (not app code): plays the phone that hosts the app. It reads one command a
 * line from standard input (see shared DEVICE.md and the README), drives the app's activities
 * through Robolectric as the system would (launch, back stack, results, bound services) and
 * prints one line per command: the current activity's simple name, then "ok" or the error.
 */
@RunWith(RobolectricTestRunner.class)
// The app's classes are instrumented so that their wall clock is the device's clock, which `wait`
// moves on.
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.dalnevik", shadows = DeviceSession.Binding.class)
public class DeviceSession {
    static final PrintStream OUT = System.out;
    static DeviceSession session;

    /** One launched activity and the request that started it. */
    static class Task {
        ActivityController<? extends Activity> controller;
        Task caller;
        Intent requestIntent;
        int requestCode;
        boolean focused;
    }

    final List<Task> stack = new ArrayList<>();
    MediaStoreStandIn mediaStore;
    final List<Intent> outside = new ArrayList<>();
    final List<Pending> pendingOutside = new ArrayList<>();

    /** A request for a result sent to another app. */
    static class Pending {
        Intent intent;
        Task caller;
    }
    Application app;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.aClass(DeviceSession.class));
        result.getFailures().forEach(f -> OUT.println("device failure: " + f.getTrace()));
        // The session ran in Robolectric's sandbox, whose copy of this class holds its own fields.
        System.exit(System.getProperty("device.crashed") != null || !result.wasSuccessful() ? 1 : 0);
    }

    @Test
    public void session() throws Exception {
        String qualifiers = System.getProperty("device.qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        // The app was installed on this phone a day before (-Ddevice.installedHoursAgo).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - Long.getLong("device.installedHoursAgo", 24L) * 3600000L;
        // Frames follow the clock, as on a phone: animations take their time and `wait` lets it pass.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        mediaStore.scan(MediaStoreStandIn.external());
        // The media scanner: files the app announces are added to the media store.
        android.content.IntentFilter scan = new android.content.IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                mediaStore.add(new File(intent.getData().getPath()));
            }
        }, scan);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5d1c0ffee0ddba11");
        session = this;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        boolean crashed = false;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            String status;
            try {
                status = run(line);
                settle();
            } catch (Throwable t) {
                crashed = true;
                System.setProperty("device.crashed", "1");
                t.printStackTrace(OUT);
                status = "crashed: " + t;
            }
            OUT.println(currentName() + " " + status);
            OUT.flush();
            if (crashed) {
                break;
            }
        }
    }

    String run(String line) throws Exception {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "start":
                return start(w);
            case "screen":
                screen();
                return "ok";
            case "tap":
                return tap(line.substring(4).trim());
            case "type":
                return type(w[1], line.substring(line.indexOf(w[1], 5) + w[1].length()).trim());
            case "touch":
                // A third word, down or up, sends that half alone: the finger is held in between.
                if (w.length < 4 || w[3].equals("down")) {
                    touch(MotionEvent.ACTION_DOWN, toFloat(w[1]), toFloat(w[2]));
                }
                if (w.length < 4 || w[3].equals("up")) {
                    touch(MotionEvent.ACTION_UP, toFloat(w[1]), toFloat(w[2]));
                }
                return "ok";
            case "drag":
                drag(toFloat(w[1]), toFloat(w[2]), toFloat(w[3]), toFloat(w[4]), w.length > 5 ? Integer.parseInt(w[5]) : 10);
                return "ok";
            case "pinch":
                pinch(toFloat(w[1]), toFloat(w[2]), toFloat(w[3]), toFloat(w[4]));
                return "ok";
            case "back":
                back();
                return "ok";
            case "wait":
                waitMs(Long.parseLong(w[1]));
                return "ok";
            case "shot":
                shot(new File(w[1]));
                return "ok";
            case "push":
                return push(new File(w[1]), w[2]);
            case "pick":
                return pick(new File(w[1]));
            case "notifications":
                if (w.length > 1) {
                    // The phone's setting for the app's notifications.
                    shadowOf(notificationManager()).setNotificationsEnabled(w[1].equals("on"));
                } else {
                    notifications();
                }
                return "ok";
            case "outside":
                return outside(w);
            case "broadcast":
                return broadcast(w[1]);
            case "tapnotification":
                return tapNotification(Integer.parseInt(w[1]));
            case "fcm":
                return fcm(w);
            case "intents":
                for (Intent i : outside) {
                    OUT.println("intent " + i.toUri(Intent.URI_INTENT_SCHEME));
                    Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (Intent.ACTION_CHOOSER.equals(i.getAction()) && inner != null) {
                        OUT.println("  chooser: action=" + inner.getAction() + " type=" + inner.getType()
                                + " stream=" + inner.getParcelableExtra(Intent.EXTRA_STREAM));
                    }
                }
                outside.clear();
                return "ok";
            default:
                return "error: unknown command " + w[0];
        }
    }

    // ---------------------------------------------------------------- other apps and the system

    /** Copies a file into external storage, as a photo taken or downloaded, and tells the media store. */
    String push(File source, String path) throws Exception {
        return store(source, path) == null ? "error: not an image " + source : "ok";
    }

    /** The copied file's media store entry, or null when it is not an image. */
    android.net.Uri store(File source, String path) throws Exception {
        File target = new File(MediaStoreStandIn.external(), path);
        target.getParentFile().mkdirs();
        java.nio.file.Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        target.setLastModified(System.currentTimeMillis());
        return mediaStore.add(target);
    }

    /** Stores a file that another app hands over in the Download folder. */
    android.net.Uri download(File source) throws Exception {
        return store(source, "Download/" + System.currentTimeMillis() + "_" + source.getName());
    }

    /**
     * Another app sends an image: the file is stored, the intent (data Uri, or EXTRA_STREAM with
     * `stream`) is resolved through the manifest's filters and that activity is started for a result.
     */
    String outside(String[] w) throws Exception {
        android.net.Uri uri = download(new File(w[2]));
        if (uri == null) {
            return "error: not an image " + w[2];
        }
        Intent intent = new Intent(w[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (w.length > 4 && w[4].equals("stream")) {
            intent.setType(w[3]).putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setDataAndType(uri, w[3]);
        }
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (found.isEmpty()) {
            return "error: no activity takes " + w[1] + " " + w[3];
        }
        // Every start is pushed as a new activity on the single stack. Android would apply the
        // target's launch mode and flags such as FLAG_ACTIVITY_CLEAR_TOP or singleTop, which can
        // reuse or clear existing activities instead.
        launch(intent.setClassName(app, found.get(0).activityInfo.name), null, 0);
        return "ok";
    }

    /**
     * The `outside` app gets the result: it is printed, and the returned image is kept in
     * target/outside (the session's own storage goes when it ends).
     */
    void resultToOutside(int code, Intent data) throws Exception {
        android.net.Uri uri = data == null ? null : data.getData();
        String line = "result " + code;
        if (uri != null) {
            line += " " + uri + ("file".equals(uri.getScheme()) ? " file " + uri.getPath() : "");
            File kept = new File("target/outside", System.currentTimeMillis() + "_" + uri.getLastPathSegment());
            kept.getParentFile().mkdirs();
            try (java.io.InputStream in = app.getContentResolver().openInputStream(uri)) {
                java.nio.file.Files.copy(in, kept.toPath());
            }
            line += " kept " + kept.getAbsolutePath();
        }
        OUT.println(line);
    }

    /** A system broadcast to the receivers that the manifest declares for it. */
    String broadcast(String action) throws Exception {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo r : found) {
            android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance();
            receiver.onReceive(app, new Intent(action).setClassName(app, r.activityInfo.name));
        }
        return found.isEmpty() ? "error: no receiver for " + action : "ok";
    }

    /** Answers the newest pending request to another app (camera, gallery, chooser) with a file. */
    String pick(File source) throws Exception {
        if (pendingOutside.isEmpty()) {
            return "error: no request to another app is pending";
        }
        Pending pending = pendingOutside.remove(pendingOutside.size() - 1);
        Intent data = null;
        Intent request = pending.intent;
        if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            android.net.Uri out = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            try (java.io.OutputStream output = app.getContentResolver().openOutputStream(out)) {
                java.nio.file.Files.copy(source.toPath(), output);
            }
        } else {
            android.net.Uri stored = download(source);
            if (stored == null) {
                return "error: not an image " + source;
            }
            data = new Intent().setData(stored);
        }
        if (stack.contains(pending.caller)) {
            shadowOf(pending.caller.controller.get()).receiveResult(request, Activity.RESULT_OK, data);
        }
        return "ok";
    }

    android.app.NotificationManager notificationManager() {
        return (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /** The posted notifications, less those given to startForeground with id 0 (a phone shows none for them). */
    List<android.app.Notification> shownNotifications() {
        List<android.app.Notification> all = new ArrayList<>(shadowOf(notificationManager()).getAllNotifications());
        for (Service s : services.values()) {
            if (shadowOf(s).getLastForegroundNotificationId() == 0) {
                all.remove(shadowOf(s).getLastForegroundNotification());
            }
        }
        return all;
    }

    void notifications() {
        List<android.app.Notification> all = shownNotifications();
        for (int i = 0; i < all.size(); i++) {
            android.os.Bundle extras = all.get(i).extras;
            OUT.println("notification " + i + " title=\"" + extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + "\" text=\"" + extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
        }
    }

    String tapNotification(int index) throws Exception {
        android.app.NotificationManager nm = notificationManager();
        List<android.app.Notification> all = shownNotifications();
        if (index >= all.size() || all.get(index).contentIntent == null) {
            return "error: no notification " + index;
        }
        android.app.Notification notification = all.get(index);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        if ((notification.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            // Every posted notification is removed here. On Android, FLAG_AUTO_CANCEL removes only
            // the notification that was tapped.
            nm.cancelAll();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(intent, null, -1);
        return "ok";
    }

    /** Hands a data message to the app's messaging service, as the push service would. */
    String fcm(String[] w) throws Exception {
        Intent probe = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(probe, 0);
        if (found.isEmpty()) {
            return "error: no messaging service";
        }
        Intent intent = new Intent(probe).setClassName(app, found.get(0).serviceInfo.name);
        putExtras(intent, w, 1);
        service(found.get(0).serviceInfo.name).onStartCommand(intent, 0, 1);
        return "ok";
    }

    Object lastAnswered;

    /** Answers the app's permission requests as a person tapping "Allow" would. */
    boolean answerPermissions() {
        Task top = top();
        if (top == null) {
            return false;
        }
        Activity activity = top.controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == lastAnswered) {
            return false;
        }
        lastAnswered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // An int array starts as zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted. A real device asks the user, who may deny
        // them.
        int[] results = new int[request.requestedPermissions.length];
        // As the system's answer does, the request is no longer pending when the result arrives.
        try {
            Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
            pending.setAccessible(true);
            pending.setBoolean(activity, false);
        } catch (ReflectiveOperationException e) {
            // an Android version without the flag
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** The words from `from` on, each key=value, as string extras. */
    static void putExtras(Intent intent, String[] w, int from) {
        for (int i = from; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            intent.putExtra(w[i].substring(0, eq), w[i].substring(eq + 1));
        }
    }

    static float toFloat(String s) {
        return Float.parseFloat(s);
    }

    // ---------------------------------------------------------------- activities

    String start(String[] w) throws Exception {
        Intent intent;
        if (w.length == 1) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                return "error: no launcher activity";
            }
            intent = new Intent(main).setClassName(app, found.get(0).activityInfo.name);
        } else {
            String name = activityClass(w[1]);
            if (name == null) {
                return "error: no activity " + w[1] + " in the manifest";
            }
            intent = new Intent().setClassName(app, name);
            putExtras(intent, w, 2);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(intent, null, -1);
        return "ok";
    }

    String activityClass(String name) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        for (android.content.pm.ActivityInfo a : info.activities) {
            if (a.name.equals(name) || a.name.endsWith("." + name)) {
                return a.name;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    void launch(Intent intent, Task caller, int requestCode) throws Exception {
        Task top = top();
        if (top != null) {
            focus(top, false);
            top.controller.pause();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Task task = new Task();
        task.caller = caller;
        task.requestIntent = intent;
        task.requestCode = requestCode;
        task.controller = Robolectric.buildActivity(cls, new Intent(intent)); // the started activity gets its own copy, as across processes
        stack.add(task);
        task.controller.setup();
        if (top != null && !top.controller.get().isFinishing()) {
            top.controller.stop();
        }
    }

    /** Gives or takes window focus, as the window manager does for the activity on top. */
    static boolean focus(Task task, boolean hasFocus) {
        Activity activity = task.controller.get();
        View decor = activity.getWindow().peekDecorView();
        if (task.focused == hasFocus || activity.isFinishing() || decor == null || decor.getViewRootImpl() == null) {
            return false;
        }
        task.focused = hasFocus;
        task.controller.windowFocusChanged(hasFocus);
        return true;
    }

    Task top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    String currentName() {
        Task top = top();
        return top == null ? "(none)" : top.controller.get().getClass().getSimpleName();
    }

    Canvas frame;

    /** Draws the windows that changed, as the display does each frame (scrollers and drawers move on while drawn). */
    void drawFrame() throws Exception {
        if (frame == null) {
            android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();
            frame = new Canvas(Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888));
        }
        for (View root : windows()) {
            if (root.isDirty()) {
                draw(root, frame);
            }
            endAnimations(root);
        }
    }

    /** Tells a view that its view animation ended, as drawing it does on a phone. */
    static void endAnimations(View v) throws Exception {
        android.view.animation.Animation a = v.getAnimation();
        if (a != null && a.hasEnded()) {
            v.clearAnimation();
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                endAnimations(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Draws a window at the frame's drawing time, which view animations read (as ViewRootImpl sets it). */
    static void draw(View root, Canvas canvas) throws Exception {
        Field info = View.class.getDeclaredField("mAttachInfo");
        info.setAccessible(true);
        Object attachInfo = info.get(root);
        if (attachInfo != null) {
            Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(attachInfo, SystemClock.uptimeMillis());
        }
        root.draw(canvas);
    }

    /** Runs the main looper, follows started activities and services, and pops finished ones. */
    void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            // One frame's time, so that posted layout and drawing run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            drawFrame();
            boolean changed = followStarts();
            changed |= popFinished();
            changed |= startServices();
            changed |= answerPermissions();
            changed |= top() != null && focus(top(), true);
            if (!changed) {
                break;
            }
        }
        // The activity manager reports the app's process in the foreground only while one of its screens shows.
        android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            p.importance = top() != null ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        }
    }

    boolean followStarts() throws Exception {
        boolean changed = false;
        while (true) {
            Intent intent;
            int requestCode = -1;
            Task top = top();
            if (top != null) {
                ShadowActivity.IntentForResult next = shadowOf(top.controller.get()).getNextStartedActivityForResult();
                if (next == null) {
                    break;
                }
                shadowOf(app).getNextStartedActivity();
                intent = next.intent;
                requestCode = next.requestCode;
            } else {
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    break;
                }
            }
            changed = true;
            ComponentName c = intent.getComponent();
            if (c != null && c.getPackageName().equals(app.getPackageName()) && activityClass(c.getClassName()) != null) {
                Task caller = null;
                for (int i = stack.size() - 1; i >= 0 && requestCode >= 0; i--) {
                    if (!stack.get(i).controller.get().isFinishing()) {
                        caller = stack.get(i);
                        break;
                    }
                }
                launch(intent, caller, requestCode);
            } else {
                if (!"org.robolectric.permissioncontroller".equals(intent.getPackage())) {
                    outside.add(intent);
                }
                if (requestCode >= 0) {
                    Pending pending = new Pending();
                    pending.intent = intent;
                    pending.caller = top;
                    pendingOutside.add(pending);
                }
            }
        }
        return changed;
    }

    boolean popFinished() throws Exception {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Task task = stack.get(i);
            Activity activity = task.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            changed = true;
            task.controller.pause().stop().destroy();
            ShadowActivity s = shadowOf(activity);
            if (task.caller != null && task.requestCode >= 0 && stack.contains(task.caller)) {
                shadowOf(task.caller.controller.get()).receiveResult(task.requestIntent, s.getResultCode(), s.getResultIntent());
            } else if (task.caller == null && task.requestCode >= 0) {
                resultToOutside(s.getResultCode(), s.getResultIntent());
            }
            Task top = top();
            if (wasTop && top != null && !top.controller.get().isFinishing()) {
                top.controller.restart().resume();
            }
        }
        return changed;
    }

    // ---------------------------------------------------------------- services

    final Map<String, Service> services = new HashMap<>();

    final Map<String, IBinder> binders = new HashMap<>();

    /** A service's binder: the service is created when first started or bound, and bound once. */
    IBinder binder(String name, Intent intent) throws Exception {
        if (!binders.containsKey(name)) {
            // onBind runs once per service class and that binder is reused for every later bind.
            // Android calls onBind once per distinct intent, comparing intents with filterEquals,
            // so different intents can get different binders there.
            binders.put(name, service(name).onBind(intent));
        }
        return binders.get(name);
    }

    /** The phone's bindService for the app's own services: the service runs once the app binds it. */
    @Implements(className = "android.app.ContextImpl")
    public static class Binding extends org.robolectric.shadows.ShadowContextImpl {
        @Override
        @Implementation
        protected boolean bindService(Intent intent, android.content.ServiceConnection connection, int flags) {
            ComponentName c = intent.getComponent();
            if (session == null || c == null || !c.getPackageName().equals(session.app.getPackageName())) {
                return super.bindService(intent, connection, flags);
            }
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                try {
                    connection.onServiceConnected(c, session.binder(c.getClassName(), intent));
                } catch (Exception e) {
                    // Any failure in onBind is rethrown on the main looper here, rather than the
                    // failed binding being reported back to bindService's caller.
                    throw new IllegalStateException(e);
                }
            });
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    Service service(String name) throws Exception {
        Service service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create().get();
            services.put(name, service);
        }
        return service;
    }

    boolean startServices() throws Exception {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            ComponentName c = intent.getComponent();
            if (c != null && c.getPackageName().equals(app.getPackageName())) {
                // The flags are always 0 and the start id is always 1. On Android the start id
                // increases with each start request, so stopSelf(startId) matching differs.
                service(c.getClassName()).onStartCommand(intent, 0, 1);
            }
        }
        return changed;
    }

    // ---------------------------------------------------------------- windows

    /** The root views of all shown windows, bottom first (activity, then dialogs and popups). */
    @SuppressWarnings("unchecked")
    List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> result = new ArrayList<>();
        List<View> hidden = new ArrayList<>();
        for (int i = 0; i < stack.size() - 1; i++) {
            hidden.add(stack.get(i).controller.get().getWindow().peekDecorView());
        }
        for (View v : new ArrayList<>((List<View>) views.get(instance))) {
            if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && v.getWidth() > 0 && !hidden.contains(v)) {
                result.add(v);
            }
        }
        return result;
    }

    /** A window's layout parameters, or null for a root without them. */
    static WindowManager.LayoutParams windowParams(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) root.getLayoutParams() : null;
    }

    /** Where a window sits on the screen: its size placed by its gravity and offsets. */
    static Rect windowRect(View root) {
        android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
        Rect screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        Rect out = new Rect(screen);
        WindowManager.LayoutParams lp = windowParams(root);
        if (lp != null) {
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, root.getWidth(), root.getHeight(),
                    screen, lp.x, lp.y, out, root.getLayoutDirection());
        }
        return out;
    }

    static Rect bounds(View v) {
        Rect window = windowRect(v.getRootView());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(window.left + at[0], window.top + at[1], window.left + at[0] + v.getWidth(), window.top + at[1] + v.getHeight());
    }

    static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    int toastsSeen;

    void screen() throws Exception {
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        if (toastsSeen < toasts.size()) {
            toastsSeen = toasts.size();
            OUT.println("toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
        }
        for (View root : windows()) {
            OUT.println("window " + root.getClass().getSimpleName() + " " + bounds(root).toShortString());
            dump(root, 1);
        }
    }

    void dump(View v, int depth) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            b.append("  ");
        }
        b.append(idName(v)).append(' ').append(v.getClass().getSimpleName());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
        }
        b.append(' ').append(bounds(v).toShortString());
        OUT.println(b);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }

    View find(String name) throws Exception {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    View find(View v, String name) {
        if (!v.isShown()) {
            return null;
        }
        if (idName(v).equals(name) || (v instanceof TextView && ((TextView) v).getText().toString().equals(name))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    String tap(String name) throws Exception {
        View v = find(name);
        if (v == null) {
            return "error: no shown view " + name;
        }
        if (v.isClickable() || v.hasOnClickListeners()) {
            // A clickable view gets performClick() directly, with no touch events, so touch
            // listeners and pressed states never see this tap. A real tap always arrives as a
            // touch.
            v.performClick();
        } else {
            Rect r = bounds(v);
            touch(MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY());
            touch(MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY());
        }
        return "ok";
    }

    String type(String name, String text) throws Exception {
        View v = find(name);
        if (!(v instanceof EditText)) {
            return "error: no shown EditText " + name;
        }
        ((EditText) v).setText(text);
        return "ok";
    }

    long downTime;

    /** Sends a touch to the topmost window under the point, in that window's coordinates. */
    void touch(int action, float x, float y) throws Exception {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            Rect r = bounds(root);
            WindowManager.LayoutParams lp = windowParams(root);
            boolean modal = lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0;
            // A modal window (a dialog) takes the touches outside it too, as on a phone.
            if (r.contains((int) x, (int) y) || modal || i == 0) {
                dispatch(root, MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x - r.left, y - r.top, 0));
                return;
            }
        }
    }

    void drag(float x1, float y1, float x2, float y2, int steps) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= steps; i++) {
            nextFrame();
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /** Two fingers on a horizontal line through (x, y), their distance going from `from` to `to`. */
    void pinch(float x, float y, float from, float to) throws Exception {
        List<View> roots = windows();
        View root = roots.get(roots.size() - 1);
        Rect r = bounds(root);
        long down = SystemClock.uptimeMillis();
        int steps = 10;
        for (int i = -1; i <= steps + 1; i++) {
            float d = (from + (to - from) * Math.max(0, Math.min(steps, i)) / steps) / 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                props[p] = new MotionEvent.PointerProperties();
                props[p].id = p;
                props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = x - r.left + (p == 0 ? -d : d);
                coords[p].y = y - r.top;
                coords[p].pressure = 1;
                coords[p].size = 1;
            }
            if (i >= 0) {
                // A frame before each move, and one while the fingers rest before they lift, so the last move is drawn.
                nextFrame();
            }
            int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            if (i == -1) {
                dispatch(root, down, MotionEvent.ACTION_DOWN, 1, props, coords);
                dispatch(root, down, MotionEvent.ACTION_POINTER_DOWN | second, 2, props, coords);
            } else if (i == steps + 1) {
                dispatch(root, down, MotionEvent.ACTION_POINTER_UP | second, 2, props, coords);
                dispatch(root, down, MotionEvent.ACTION_UP, 1, props, coords);
            } else {
                dispatch(root, down, MotionEvent.ACTION_MOVE, 2, props, coords);
            }
        }
    }

    /** A pointer event of the gesture that began at `down`, sent now. */
    static void dispatch(View root, long down, int action, int pointers, MotionEvent.PointerProperties[] props, MotionEvent.PointerCoords[] coords) {
        dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One frame's time passes and the changed windows are drawn, as between two touch samples. */
    void nextFrame() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        drawFrame();
    }

    static void dispatch(View root, MotionEvent e) {
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    void back() throws Exception {
        List<View> roots = windows();
        View root = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        if (root == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** Lets time pass: the main looper's clock moves on while background threads run for real. */
    void waitMs(long ms) throws Exception {
        long step = 50;
        for (long done = 0; done < ms; done += step) {
            Thread.sleep(Long.getLong("device.realMsPerStep", 20L));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - done)));
            settle();
        }
    }

    void shot(File file) throws Exception {
        android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : windows()) {
            Rect r = bounds(root);
            WindowManager.LayoutParams lp = windowParams(root);
            if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim is always this fixed black overlay. Android instead scales the dimming
                // by the window's dimAmount.
                canvas.drawColor(0x99000000);
            }
            canvas.save();
            canvas.translate(r.left, r.top);
            draw(root, canvas);
            canvas.restore();
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
