package com.mivavan.explorer;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it: binding the manifest's services, running the services that
 * the app starts, and letting queued work and background tasks finish.
 */
public class Host {
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static Application sApplication;

    /**
     * The device's external storage: one folder for every test, as on a device, inside the folder
     * the device shell's stand-in works in. It starts empty; tests find it where the app does.
     */
    private static void storage() throws Exception {
        File sdcard = new File(System.getenv("DEVICE_ROOT"), "sdcard");
        if (sdcard.exists())
            Files.walk(sdcard.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** Every service of the manifest answers bindService with its own binder. */
    public static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo service : info.services) {
            Intent intent = new Intent().setClassName(app, service.name);
            IBinder binder = service(service.name).get().onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, Class.forName(service.name)),
                        new ComponentName(app, service.name), binder);
            }
        }
    }

    private static ServiceController<? extends Service> service(String name) throws Exception {
        if (sApplication != RuntimeEnvironment.getApplication()) {
            SERVICES.clear();
            sApplication = RuntimeEnvironment.getApplication();
        }
        ServiceController<? extends Service> controller = SERVICES.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
            SERVICES.put(name, controller);
        }
        return controller;
    }

    /** Another app installed on the device, answering ACTION_VIEW for this type over these schemes. */
    public static void installViewer(String mime, String... schemes) throws Exception {
        ComponentName viewer = new ComponentName("com.other.viewer", "com.other.viewer.View");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(mime);
        for (String scheme : schemes)
            filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /** A system broadcast, delivered as Android does to the receivers the manifest declares. */
    public static void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((android.content.BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        settle();
    }

    /** The running instance of one of the app's services. */
    public static <T extends Service> T service(Class<T> cls) throws Exception {
        return cls.cast(service(cls.getName()).get());
    }

    /** Starts an activity as the system does for this intent. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        bindServices();
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper, background tasks and started services run until nothing is left. */
    public static void settle() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int quiet = 0; quiet < 3; ) {
            boolean busy = false;
            Intent started;
            while ((started = app.getNextStartedService()) != null) {
                if (started.getComponent() != null) {
                    ServiceController<? extends Service> controller = service(started.getComponent().getClassName());
                    controller.get().onStartCommand(started, 0, 1);
                    busy = true;
                }
            }
            if (!ShadowLooper.getShadowMainLooper().isIdle()) busy = true;
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) busy = true;
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Lays out and draws one frame of the activity's window, as the screen would show it. */
    public static Bitmap frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves a picture of the activity's window. */
    public static void picture(Activity activity, String file) throws Exception {
        Bitmap bitmap = frame(activity);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Loads the JDK's installed file-system providers once, outside Robolectric's sandbox, before
     * any test runs: the SFTP server jar installs one, and built inside the sandbox (the first
     * unpacking of Robolectric's fonts) its security classes come from the sandbox and don't cast.
     */
    public static class Providers extends org.junit.runner.notification.RunListener {
        @Override
        public void testRunStarted(org.junit.runner.Description description) {
            java.nio.file.spi.FileSystemProvider.installedProviders();
        }
    }

    /** The device mounts its storage before any app starts: before Robolectric creates the Application. */
    public static class Storage implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            try {
                storage();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
