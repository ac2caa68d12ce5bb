/*
 * Represents one file or directory on an SFTP server, fetching metadata through the shared
 * SshConnection and turning the raw POSIX mode into a type, an ls-style permission string and
 * read/write flags. The path constructor stats the path on the server. The private constructor
 * builds children straight from listing records, so a listing costs one call rather than one per
 * child. Read/write flags are judged against the uid from SshConnection.getId, which children
 * inherit from their parent. Create, delete, rename and stream methods build the target URL with
 * FtpUtil, delegate to SshConnection, and turn false results and JSch errors into IOException.
 */
package com.mivavan.explorer.core.fs.remote.sftp;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.RemoteEntry;
import com.mivavan.explorer.core.fs.remote.ftp.FtpUtil;
import com.mivavan.explorer.core.playable.Playable;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

class SFtpEntry extends RemoteEntry {
    protected String mOwner;
    protected String mGroup;
    protected int mUID;

    /**
     * These defaults stay in place when parsing fails in the path constructor: readable, not
     * writable.
     */
    protected boolean mCanWrite = false;
    protected boolean mCanRead = true;

    /**
     * parseAttribute is not read. An JSchException whose message contains "Auth" is rethrown with code
     * Integer.MAX_VALUE. Every other failure is printed and swallowed, leaving only mPath and
     * whatever parse had set.
     */
    SFtpEntry(String spath, boolean parseAttribute) throws ExplorerException {
        super();
        try {
            mPath = spath;
            parse(spath);
        } catch (Exception e) {
            e.printStackTrace();

            if (e instanceof JSchException) {
                if (e.getMessage().contains("Auth")) {
                    throw new ExplorerException(e.getMessage(),
                            Integer.MAX_VALUE);
                }
            }
        }
    }

    /**
     * Fills the fields from a listing record without contacting the server. mName must be set
     * before parse, which reads its first character for the hidden flag.
     */
    private SFtpEntry(ChannelSftp.LsEntry entry, SFtpEntry mParent)
            throws MalformedURLException {
        super();
        this.mParent = mParent.getPath();
        this.mName = entry.getFilename();
        parse(entry.getAttrs(), mParent.mUID);
        this.mPath = FtpUtil.getPath(this.mParent, mName, "");
    }

    private void parse(SftpATTRS attr, int uid) {
        mPermission = PermissionsToString(attr.getPermissions());

        // PermissionsToString also writes '-' for unknown type bits, so those count as files.
        // Sockets, devices and FIFOs ('s', 'b', 'c', 'n') fall to INDEFINITY.
        switch (mPermission.charAt(0)) {
            case 'd':
                mBasicType = FILETYPE.DIRECTORY;
                break;
            case '-':
                mBasicType = FILETYPE.FILE;
                break;
            case 'l':
                mBasicType = FILETYPE.LINK;
                break;

            default:
                mBasicType = FILETYPE.INDEFINITY;
                break;
        }

        // Owner bits apply when the uids match; everyone else gets the others' bits. Group bits
        // are never consulted.
        mUID = attr.getUId();
        if (mUID == uid) {
            mCanRead = ((attr.getPermissions() & S_IRUSR) != 0);
            mCanWrite = ((attr.getPermissions() & S_IWUSR) != 0);
        } else {
            mCanRead = ((attr.getPermissions() & S_IROTH) != 0);
            mCanWrite = ((attr.getPermissions() & S_IWOTH) != 0);
        }

        mOwner = "" + attr.getUId();
        mGroup = "" + attr.getGId();

        // isFile() reads the mBasicType set above, so the size is taken only for entries typed as
        // files.
        if (isFile()) {
            mSize = attr.getSize();
        }

        // SFTP gives seconds. Multiplying by 1000L widens to long first, since, for example,
        // 1,700,000,000 × 1000 would overflow an int.
        mModifiedTimeL = attr.getMTime() * 1000L;
        // An empty name would throw here. Names starting with a dot count as hidden.
        mIsHidden = (mName.charAt(0) == '.');

        // Done last because FILETYPE.getType receives the whole entry, after every field above is
        // set.
        mFileType = FILETYPE.getType(this);
    }

    /**
     * The root URL is answered mostly locally, with one call to the server for the uid: its name is
     * the host and it is a writable directory. Any other path costs two SshConnection calls.
     */
    private void parse(String spath) throws JSchException, SftpException,
            MalformedURLException {
        URL url = new URL(spath);

        if (FtpUtil.isRoot(url)) {
            mName = url.getHost();
            mCanRead = true;
            mCanWrite = true;
            mBasicType = FILETYPE.DIRECTORY;
            mUID = SshConnection.getInstance().getId(spath);
            return;
        }

        // Only non-root paths get a parent and a name taken from the URL. The root branch above
        // sets no parent and no size.
        this.mParent = FtpUtil.getParentPath(spath);
        this.mName = FtpUtil.getFilename(url);

        mUID = SshConnection.getInstance().getId(spath);
        SftpATTRS attrs = SshConnection.getInstance().lstatEntry(spath);
        parse(attrs, mUID);
    }

    /**
     * Builds the ten-character ls form: a type letter, then the owner, group and others triplets.
     * Example: 0100644 gives "-rw-r--r--" and 040755 gives "drwxr-xr-x". A set-uid or set-gid bit
     * shows as 's' in the execute slot whether or not execute is set. The sticky bit is not shown.
     */
    public String PermissionsToString(int perms) {
        StringBuffer buffer = new StringBuffer(10);

        switch (perms & S_IFMT) {
            case S_IFSOCK:
                buffer.append('s');
                break;
            case S_IFLNK:
                buffer.append('l');
                break;
            case S_IFREG:
                buffer.append('-');
                break;
            case S_IFBLK:
                buffer.append('b');
                break;
            case S_IFDIR:
                buffer.append('d');
                break;
            case S_IFCHR:
                buffer.append('c');
                break;
            case S_IFIFO:
                buffer.append('n');
                break;
            default:
                buffer.append('-');
                break;
        }

        if ((perms & S_IRUSR) != 0) {
            buffer.append('r');
        } else {
            buffer.append('-');
        }

        if ((perms & S_IWUSR) != 0) {
            buffer.append('w');
        } else {
            buffer.append('-');
        }

        if ((perms & S_ISUID) != 0) {
            buffer.append('s');
        } else if ((perms & S_IXUSR) != 0) {
            buffer.append('x');
        } else {
            buffer.append('-');
        }

        if ((perms & S_IRGRP) != 0) {
            buffer.append('r');
        } else {
            buffer.append('-');
        }

        if ((perms & S_IWGRP) != 0) {
            buffer.append('w');
        } else {
            buffer.append('-');
        }

        if ((perms & S_ISGID) != 0) {
            buffer.append('s');
        } else if ((perms & S_IXGRP) != 0) {
            buffer.append('x');
        } else {
            buffer.append('-');
        }

        if ((perms & S_IROTH) != 0) {
            buffer.append('r');
        } else {
            buffer.append('-');
        }
        if ((perms & S_IWOTH) != 0) {
            buffer.append('w');
        } else {
            buffer.append('-');
        }
        if ((perms & S_IXOTH) != 0) {
            buffer.append('x');
        } else {
            buffer.append('-');
        }
        return buffer.toString();
    }

    /**
     * The leading zero makes these octal literals, matching the POSIX st_mode bit layout.
     */
    static final int S_IFMT = 0170000; // bitmask for the file type bitfields
    static final int S_IFSOCK = 0140000; // socket
    static final int S_IFLNK = 0120000; // symbolic link
    static final int S_IFREG = 0100000; // regular file
    static final int S_IFBLK = 0060000; // block device
    static final int S_IFDIR = 0040000; // directory
    static final int S_IFCHR = 0020000; // character device
    static final int S_IFIFO = 0010000; // FIFO

    static final int S_ISUID = 0004000; // set UID bit
    static final int S_ISGID = 0002000; // set GID bit

    static final int S_IRUSR = 00400; // owner has read permission
    static final int S_IWUSR = 00200; // owner has write permission
    static final int S_IXUSR = 00100; // owner has execute permission

    static final int S_IRGRP = 00040; // group has read permission
    static final int S_IWGRP = 00020; // group has write permission
    static final int S_IXGRP = 00010; // group has execute permission

    static final int S_IROTH = 00004; // others have read permission
    static final int S_IWOTH = 00002; // others have write permission
    static final int S_IXOTH = 00001; // others have execute permission

    @Override
    public boolean canRead() {
        return mCanRead;
    }

    @Override
    public boolean canWrite() {
        return mCanWrite;
    }

    @Override
    public ExplorerEntry createNewDirectory(Context context, String dirName)
            throws IOException {
        if (!isDirectory()) {
            throw new IOException("Current file is not directory");
        }

        // The returned entry is built by the path constructor, so it is read back from the server
        // after mkdir.
        String spath = FtpUtil.getPath(getPath(), dirName, "");

        if (SshConnection.getInstance().mkdir(spath))
            return new SFtpEntry(spath, false);
        else
            throw new IOException("Can't create directory.");
    }

    /**
     * Package-private so SftpThread can write a copy into this directory. The JSch cause is not
     * kept in the thrown IOException.
     */
    OutputStream createNewFile(String filename) throws IOException {
        String spath = FtpUtil.getPath(getPath(), filename, "");
        try {
            return SshConnection.getInstance().getOutputStream(spath);
        } catch (JSchException e) {
            throw new IOException("Can't create new file");
        } catch (SftpException e) {
            throw new IOException("Can't create new file");
        }
    }

    @Override
    public Playable createPlayable(Context context) {
        return new SFtpPlayable(getPath(), getName(), getMIMEStr());
    }

    @Override
    public void delete() throws IOException {
        // Directories are passed with a trailing slash, files without one. A false result becomes
        // IOException.
        if (isDirectory()) {
            if (!SshConnection.getInstance().deleteRemote(getPath() + "/")) {
                throw new IOException("Can't delete.");
            }
        } else {
            if (!SshConnection.getInstance().deleteRemote(getPath())) {
                throw new IOException("Can't delete.");
            }
        }
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        ArrayList childs = new ArrayList();
        try {
            Vector<ChannelSftp.LsEntry> list = SshConnection.getInstance()
                    .listLsEntry(getPath());
            for (ChannelSftp.LsEntry entry : list) {
                String name = entry.getFilename();

                // The server's "." and ".." records are skipped so they never appear as children.
                if (name.equals(".") || name.equals(".."))
                    continue;

                // Each child is judged against this entry's uid for its read/write flags.
                childs.add(new SFtpEntry(entry, this));
            }
        } catch (Exception e) {
            // Any failure, including a MalformedURLException from building a child path, surfaces
            // as IOException carrying only the message.
            throw new IOException(e.getMessage());
        }
        return childs;
    }

    @Override
    public InputStream getInputStream() throws MalformedURLException {
        // Stays null when the connection or the open fails, so callers get null instead of an
        // exception.
        InputStream is = null;
        try {
            is = SshConnection.getInstance().getInputStream(getPath(), 0);
        } catch (JSchException e) {
        } catch (SftpException e) {
        }
        return is;
    }

    @Override
    public ExplorerEntry getParent(Context context) throws ExplorerException {
        String spath = getParentPath();
        // An empty parent path gives null; otherwise the parent is parsed afresh from the server.
        return !TextUtils.isEmpty(spath) ? new SFtpEntry(spath, false) : null;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.SFTP;
    }

    @Override
    public void renameTo(String name) throws IOException {
        // The new name is placed under the same parent path, so the entry is renamed in place
        // rather than moved.
        if (!SshConnection.getInstance().renameto(getPath(),
                FtpUtil.getPath(getParentPath(), name, "")))
            throw new IOException("Can't rename.");
    }
}
