/*
 * Runs the full life of a cloud account for each supported service. Each run signs in through the
 * screen the cloud root's create action starts, finds the account under the cloud root, checks
 * thumbnails and opens a file. It then copies files each way and makes, renames and deletes items.
 * Each test gets a fresh temporary folder named through the cloud.root system property, and
 * account contents are plain files laid out beneath it; Google Drive and Yandex get their own
 * folder behind a local server whose address is also passed by system property. Results are
 * checked by reading the backing folder directly.
 */
package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.mivavan.explorer.Host;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.filesystem.special.CloudRootEntry;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Cloud accounts on the SDK stand-ins: add through the sign-in screen, browse, transfer, modify. */
public class CloudTest extends ExplorerTestBase {
    /**
     * Root folder for the account folders; created fresh before every test.
     */
    private File cloud;

    @Before
    public void cloudRoot() throws Exception {
        cloud = Files.createTempDirectory("cloud").toFile();
        // Set before the app is started in each test, naming the folder that account() fills.
        System.setProperty("cloud.root", cloud.getPath());
    }

    /** Starts the sign-in screen the cloud root's "create new" picks, and lets it finish. */
    private void signIn(ProtocolType type) throws Exception {
        executor().doAction(ACTION.CREATE_NEW_CLOUD, new CloudRootEntry(activity));
        // The chooser is clicked at the type's place in this order; BOX, for example, is item 2.
        shadowOf(dialog()).clickOnItem(java.util.Arrays.asList(ProtocolType.DROPBOX, ProtocolType.SKYDRIVE,
                ProtocolType.BOX, ProtocolType.GOOGLEDATA, ProtocolType.YANDEX).indexOf(type));
        // The create action starts the sign-in screen for a result; its intent names the screen's
        // class, which Host then starts with that same intent.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity screen = Host.start(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request);
        if (type == ProtocolType.GOOGLEDATA) {
            // The user picks the device's Google account.
            shadowOf(dialog()).clickOnItem(0);
            Host.settle();
        }
        if (type == ProtocolType.YANDEX) {
            // The user types the account's name and password.
            ((android.widget.EditText) screen.findViewById(com.mivavan.explorer.R.id.edit_username)).setText("user");
            ((android.widget.EditText) screen.findViewById(com.mivavan.explorer.R.id.edit_password)).setText("pass");
            screen.findViewById(com.mivavan.explorer.R.id.btn_login).performClick();
            Host.settle();
        }
        if (type == ProtocolType.BOX) {
            // The user finishes the Box login page.
            WebView login = find(screen.getWindow().getDecorView());
            // Reports the page the WebView last loaded as finished, which is what lets the Box
            // screen complete here.
            shadowOf(login).getWebViewClient().onPageFinished(login, shadowOf(login).getLastLoadedUrl());
            Host.settle();
        }
        // Whatever the service, the screen must end with RESULT_OK before its result intent is
        // handed on.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Delivers the screen's result intent to the retainer under request code 203 and settles,
        // so the later listing of the cloud root includes the new account.
        retainer().onActivityResult(203, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Host.settle();
    }

    /**
     * Depth-first search of the view tree for the first WebView; returns null when there is none.
     */
    private static WebView find(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    /**
     * The name must be listed: indexOf returns -1 otherwise, and that index goes to the adapter as
     * is.
     */
    private ExplorerEntry listedEntry(String name) {
        return explorer().mAdapter.getItem(listed().indexOf(name));
    }

    private void account(String service, String account) throws Exception {
        // Account folders live at cloud/service/account, created with any missing parents.
        File folder = new File(cloud, service + "/" + account);
        folder.mkdirs();
        // Any service name other than dropbox or box maps to SKYDRIVE.
        account(service.equals("dropbox") ? ProtocolType.DROPBOX : service.equals("box") ? ProtocolType.BOX : ProtocolType.SKYDRIVE,
                folder, account);
    }

    private void account(ProtocolType type, final File folder, String account) throws Exception {
        // Seeds the account with a text file and a picture before the app starts, plus a local
        // file to upload later.
        Files.write(new File(folder, "cloud.txt").toPath(), "in the cloud".getBytes());
        png(new File(folder, "pic.png"), 40, 30);
        final File local = file("local.txt", "on the device");
        start();
        signIn(type);

        // The cloud root must list the account by name; opening it records the account's root
        // folder for the upload and create-directory steps.
        retainer().load(new CloudRootEntry(activity));
        Host.settle();
        assertTrue(listed().toString(), listed().contains(account));
        retainer().load(listedEntry(account));
        Host.settle();
        ExplorerEntry root = retainer().mCurrentFile;
        assertTrue(listed().toString(), listed().contains("cloud.txt"));

        // Dropbox, Drive and Yandex give thumbnails of pictures.
        boolean thumbs = type == ProtocolType.DROPBOX || type == ProtocolType.GOOGLEDATA || type == ProtocolType.YANDEX;
        // Box and SkyDrive accounts must report no thumbnail support, the other three must give a
        // picture with a width.
        assertEquals(thumbs, listedEntry("pic.png").isThumbable());
        if (thumbs)
            assertTrue(listedEntry("pic.png").getThumb(activity).getWidth() > 0);

        // Opening a cloud file downloads it to the cache, then views the copy.
        android.content.Intent view = opened(listedEntry("cloud.txt"));
        assertEquals("in the cloud", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));

        // Upload, then poll the backing folder until the copy service has written the file.
        executor().doAction(ACTION.COPY.setDirect(), new ExplorerEntry[]{entry(local), root});
        until(() -> new File(folder, "local.txt").exists());
        assertEquals("on the device", new String(Files.readAllBytes(new File(folder, "local.txt").toPath())));

        final File back = new File(home, "back");
        back.mkdirs();
        // Download into a new local folder, polled the same way.
        executor().doAction(ACTION.COPY.setDirect(), new ExplorerEntry[]{listedEntry("cloud.txt"), entry(back)});
        until(() -> new File(back, "cloud.txt").exists());
        assertEquals("in the cloud", new String(Files.readAllBytes(new File(back, "cloud.txt").toPath())));

        // Create-directory and rename go through the input dialog and are checked on the backing
        // folder as soon as the OK press settles.
        executor().doAction(ACTION.CREATE_DIRECTORY, root);
        input("made");
        assertTrue(new File(folder, "made").isDirectory());
        executor().doAction(ACTION.RENAME, listedEntry("cloud.txt"));
        input("renamed.txt");
        assertTrue(new File(folder, "renamed.txt").exists());
        // The folder shows the change without a refresh.
        until(() -> listed().contains("renamed.txt"));
        assertTrue(listed().toString(), listed().contains("renamed.txt"));
        // Delete asks first; the positive button confirms, and the listing is polled until the
        // entry drops out.
        executor().doAction(ACTION.DELETE, new ExplorerEntry[]{listedEntry("renamed.txt")});
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(folder, "renamed.txt").exists());
        until(() -> !listed().contains("renamed.txt"));
        assertFalse(listed().toString(), listed().contains("renamed.txt"));
    }

    @Test
    public void dropbox() throws Exception {
        account("dropbox", "alice");
    }

    @Test
    public void box() throws Exception {
        account("box", "bob");
    }

    @Test
    public void skydrive() throws Exception {
        account("skydrive", "carol");
    }

    /**
     * Shared by every googleDrive run in the class: the server and its folder are made only while
     * sDrive is null, so later runs reuse them and the drive.api.url property set then.
     */
    private static drive.DriveServer sDrive;
    private static File sDriveFolder;

    @Test
    public void googleDrive() throws Exception {
        if (sDrive == null) {
            sDriveFolder = Files.createTempDirectory("drive").toFile();
            sDrive = new drive.DriveServer(sDriveFolder);
            System.setProperty("drive.api.url", sDrive.apiUrl());
        }
        // Registers a Google account with the Robolectric AccountManager and sets an auth token
        // for the Drive scope, so the account picked in signIn has a token.
        android.accounts.Account google = new android.accounts.Account("dan@example.com", "com.google");
        org.robolectric.shadows.ShadowAccountManager accounts = shadowOf(android.accounts.AccountManager.get(app()));
        accounts.addAccount(google);
        android.accounts.AccountManager.get(app()).setAuthToken(google, "oauth2:https://www.googleapis.com/auth/drive", "token-of-dan");
        // The account is listed under its full address, and its files live in the server's folder
        // rather than under cloud.
        account(ProtocolType.GOOGLEDATA, sDriveFolder, "dan@example.com");
    }

    @Test
    public void yandexDiskOverWebDav() throws Exception {
        File folder = new File(cloud, "yandex");
        folder.mkdirs();
        // The server's user and password match what signIn types into the Yandex screen.
        dav.DavServer server = new dav.DavServer(folder, "user", "pass");
        System.setProperty("yandex.dav.url", server.url());
        try {
            account(ProtocolType.YANDEX, folder, "user");
            // A listed folder's own parent (as the app finds it for an entry it did not list) is the disk's root.
            assertEquals(retainer().mCurrentFile.getPath(), listedEntry("made").getParent(activity).getPath());
        } finally {
            // Stopped in finally so a failing check does not leave the server running.
            server.stop();
        }
    }
}
