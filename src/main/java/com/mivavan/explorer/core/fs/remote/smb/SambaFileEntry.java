/*
 * Represents one SMB resource, such as a file, folder, share, server or workgroup, as a
 * RemoteEntry backed by jcifs. An entry is built either from an SmbFile or from an smb URL string,
 * and a URL with an empty path or "/" becomes a host root entry without any network call.
 * parse(SmbFile) reads the path, name, kind, visibility and access flags, then uses
 * SmbConnection.getServType to decide between filesystem details and a localized type label. Each
 * operation reopens an SmbFile from the stored path and turns failures into ExplorerException
 * through SmbConnection.throwNewExpcetion.
 */
package com.mivavan.explorer.core.fs.remote.smb;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.CoreApplication;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.RemoteEntry;
import com.mivavan.explorer.core.playable.Playable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.auth.AuthenticationException;

public class SambaFileEntry extends RemoteEntry {

    public enum ServType {
        TYPE_FILESYSTEM,
        TYPE_WORKGROUP,
        TYPE_SERVER,
        TYPE_SHARE,
        TYPE_PRINTER,
        TYPE_NAMED_PIPE,
        TYPE_COMM,
        TYPE_OTHER
    }

    /**
     * These defaults stay in effect when reading the access flags fails with a status that parse
     * does not list.
     */
    protected boolean mCanRead = true;
    protected boolean mCanWrite = false;

    /**
     * Localized label for non-filesystem entries, shown as secondary info. It stays null for
     * filesystem entries and for the host root.
     */
    private String mType;

    SambaFileEntry() {

    }

    SambaFileEntry(SmbFile file) throws ExplorerException {
        try {
            parse(file);
        } catch (SmbException e) {
            SmbConnection.throwNewExpcetion(e);
        } catch (Exception e) {
            SmbConnection.throwNewExpcetion(e);
        }
    }

    SambaFileEntry(String path) throws ExplorerException {
        try {
            parse(path);
        } catch (SmbException e) {
            SmbConnection.throwNewExpcetion(e);
        } catch (Exception e) {
            e.printStackTrace();
            SmbConnection.throwNewExpcetion(e);

        }
    }

    /**
     * jcifs names of directories end with "/", so "docs/" is stored as "docs".
     */
    private void parse(SmbFile file) throws SmbException {

        mPath = file.getPath();
        mParent = file.getParent();
        mName = file.getName().replace("/", "");

        if (file.isDirectory()) {
            mBasicType = FILETYPE.DIRECTORY;
        } else if (file.isFile()) {
            mBasicType = FILETYPE.FILE;
        } else {
            mBasicType = FILETYPE.INDEFINITY;
        }

        // The flags are read in order, so a throw keeps the ones already set. The listed statuses
        // then set read to true and write to false, and any other status leaves the earlier
        // values.
        try {
            mIsHidden = file.isHidden();
            mCanRead = file.exists();
            mCanWrite = file.canWrite();
        } catch (SmbException e) {

            // These error codes leave the entry readable but not writable
            switch (e.getNtStatus()) {
                case -1073741718:
                case -1073741715:
                case -1073741714:
                case -1073741713:
                case -1073741712:
                case -1073741711:
                case -1073741710:
                case -1073741790:
                case -1073741428:
                    mCanRead = true;
                    mCanWrite = false;
                    break;
                case -1073741260: {
                    mCanRead = true;
                    mCanWrite = false;
                }
                break;
            }

        } 

        ServType type = SmbConnection.getServType(file);

        // Only filesystem entries get size, modification time and a permission string. For
        // example, a readable directory without write access gets "dr-". Shares get the permission
        // string too, and every other type gets only its label.
        if (ServType.TYPE_FILESYSTEM == type) {
            mSize = file.getContentLength();
            mModifiedTimeL = file.lastModified();
            mPermission = (mBasicType == FILETYPE.DIRECTORY ? "d" : "-")
                    + (canRead() ? "r" : "-") + (canWrite() ? "w" : "-");
        } else {
            Resources res = CoreApplication.getAppContext().getResources();
            switch (type) {

                case TYPE_COMM:
                    mType = res.getString(R.string.type_comm);
                    break;

                case TYPE_OTHER:
                    mType = res.getString(R.string.type_other);
                    break;

                case TYPE_NAMED_PIPE:
                    mType = res.getString(R.string.type_named_pipe);
                    break;

                case TYPE_PRINTER:
                    mType = res.getString(R.string.type_printer);
                    break;

                case TYPE_SERVER:
                    mType = res.getString(R.string.type_server);
                    break;
                case TYPE_SHARE:
                    mType = res.getString(R.string.type_share);
                    mPermission = (mBasicType == FILETYPE.DIRECTORY ? "d" : "-")
                            + (canRead() ? "r" : "-")
                            + (canWrite() ? "w" : "-");
                    break;

                case TYPE_WORKGROUP:
                    mType = res.getString(R.string.type_workgroup);
                    break;

                default:
                    mType = "";
                    break;

            }
        }
        mFileType = FILETYPE.getType(this);

    }

    private void parse(String path) throws IOException {
        URL cleanPath = new URL(path);

        // display root folder
        if (!TextUtils.isEmpty(cleanPath.getPath())
                && !cleanPath.getPath().equals("/")) {
            URL url = new URL(path);
            SmbFile file = (SmbFile) url.openConnection();
            file.connect();

            parse(file);
        } else {
            mPath = path;
            mName = cleanPath.getHost();

            mParent = null;
            mBasicType = FILETYPE.DIRECTORY;
            mIsHidden = false;
            mCanRead = true;
            mCanWrite = false;
            mPermission = "dr-";

        }

    }

    @Override
    public final boolean canRead() {
        return mCanRead;
    }

    @Override
    public final boolean canWrite() {
        return mCanWrite;
    }

    @Override
    public SambaFileEntry createNewDirectory(Context context, String name)
            throws IOException {
        if (!isDirectory()) {
            throw new IOException("Current file is not directory");
        }

        URL url = new URL(this.getPath() + name + "/");
        SmbFile fl = (SmbFile) url.openConnection();
        fl.mkdir();
        return new SambaFileEntry(fl);
    }

    @Override
    public Playable createPlayable(Context context) {
        return new SambaPlayable(mPath, mName, getMIMEStr());
    }

    /**
     * A missing file is left alone without an error, so deleting twice is harmless. Every failure
     * goes through throwNewExpcetion.
     */
    @Override
    public void delete() throws ExplorerException {
        try {
            SmbFile smbFile = getSmbFile();

            if (smbFile.exists()) {
                smbFile.delete();
            }
        } catch (SmbException e) {
            SmbConnection.throwNewExpcetion(e);
        } catch (Exception e) {
            SmbConnection.throwNewExpcetion(e);
        }
    }

    @Override
    public ArrayList getActions(Context context) {
        ArrayList actions = super.getActions(context);
        actions.add(0, ACTION.ADD_BOOKMARK);
        return actions;
    }

    /**
     * throwNewExpcetion always throws, so the listing only runs once smbFile is set. A workgroup
     * is not listed, and only filesystem and share children are kept. A child that fails to parse
     * is skipped instead of failing the whole listing.
     */
    @Override
    public ArrayList getChilds(Context mContext) throws ExplorerException {
        SmbFile smbFile = null;

        ArrayList results = new ArrayList();
        try {
            smbFile = getSmbFile();
        } catch (Exception e) {
            SmbConnection.throwNewExpcetion(e);
        }

        try {

            // type 2 is a workgroup
            if (smbFile != null && smbFile.isDirectory() && smbFile.getType() != 2) {
                SmbFile[] childArr = smbFile.listFiles();
                for (SmbFile child : childArr) {
                    // keep only filesystem entries (1) and shares (8)
                    int type = child.getType();
                    if ((type == 1 || type == 8)) {
                        try {
                            results.add(new SambaFileEntry(child));
                        } catch (Throwable e) {
                            // Ignore invalid share
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (SmbAuthException e) {
            // Both auth branches reach the general throwNewExpcetion with an
            // AuthenticationException, so both end with reason 3. The anonymous case only changes
            // the message.
            NtlmPasswordAuthentication principal = (NtlmPasswordAuthentication) smbFile.getPrincipal();

            if (principal == NtlmPasswordAuthentication.ANONYMOUS) {
                String msge = "You're login with ANONYMOUS. You must try with GUEST account or USER account.";
                SmbConnection.throwNewExpcetion(new AuthenticationException(msge));
            } else {
                SmbConnection.throwNewExpcetion(new AuthenticationException(e.getMessage()));
            }

        } catch (Exception e) {
            SmbConnection.throwNewExpcetion(e);
        }
        return results;
    }

    /**
     * Only an auth failure is turned into reason 3. Other IOExceptions reach the caller unchanged.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        try {
            return new URL(mPath).openConnection().getInputStream();
        } catch (SmbAuthException e) {
            throw new ExplorerException(e.getMessage(), 3);
        }
    }

    @Override
    public ExplorerEntry getParent(Context context) throws ExplorerException {
        String parentPath = getParentPath();

        if (!TextUtils.isEmpty(parentPath)) {
            return new SambaFileEntry(parentPath);
        }

        return null;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.SMB;
    }

    @Override
    public ArrayList getQuickActions(Context mContext) {
        ArrayList actions = super.getQuickActions(mContext);
        actions.add(ACTION.ADD_BOOKMARK);
        return actions;
    }

    /**
     * Files use the inherited info, while other entries show the type label.
     */
    @Override
    public String getSecondaryInfo(Context mContext) {
        return mBasicType == FILETYPE.FILE ? super.getSecondaryInfo(mContext)
                : mType;
    }

    /**
     * Opens a new SmbFile on every call instead of caching one.
     */
    SmbFile getSmbFile() throws IOException {
        URL fullPath = new URL(getPath());
        return (SmbFile) fullPath.openConnection();
    }

    @Override
    public void renameTo(String newName) throws ExplorerException {
        try {
            SmbFile oSmbFile = getSmbFile();
            SmbFile nSmbFile;

            if (oSmbFile.isDirectory()) {
                nSmbFile = (SmbFile) new URL(oSmbFile.getParent() + newName + "/")
                        .openConnection();
            } else {
                nSmbFile = (SmbFile) new URL(oSmbFile.getParent() + newName)
                        .openConnection();
            }

            oSmbFile.renameTo(nSmbFile);

        } catch (SmbException e) {
            SmbConnection.throwNewExpcetion(e);
        } catch (Exception e) {
            SmbConnection.throwNewExpcetion(e);

        }

    }

}
