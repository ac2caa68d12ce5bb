/*
 * Implements the local-filesystem behaviour shared by concrete entries, leaving the path, the file
 * flags and getFile() to subclasses. Subclasses fill the three protected fields, which back
 * getType, getLastModifiedTime and getPermission. getType in turn drives both thumbCreatable and
 * the per-type extras in getActions. Most file operations go through java.io.File and turn a false
 * return into IOException("Operation failed"). excute and send hand the file to other apps through
 * Intents started in a new task.
 */
package com.mivavan.explorercore.fs.local;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivavan.explorercore.fs.ExplorerEntryImpl;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.PathHelper;
import com.mivavan.fileexplorer.core.R;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class LocalEntry extends ExplorerEntryImpl {

    /**
     * Null until a subclass sets it; thumbCreatable treats null as not thumbnailable.
     */
    protected FileType mFileType;
    protected String mModifiedTime = null;
    /**
     * Starts empty, so getPermission returns a non-null string for entries a subclass never fills;
     * LocalEntryLite builds it as three characters such as "drw".
     */
    protected String mPermission = "";

    @Override
    public boolean thumbCreatable() {
        // The null check must come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (getType() != null) {
            switch (getType()) {
                case APK:
                case IMAGE:
                case VIDEO:
                case EBOOK:
                    return true;
            }
        }
        return false;

    }

    @Override
    public FileType getType() {
        return mFileType;
    }

    public boolean isCompressed() {
        return false;
    }

    @Override
    public String getLastModifiedTime() {
        return mModifiedTime;
    }

    @Override
    public String getPermission() {
        return mPermission;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Directories and unreadable files give null rather than an exception, so callers must
        // check the result before reading.
        return canRead() && isFile() ? new FileInputStream(getPath()) : null;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        File file = new File(getPath());
        // FileOutputStream(File) opens in overwrite mode, so any existing content is truncated
        // rather than appended to.
        if (!file.exists()) {
            file.createNewFile();
        }
        return new FileOutputStream(file);
    }

    @Override
    public void excute(Context context, String mimetype) throws IOException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(getFile()), mimetype);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // For video, checks for a .srt file whose path comes from PathHelper.removeExtension on
        // this path; if that file exists, it is attached as a one-element Uri array under the
        // "subs" extra.
        if (mimetype.startsWith("video/")) {
            String path = PathHelper.removeExtension(getPath()) + ".srt";
            if (new File(path).exists()) {
                Uri[] subUri = new Uri[]{
                        Uri.fromFile(new File(path))
                };
                intent.putExtra("subs", subUri);
            }
        }
        // Failures from startActivity, such as no app handling the type, are rethrown as
        // IOException carrying the message, so callers handle a single exception type.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
    }

    @Override
	public void send(Context context){
        // Directories are skipped without any error; for files, the MIME type comes from
        // getMIMEStr and the content is passed as a file Uri.
        if(!isDirectory()){
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType(getMIMEStr());
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getFile()));
            context.startActivity(sendIntent);
        }
	}

    @Override
    public void delete() throws IOException {
        // The path and the file flag are captured before deleting, because afterwards isFile()
        // would report false. Once deletion runs, an IOException is thrown only when something of
        // the same kind still exists at the path; a leftover of the other kind counts as success.
        String path = getPath();
        boolean isFile = isFile();
        delete(new File(getPath()));
        File check = new File(path);
        if (check.exists()) {
            if (isFile ? check.isFile() : check.isDirectory()) {
                throw new IOException("Operation failed");
            }
        }
    }

    /**
     * Recursively deletes a file or a directory with its content.
     *
     * @param file The file to delete
     */
    public static void delete(File file) {
        // Deletion is depth-first: children go before their directory, since File.delete fails on
        // a non-empty directory. Its boolean results are ignored here, so any failure shows up
        // only through the caller's existence check.
        if (file != null) {
            if (file.isDirectory()) {
                File[] childs = file.listFiles();
                if (childs != null && childs.length > 0) {
                    for (File child : file.listFiles()) {
                        delete(child);
                    }
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    @Override
    public void renameTo(String newName) throws IOException {
        // The new path is a sibling in the same parent; for example, parent /sdcard with newName
        // b.txt gives /sdcard/b.txt.
        String newPath = getParentPath() + File.separator + newName;
        File file = new File(getPath());
        if (!file.renameTo(new File(newPath))) {
            throw new IOException("Operation failed");
        }
    }

    @Override
    public void createNewFile(String newFileName) throws IOException {
        // Only a directory can receive a child. File.createNewFile also returns false when the
        // name already exists, so a duplicate name raises "Operation failed".
        if (isDirectory()) {
            File file = new File(getPath() + File.separator + newFileName);
            if (!file.createNewFile()) {
                throw new IOException("Operation failed");
            }
        } else {
            throw new IOException("Current file is not directory");
        }
    }

    @Override
    public void createNewDirectory(String newFileName) throws IOException {
        if (isDirectory()) {
            File file = new File(getPath() + File.separator + newFileName);
            // mkdirs creates any missing intermediate directories, so a name such as "a/b" creates
            // both levels; it returns false if the target already exists.
            if (!file.mkdirs()) {
                throw new IOException("Operation failed");
            }
        } else {
            throw new IOException("Current file is not directory");
        }
    }

    @Override
    public boolean shouldShowLoading() {
        // The loading indicator is tied to compression: false in this class, and a subclass that
        // overrides isCompressed changes both this and the extract action.
        return isCompressed();
    }

    @Override
    public ActionSet getActions(Context context) {
        // Directories, links and all other entries each get their own list of actions.
        ActionSet actionMap = new ActionSet();

        if (isDirectory()) {
            actionMap.add(R.string.refresh, R.drawable.ico_refresh, R.id.action_refresh);
            actionMap.add(R.string.search_here, R.drawable.ico_search, R.id.action_search);
            actionMap.add(R.string.create_new, R.drawable.ico_create_new, R.id.action_create_new);
            actionMap.add(R.string.add_bookmark, R.drawable.ico_bookmark, R.id.action_add_bookmark);
            actionMap.add(R.string.set_to_startup, R.drawable.ico_home, R.id.action_set_startup);
            actionMap.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);
            actionMap.add(R.string.add_shortcut, R.drawable.ico_shortcut, R.id.action_create_shortcut);
            actionMap.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);

            // folder info: bit 1 marks a folder containing music
            int extraInfo = getExtraMetaInfo();
            // Tests the lowest bit of the meta info; for example, 5 (binary 101) adds both music
            // actions, while 4 (binary 100) adds neither.
            if ((extraInfo & 1) != 0) {
                actionMap.add(R.string.add_to_playlist, R.drawable.ico_play,
                        R.id.action_add_to_playlist, 0);
                actionMap.add(R.string.play_music, R.drawable.ico_play,
                        R.id.action_play_music, 0);
            }

            // A directory whose path equals the separator is the root; rename is removed from it
            // after the list has been built.
            if (getPath().equals(File.separator)) {
                actionMap.removeAction(R.id.action_rename);
                actionMap.removeAction(R.id.action_changemode);
            }

        } else if (isLink()) {
            actionMap.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
        } else {
            actionMap.add(R.string.open_with, R.drawable.ico_open_as, R.id.action_open_with);
            actionMap.add(R.string.view_as, R.drawable.ico_open_as, R.id.action_view_as);
            actionMap.add(R.string.send, R.drawable.ico_share, R.id.action_send);
            actionMap.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);
            actionMap.add(R.string.add_shortcut, R.drawable.ico_shortcut, R.id.action_create_shortcut);
            actionMap.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
            actionMap.add(R.string.checksum, -1, R.id.action_checksum);

            // Type-specific extras are appended after the common file actions. Types not named
            // here fall to default, where only compressed entries gain extract.
            switch (getType()) {
                case APK:
                    actionMap.add(R.string.browse, R.drawable.ico_browse, R.id.action_browse, 0);
                    actionMap.add(R.string.extract, R.drawable.ico_extract, R.id.action_extract_to, 0);
                    break;

                case IMAGE:
                    actionMap.add(R.string.view_fullscreen, R.drawable.ico_fullscreen,
                            R.id.action_view_fullscreen, 0);
                    actionMap.add(R.string.set_to_wallpaper, R.drawable.ico_wallpaper,
                            R.id.action_set_wallpaper, 0);
                    break;

                case SOUND:
                    actionMap.add(R.string.add_to_playlist, R.drawable.ico_play,
                            R.id.action_add_to_playlist, 0);
                    break;

                default:
                    if (isCompressed()) {
                        actionMap.add(R.string.extract, R.drawable.ico_extract,
                                R.id.action_extract_to, 0);
                    }
                    break;
            }
        }
        return actionMap;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FILE;
    }

    @Override
    public void mkdirs() throws IOException {
        File file = new File(getPath());
        // Does nothing when anything already exists at the path.
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
    }

    @Override
    public boolean isPhysicallyExist() {
        return new File(getPath()).exists();
    }

    @Override
    public boolean isStable() {
        return true;
    }

    /**
     * Supplies the File that excute and send turn into file Uris.
     */
    public abstract java.io.File getFile();
}
