/*
 * Robolectric tests that start the main FileExplorer activity on freshly mounted empty storage,
 * then open each secondary screen or dialog through the same helper the app calls. Each test
 * asserts what appears or which intent leaves. Robolectric's shadow records the intents the app
 * fires, and next() starts their targets for real with Host.start, so each test sees the target
 * screen fully built. Dialogs are read through ShadowDialog.getLatestDialog, so each check must
 * follow right after the action that shows its dialog. Host.settle runs queued work after actions
 * whose results arrive later.
 */
package com.mivavan.explorer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mivavan.explorer.FileExplorer;
import com.mivavan.explorer.Host;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.ui.dialog.StorageUsageDialog;
import com.mivavan.explorer.ui.dialog.ThemeSelectorDialog;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorer.utils.notification.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The other screens, opened from where the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private File home;
    /**
     * Rebuilt before every test; next() and many assertions read the intents this activity
     * started.
     */
    private Activity main;

    @Before
    public void startMain() throws Exception {
        home = android.os.Environment.getExternalStorageDirectory(); // mounted empty by Host.Storage
        main = Host.start(FileExplorer.class, new Intent(Intent.ACTION_MAIN));
    }

    private Activity next() throws Exception {
        // getNextStartedActivity removes the intent it returns from main's queue, so each call
        // yields the following one. With nothing queued it returns null and the next line throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The target class comes from the intent's component, so only explicit intents can be
        // followed this way.
        return Host.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @Test
    public void settingsScreensOpen() throws Exception {
        AppUtils.goPref(main, 200);
        Activity prefs = next();
        ListView headers = (ListView) prefs.findViewById(android.R.id.list);
        // The preferences screen must list at least three headers.
        assertTrue(headers.getAdapter().getCount() >= 3);
        // Each preference screen is also started directly, which fails the test if one cannot be
        // built.
        Host.start(AppPrefActivity.class, new Intent());
        Host.start(VisualPrefActivity.class, new Intent());
        InfoPrefActivity info = Host.start(InfoPrefActivity.class, new Intent());

        // Info's "Tell a friend" shares the app's store link.
        ListView items = info.getListView();
        // Scans every row and clicks the one whose key matches the tell-a-friend key. If none
        // matches, nothing is started and the share intent below is null.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i) instanceof android.preference.Preference
                    && info.getString(R.string.pref_key_tell_friend).equals(((android.preference.Preference) items.getItemAtPosition(i)).getKey()))
                items.performItemClick(null, i, i);
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=" + info.getPackageName()));
    }

    @Test
    public void rateAppNotificationOpensTheStorePage() throws Exception {
        // First run six days back; the notification list is built once per process, so it is built anew.
        com.mivavan.explorer.core.util.PrefUtils.setLongPreference(main, "FIRST_RUN_TIME",
                System.currentTimeMillis() - 6 * 24 * 60 * 60 * 1000L);
        // Nulling the static mInstance field forces NotificationManager to be created again on
        // next use, so it reads the backdated first-run time. Without this, the instance created
        // during startMain would be reused.
        java.lang.reflect.Field instance = NotificationManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Activity again = Host.start(FileExplorer.class, new Intent(Intent.ACTION_MAIN));
        // The app title button opens a list dialog, and the rate row is picked by its text rather
        // than its position.
        again.findViewById(R.id.btn_app_title).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (again.getString(R.string.rate_app_title).equals(items.getItemAtPosition(i)))
                items.performItemClick(null, i, i);
        Intent store = shadowOf(again).getNextStartedActivity();
        // The store intent's data must be exactly the market link for this package.
        assertEquals("market://details?id=" + again.getPackageName(), store.getDataString());
    }

    @Test
    public void layoutConfigTransfersAndStorageUsage() throws Exception {
        AppUtils.startActivity(main, LayoutConfigActivity.class, 207);
        // LayoutConfigActivity counts as built when its drag layout view exists.
        assertNotNull(next().findViewById(R.id.draglayout_main));
        AppUtils.startActivity(main, ServiceInfoActivity.class);
        assertTrue(next() instanceof ServiceInfoActivity);
        StorageUsageDialog.showDialog(main);
        // The storage dialog is shown straight from main and only has to be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void themeSelectorStoresTheChosenFreeTheme() throws Exception {
        ThemeSelectorDialog.showThemes(main);
        Dialog themes = ShadowDialog.getLatestDialog();
        android.widget.Gallery gallery = (android.widget.Gallery) themes.findViewById(R.id.gallery_theme);
        int dark = -1;
        for (int i = 0; i < gallery.getCount(); i++)
            if (!gallery.getAdapter().getItem(i).toString().isEmpty() && i == 1) dark = i;
        gallery.performItemClick(gallery.getChildAt(dark), dark, dark);
        // Settling lets the click's queued work finish, so the chosen theme is saved before
        // ExplorerPreference reads it back as ThemeDark.
        Host.settle();
        assertEquals(R.style.ThemeDark, ExplorerPreference.getThemeResId(main));
    }

    @Test
    public void goProShowsThePurchaseOnTheUnpaidStore() throws Exception {
        PurchaseActivity.start(main);
        Activity purchase = next();
        // Only the class of the started screen is checked.
        assertTrue(purchase instanceof PurchaseActivity);
    }

    @Test
    public void crashReportScreen() throws Exception {
        // The exception is passed along when starting, and ExceptionActivity must be the screen
        // that gets started.
        ExceptionActivity.startActivity(main, new IllegalStateException("boom"));
        Activity report = next();
        assertTrue(report instanceof ExceptionActivity);
    }

    @Test
    public void newFtpProfileRefusesAnEmptyHost() throws Exception {
        EditProfileActivity.startActivity(main, 208, ProtocolType.FTP);
        Activity editor = next();
        // Save is pressed with the server and user fields left empty. After settling, the latest
        // dialog's message must equal err_empty_server_user.
        editor.findViewById(R.id.btn_save_profile).performClick();
        Host.settle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.err_empty_server_user), shadowOf(error).getMessage().toString());
    }


    @Test
    public void pickerReturnsTheTappedFileAndMakesShortcuts() throws Exception {
        File a = new File(home, "a.txt");
        // This single file in the otherwise empty storage is what the picker lists.
        Files.write(a.toPath(), "a".getBytes());
        ExplorerFilePickerActivity picker = Host.start(ExplorerFilePickerActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        android.widget.AbsListView list = (android.widget.AbsListView) picker.findViewById(R.id.explorerview);
        int at = -1;
        // at stays -1 if a.txt is missing from the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("a.txt".equals(((com.mivavan.explorer.core.fs.ExplorerEntry) list.getAdapter().getItem(i)).getName())) at = i;
        // In GET_CONTENT mode, tapping a file ends the picker with a result whose data is the
        // file's Uri.
        list.performItemClick(null, at, 0);
        Host.settle();
        assertEquals(android.net.Uri.fromFile(a), shadowOf(picker).getResultIntent().getData());

        ExplorerFilePickerActivity shortcut = Host.start(ExplorerFilePickerActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        list = (android.widget.AbsListView) shortcut.findViewById(R.id.explorerview);
        // The shortcut picker lists the same folder, so position at still points at a.txt. Its
        // result carries the shortcut's own intent, whose path extra must be the file path.
        list.performItemClick(null, at, 0);
        Host.settle();
        Intent made = shadowOf(shortcut).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(a.getPath(), made.getStringExtra("com.mivavan.filemanager/path"));
    }

    @Test
    public void aboutOffersFeedback() throws Exception {
        com.mivavan.about.About.show(main, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // After settling, the About dialog's neutral button must lead to the Feedback screen.
        Host.settle();
        Activity feedback = next();
        assertTrue(feedback instanceof com.mivavan.about.Feedback);
    }

    @Test
    public void lanScanRunsOnLoopbackAndEnds() throws Exception {
        // The scan is expected to broadcast on loopback only, so the test first checks the jcifs
        // broadcast address property.
        assertEquals("127.0.0.1", System.getProperty("jcifs.netbios.baddr"));
        QueryDomainActivity scan = Host.start(QueryDomainActivity.class, new Intent());
        final android.view.View progress = scan.findViewById(R.id.progress_scanning);
        // Polls up to 400 times, 50 ms apart (about 20 seconds), until the progress view is no
        // longer visible. It settles after each sleep so the scan's UI updates run.
        for (int i = 0; i < 400 && progress.getVisibility() == android.view.View.VISIBLE; i++) {
            Thread.sleep(50);
            Host.settle();
        }
        // The scan must end with its progress hidden and no machines listed.
        assertEquals(android.view.View.GONE, progress.getVisibility());
        assertEquals(0, ((ListView) scan.findViewById(R.id.list_scan_network)).getAdapter().getCount());
    }

    /** The rows of the virtual root's properties dialog. */
    private ListView rootProperties() throws Exception {
        // Shows the properties dialog for the virtual root entry; settling lets the dialog appear
        // before the latest dialog is taken.
        com.mivavan.explorer.ui.dialog.PropertiesDialog.showDialog(main,
                com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry.getInstance(main));
        Host.settle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void eighthTapOnTheRootPropertiesOpensTheEasterEgg() throws Exception {
        ListView rows = rootProperties();
        // Eight clicks on row 2 must start MonsterActivity.
        for (int i = 0; i < 8; i++)
            rows.performItemClick(null, 2, 2);
        Activity monster = next();
        assertTrue(monster instanceof MonsterActivity);
    }

    @Test
    public void theRootsAndTheHelpsLinksOpenWebAddresses() throws Exception {
        ListView rows = rootProperties();
        // Rows 3 and 4 must each start an https address. Each check consumes one started intent,
        // so every click is checked before the next one.
        for (int row : new int[]{3, 4}) {
            rows.performItemClick(null, row, row);
            assertEquals("https", shadowOf(main).getNextStartedActivity().getData().getScheme());
        }
        // The report dialog is shown again for each of its first three choices, and each choice
        // must open an https address.
        for (int choice = 0; choice < 3; choice++) {
            AppUtils.showReportDialog(main);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
            assertEquals("https", shadowOf(main).getNextStartedActivity().getData().getScheme());
        }
    }
}
