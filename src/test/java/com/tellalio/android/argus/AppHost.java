package com.tellalio.android.argus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * The host's part that Robolectric leaves out, for the start command and the tests: the backend
 * stand-in, the app's services when they are started, waiting for background work, and what is
 * on screen.
 */
public final class AppHost {

    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
    private static Application sServicesApplication;

    private AppHost() {
    }

    /**
     * Dexter keeps one instance per process, made with the first application; every test has an
     * application of its own, as every process would.
     */
    public static void resetDexter() throws ReflectiveOperationException {
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Dexter.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * FileProvider keeps the folders of its roots per process; every test has folders of its own.
     */
    public static void resetFileProvider() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Answers the system's permission prompt that Dexter's activity shows, for every permission.
     */
    public static void answerPrompt(boolean grant, boolean permanently, String... permissions) throws Exception {
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertEquals(DexterActivity.class.getName(), prompt.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, prompt).setup().get();
        settle();
        org.junit.Assert.assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permissions[i], !permanently);
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        dexter.onRequestPermissionsResult(42, permissions, results);
        settle();
    }

    public static void startBackend() throws IOException {
        BackendServer.start(BuildConfig.API_ADDRESS);
    }

    /**
     * Signs a new user up on the backend stand-in and in on the device.
     */
    public static Session signUp() throws Exception {
        startBackend();
        Session session = API.getInstance().callRequest(new SignUpRequest(UUID.randomUUID() + "@mail.example", "secret", null));
        SessionController.setDefaultSession(session);
        return session;
    }

    /**
     * Holds every thread of the app's HTTP executor until the returned latch is counted down, so
     * the background work asked for meanwhile waits in its queue.
     */
    public static CountDownLatch holdBackgroundWork() {
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < API.getInstance().mHTTPAsyncTasksExecutor.getMaximumPoolSize(); i++) {
            API.getInstance().mHTTPAsyncTasksExecutor.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        return busy;
    }

    /**
     * Builds the activity, destroys it while the requests it asked for are held back, and then
     * lets them answer.
     */
    public static <T extends Activity> T destroyBeforeItsRequestsEnd(Class<T> type) throws Exception {
        bindServices();
        CountDownLatch busy = holdBackgroundWork();
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        busy.countDown();
        settle();
        return screen.get();
    }

    /**
     * Runs the main thread's and the other loopers' work and waits for the API's requests, until
     * all have been done for a while (a request just handed to the executor may not show as
     * active yet).
     */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            runStartedServices();
            boolean idle = API.getInstance().mHTTPAsyncTasksExecutor.getActiveCount() == 0
                    && API.getInstance().mHTTPAsyncTasksExecutor.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            if (quiet == 5) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("Background work did not end");
    }

    /**
     * What the device holds for the app's services: the sticky battery status and an
     * accelerometer.
     */
    private static void prepareDevice(Application application) {
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf((SensorManager) application.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * The app's service of that class, created once per application as Android would.
     */
    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> service(String name, Intent intent) {
        Application application = RuntimeEnvironment.getApplication();
        if (sServicesApplication != application) {
            for (ServiceController<? extends Service> old : sServices.values()) {
                try {
                    old.destroy();
                } catch (IllegalArgumentException e) {
                    // its receivers went with the old application
                }
            }
            sServices.clear();
            sServicesApplication = application;
            prepareDevice(application);
            try {
                bindServices();
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        ServiceController<? extends Service> controller = sServices.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            sServices.put(name, controller);
        }
        return controller;
    }

    /**
     * The running service of that class.
     */
    public static <T extends Service> T runningService(Class<T> type) {
        return type.cast(service(type.getName(), new Intent()).get());
    }

    /**
     * Hands each start Intent to its service. Robolectric records a bind as a start too; the
     * app's binds carry no extras and its starts always do, so the binds are left out.
     */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getExtras() != null) {
                service(intent.getComponent().getClassName(), intent).withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /**
     * Makes each service of the manifest bindable: a bind gets the binder of the running service.
     */
    public static void bindServices() throws PackageManager.NameNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        // as on a device, an unbind tells the client nothing
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        for (ServiceInfo info : application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(application, info.name);
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service(info.name, intent).get().onBind(intent));
        }
    }

    /**
     * Starts the activity that the manifest names as launcher, and follows it to the screen it
     * opens, if any.
     */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return show(main.setClassName(main.getPackage(), launcher.activityInfo.name));
    }

    /**
     * Builds the activity for the Intent, lets it settle and follows the activities it starts.
     */
    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) throws Exception {
        bindServices();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? activity : show(next);
    }

    /**
     * The texts, hints and errors that the screen's visible views show, a line each.
     */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        appendText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void appendText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 || !(view instanceof EditText) ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Whether the view is laid out and shows on the screen once its scrolling parents have scrolled
     * to it, as a user would.
     */
    public static boolean scrollsIntoSight(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view.getHeight() > 0 && shownWhole(view);
    }

    /**
     * Whether the text shows whole: on one line, and not cut by the screen or its parents.
     */
    public static boolean showsWhole(TextView view) {
        return view.getLineCount() == 1 && shownWhole(view);
    }

    /**
     * Whether no part of the view is cut by the screen or its parents.
     */
    private static boolean shownWhole(View view) {
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
