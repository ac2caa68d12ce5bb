/*
 * Drives the explorer's root tools and its applications list from start to finish, and checks each
 * result on the real file system. Each test calls start(), fires an action through executor(), and
 * answers the dialog that the action opens. It then reads back one of three things: file
 * permissions, a mounts file named after DEVICE_ROOT, or the listing. The apps test installs a
 * package in Robolectric's package manager and broadcasts PACKAGE_ADDED before loading the
 * applications root.
 */
package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.CheckBox;

import com.mivavan.explorer.Host;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.filesystem.special.AppEntry;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/** Root tools through the device shell's stand-in, and the applications list with its actions. */
public class RootAndAppsTest extends ExplorerTestBase {

    @Test
    public void changeModeThroughTheRootShell() throws Exception {
        File a = file("a.sh", "echo");
        // Starting from rw-r--r-- means ticking the user-execute box can only give rwxr--r--, so
        // any other bit change shows up as a failure.
        Files.setPosixFilePermissions(a.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        start();
        executor().doAction(ACTION.CHANGE_MODE, entry(a));
        ((CheckBox) dialog().findViewById(R.id.check_user_excute)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("rwxr--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(a.toPath())));
    }

    @Test
    public void remountTheSystemPartitionReadWrite() throws Exception {
        File system = new File(System.getenv("DEVICE_ROOT"), "system");
        system.mkdirs();
        start();
        executor().doAction(ACTION.REMOUNT, entry(system));
        // Index 1 is the list item that this test expects to remount the partition read-write.
        shadowOf(dialog()).clickOnItem(1);
        Host.settle();
        String mounts = new String(Files.readAllBytes(new File(System.getenv("DEVICE_ROOT") + ".mounts").toPath()));
        // The whole mounts text is the assertion message, so a failure shows what was recorded.
        // The text must contain the system path followed by ext4 and rw.
        assertTrue(mounts, mounts.contains(system.getPath() + " ext4 rw"));
    }

    @Test
    public void installedAppIsListedAndItsActionsRun() throws Exception {
        start();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.maps";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.maps";
        info.applicationInfo.nonLocalizedLabel = "Maps";
        // sourceDir names a real file, so COPY_APK later has bytes to copy, and they arrive as
        // maps.apk.
        info.applicationInfo.sourceDir = file("maps.apk", "PK").getPath();
        File data = new File(System.getenv("DEVICE_ROOT"), "data/data/com.example.maps");
        // The data directory holds only a databases folder, so BROWSE_DATA is expected to list
        // exactly [databases].
        new File(data, "databases").mkdirs();
        info.applicationInfo.dataDir = data.getPath();
        shadowOf(activity.getPackageManager()).installPackage(info);
        Host.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));

        retainer().load(new AppEntry.AppRootDirectory(activity));
        Host.settle();
        assertTrue(listed().contains("Maps"));

        // The entry is fetched by the position of its label in listed(), so this relies on the
        // adapter and listed() sharing one order.
        AppEntry maps = (AppEntry) explorer().mAdapter.getItem(listed().indexOf("Maps"));
        maps.excute(activity);
        // Each excute opens a fresh action dialog. Item 4 is checked to start the
        // application-details settings screen, and item 1 the ACTION_DELETE screen.
        shadowOf(dialog()).clickOnItem(4);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        maps.excute(activity);
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());

        final File dest = new File(home, "apks");
        dest.mkdirs();
        executor().doAction(ACTION.COPY_APK.setDirect(), new ExplorerEntry[]{maps, entry(dest)});
        // The copy may finish after doAction returns, so the test polls with until for the file
        // before asserting.
        until(() -> new File(dest, "maps.apk").exists());
        assertTrue(new File(dest, "maps.apk").exists());

        executor().doAction(ACTION.BROWSE_DATA, maps);
        Host.settle();
        // The current folder must become the app's dataDir, not a path under the explorer's home.
        assertEquals(data.getPath(), retainer().mCurrentFile.getPath());
        assertEquals("[databases]", listed().toString());
    }
}
