/*
 * Runs FTP, FTPS, SFTP and SMB servers on loopback at a free port, makes a profile for each in the
 * app's own editor, and opens it from the network root. browseCopyAndModify covers listing,
 * viewing a remote file, copying both ways, creating a folder, renaming and deleting, each checked
 * against the served folder on disk. Profiles are named type.name() + port, which is how
 * openProfile finds them again. Every test stops its server in a finally block.
 */
package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.mivavan.explorer.Host;
import com.mivavan.explorer.R;
import com.mivavan.explorer.Servers;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.explorer.ui.activity.EditProfileActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Network servers on loopback, through a profile made in the app's own editor. */
public class NetworkTest extends ExplorerTestBase {

    /** Fills the editor as a user does, saves, and hands the result back as the system does. */
    private void addProfile(ProtocolType type, int port, String password) throws Exception {
        // Request code 208 must match the one passed to onActivityResult below.
        EditProfileActivity.startActivity(activity, 208, type);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditProfileActivity editor = Host.start(EditProfileActivity.class, request);
        ((EditText) editor.findViewById(R.id.edit_server_name)).setText(type.name() + port);
        ((EditText) editor.findViewById(R.id.edit_server_address)).setText(port == 445 ? "127.0.0.1" : "127.0.0.1:" + port);
        // A null password sets the anonymous box; otherwise the login is "user" with the given
        // password.
        if (password == null) {
            ((android.widget.CheckBox) editor.findViewById(R.id.check_anonymous)).setChecked(true);
        } else {
            ((EditText) editor.findViewById(R.id.edit_samba_username)).setText("user");
            ((EditText) editor.findViewById(R.id.edit_samba_password)).setText(password);
        }
        editor.findViewById(R.id.btn_save_profile).performClick();
        Host.settle();
        // The save must end with RESULT_OK before its result is handed on.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is delivered to the retainer by hand, with the same request code.
        retainer().onActivityResult(208, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Host.settle();
    }

    private ExplorerEntry openProfile(ProtocolType type, int port) throws Exception {
        retainer().load(new NetworkRootDirectory(activity));
        Host.settle();
        ExplorerEntry profile = explorer().mAdapter.getItem(listed().indexOf(type.name() + port));
        retainer().load(profile);
        Host.settle();
        // Returns the current folder after the load, which after a failed login need not be the
        // profile's root.
        return retainer().mCurrentFile;
    }

    private ExplorerEntry listedEntry(String name) {
        return explorer().mAdapter.getItem(listed().indexOf(name));
    }

    private void browseCopyAndModify(ProtocolType type, File served, int port) throws Exception {
        // The remote file is written straight into the served folder before the app starts.
        Files.write(new File(served, "remote.txt").toPath(), "from server".getBytes());
        final File local = file("local.txt", "from device");
        start();
        addProfile(type, port, "pass");
        ExplorerEntry root = openProfile(type, port);
        assertTrue(listed().toString(), listed().contains("remote.txt"));
        // The root is named without the login.
        assertEquals("127.0.0.1", root.getName());

        // Opening a remote file copies it to the cache, then views the copy.
        android.content.Intent view = opened(listedEntry("remote.txt"));
        assertEquals("text/plain", view.getType());
        assertEquals("from server", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));

        // The upload goes from the local file to the profile's root; the copy runs asynchronously,
        // so the check polls for the file.
        executor().doAction(ACTION.COPY.setDirect(), new ExplorerEntry[]{entry(local), root});
        until(() -> new File(served, "local.txt").exists());
        assertEquals("from device", new String(Files.readAllBytes(new File(served, "local.txt").toPath())));

        final File back = new File(home, "back");
        back.mkdirs();
        // The download copies the listed remote entry into a new local folder.
        executor().doAction(ACTION.COPY.setDirect(), new ExplorerEntry[]{listedEntry("remote.txt"), entry(back)});
        until(() -> new File(back, "remote.txt").exists());
        assertEquals("from server", new String(Files.readAllBytes(new File(back, "remote.txt").toPath())));

        executor().doAction(ACTION.CREATE_DIRECTORY, root);
        // The folder name is typed into the create dialog.
        input("made");
        assertTrue(new File(served, "made").isDirectory());
        executor().doAction(ACTION.RENAME, listedEntry("remote.txt"));
        input("renamed.txt");
        assertTrue(new File(served, "renamed.txt").exists());
        // Refreshing lists the renamed file, so the delete below can pick it by its new name.
        executor().doAction(ACTION.REFRESH, root);
        Host.settle();
        executor().doAction(ACTION.DELETE, new ExplorerEntry[]{listedEntry("renamed.txt")});
        // Deleting asks for confirmation first.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(served, "renamed.txt").exists());
    }

    @Test
    public void ftpProfileBrowseCopyAndModify() throws Exception {
        File served = Files.createTempDirectory("ftp").toFile();
        int port = Servers.freePort();
        // false gives plain FTP; the FTPS test passes true.
        FtpServer server = Servers.ftp(served, port, false);
        try {
            browseCopyAndModify(ProtocolType.FTP, served, port);
        } finally {
            server.stop();
        }
    }

    @Test
    public void sftpProfileBrowseCopyAndModify() throws Exception {
        File served = Files.createTempDirectory("sftp").toFile();
        int port = Servers.freePort();
        SshServer server = Servers.sftp(served, port);
        // Counts the SFTP channels the app holds open on the server.
        final AtomicInteger open = new AtomicInteger();
        ((SftpSubsystemFactory) server.getSubsystemFactories().get(0)).addSftpEventListener(new SftpEventListener() {
            @Override
            public void initialized(ServerSession session, int version) {
                open.incrementAndGet();
            }

            @Override
            public void destroying(ServerSession session) {
                open.decrementAndGet();
            }
        });
        try {
            browseCopyAndModify(ProtocolType.SFTP, served, port);
            // Only the listing's channel stays; the upload's channel closes after its copy.
            until(() -> open.get() == 1);
            assertEquals(1, open.get());
        } finally {
            server.stop();
        }
    }

    @Test
    public void ftpsProfileBrowses() throws Exception {
        File served = Files.createTempDirectory("ftps").toFile();
        Files.write(new File(served, "secure.txt").toPath(), "x".getBytes());
        int port = Servers.freePort();
        FtpServer server = Servers.ftp(served, port, true);
        try {
            start();
            addProfile(ProtocolType.FTPS, port, "pass");
            openProfile(ProtocolType.FTPS, port);
            assertTrue(listed().toString(), listed().contains("secure.txt"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void wrongPasswordIsReportedAndNothingOpens() throws Exception {
        File served = Files.createTempDirectory("ftp").toFile();
        int port = Servers.freePort();
        FtpServer server = Servers.ftp(served, port, false);
        try {
            start();
            addProfile(ProtocolType.FTP, port, "wrong");
            openProfile(ProtocolType.FTP, port);
            // A wrong password shows the invalid-link toast.
            assertEquals(activity.getString(R.string.err_invalid_file_link), toast());
            // The app must not be left inside the FTP listing.
            assertFalse(retainer().mCurrentFile instanceof com.mivavan.explorer.core.fs.remote.ftp.FtpFileEntry);
        } finally {
            server.stop();
        }
    }

    @Test
    public void sftpMusicIsStreamedOverTheLocalHttpServer() throws Exception {
        File served = Files.createTempDirectory("sftp").toFile();
        Files.write(new File(served, "song.mp3").toPath(), "ID3 song bytes".getBytes());
        int port = Servers.freePort();
        SshServer server = Servers.sftp(served, port);
        try {
            start();
            addProfile(ProtocolType.SFTP, port, "pass");
            openProfile(ProtocolType.SFTP, port);
            final String[] url = new String[1];
            // The remote song is asked for a path that can be streamed; the callback stores the
            // URL for the poll below.
            listedEntry("song.mp3").createPlayable(activity).getStreamablePathAsync(activity,
                    new com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            url[0] = result;
                        }

                        @Override
                        public void onFail(Throwable t) {
                        }
                    });
            until(() -> url[0] != null);
            assertTrue(url[0], url[0].startsWith("http://localhost:"));
            java.io.InputStream in = new java.net.URL(url[0]).openStream();
            // Reading the URL returns exactly the bytes stored on the server.
            assertEquals("ID3 song bytes", new String(in.readAllBytes()));
            in.close();
        } finally {
            server.stop();
        }
    }

    @Test
    public void smbProfileBrowsesTheShareAndCopiesToIt() throws Exception {
        File served = Files.createTempDirectory("smb").toFile();
        Files.write(new File(served, "remote.txt").toPath(), "from server".getBytes());
        // A folder with '@' in its name checks that paths holding that character survive.
        new File(served, "x@y").mkdir();
        Files.write(new File(served, "x@y/in.txt").toPath(), "in".getBytes());
        final File local = file("local.txt", "from device");
        int port = Servers.freePort();
        Process smbd = Servers.smb(served, port);
        try {
            start();
            addProfile(ProtocolType.SMB, port, null);
            openProfile(ProtocolType.SMB, port);
            // The share may be listed with or without a trailing slash, so either name is
            // accepted.
            String share = listed().contains("share") ? "share" : "share/";
            assertTrue(listed().toString(), listed().contains(share));
            retainer().load(listedEntry(share));
            Host.settle();
            assertTrue(listed().toString(), listed().contains("remote.txt"));
            // The upload targets the open share folder.
            executor().doAction(ACTION.COPY.setDirect(), new ExplorerEntry[]{entry(local), retainer().mCurrentFile});
            until(() -> new File(served, "local.txt").exists());
            assertEquals("from device", new String(Files.readAllBytes(new File(served, "local.txt").toPath())));

            // A file's properties give its folder whole, '@' in the folder's name and all.
            retainer().load(listedEntry("x@y"));
            Host.settle();
            // The expected value includes the port and a trailing slash.
            assertEquals("smb://127.0.0.1:" + port + "/share/x@y/",
                    listedEntry("in.txt").getPropertiesProvider(activity).getPropertyValue(1));
        } finally {
            smbd.destroy();
        }
    }

    @Test
    public void smbWrongLoginOffersToEditTheProfile() throws Exception {
        // SMB's own port, so the profile is found again by its host as a device finds it.
        int port = 445;
        Process smbd = Servers.smb(Files.createTempDirectory("smb").toFile(), port);
        try {
            start();
            addProfile(ProtocolType.SMB, port, "wrong");
            openProfile(ProtocolType.SMB, port);
            // A wrong SMB login shows a dialog asking to re-enter the login details.
            assertEquals(activity.getString(R.string.err_wrong_login_info_reenter), shadowOf(dialog()).getMessage().toString());
            press(DialogInterface.BUTTON_POSITIVE);
            org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
            // Confirming the dialog opens the profile editor with request code 209.
            assertEquals(209, edit.requestCode);
            assertEquals(EditProfileActivity.class.getName(), edit.intent.getComponent().getClassName());
        } finally {
            // The smbd process is killed whether the test passes or fails.
            smbd.destroy();
        }
    }
}
