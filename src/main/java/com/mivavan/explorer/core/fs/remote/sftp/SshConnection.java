/*
 * Opens and reuses SFTP channels over JSch sessions for URLs whose query carries extra settings,
 * and runs file operations on them. createSftpConnection parses the URL into a Profile, and
 * getChannelFromProfile finds or creates the SSH session for that profile in the static session
 * map, then opens a new channel on it. Read-only calls share one cached channel per profile, while
 * writes and streams ask for a fresh channel that the caller disconnects after use. If opening a
 * channel fails with JSchException, the cached session is dropped and a new one is made. Shared
 * channels are locked during ls, lstat and disconnect so that threads don't overlap on one
 * channel.
 */
package com.mivavan.explorer.core.fs.remote.sftp;

import android.text.TextUtils;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.fs.remote.ftp.FtpUtil;
import com.mivavan.explorer.core.util.MiscUtils;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

public final class SshConnection {
    private static SshConnection INSTANCE = null;

    /**
     * Looks up the session under the mSessionMap lock, so two threads asking for the same profile
     * don't both create one. It then opens a new connected channel of channelType, moves it to "/"
     * and applies ext4 as the file name encoding when it is set. An SftpException from cd reaches
     * the caller with the channel still connected.
     */
    private ChannelSftp getChannelFromProfile(final Profile profile,
                                          int port) throws JSchException, SftpException {
        Session session;
        synchronized (mSessionMap) {
            session = (Session) mSessionMap
                    .get(profile);

            if (session == null) {
                session = createSession(profile, port);
                mSessionMap.put(profile, session);
            }
        }
        Channel channel = session.openChannel(SshConnection.channelType);
        channel.connect();

        ChannelSftp sshChannel = (ChannelSftp) channel;
        sshChannel.cd("/");

        try {
            if (!TextUtils.isEmpty(profile.getExt4())) {
                sshChannel.setFilenameEncoding(profile.getExt4());
            }
        } catch (Exception e) {
            // Ignored, the channel stays usable without the ext4 setting
        }

        return sshChannel;
    }

    /**
     * Map each stream's URL path to the fresh channel that serves it, so that
     * trycloseInputStreamClient and trycloseOutputStreamClient can disconnect it later. A second
     * stream on the same path replaces the stored entry.
     */
    HashMap mInputStreamClientMap = new HashMap();
    HashMap mOutputStreamClientMap = new HashMap();

    public static synchronized SshConnection getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new SshConnection();
        }

        return INSTANCE;

    }

    /**
     * Profile to shared channel, used only when createSftpConnection is called with createNew
     * false. Lookups depend on how Profile defines equality.
     */
    private static HashMap mChannelMap = new HashMap();

    /**
     * Profile to connected Session. All channels for a profile are opened on this one session
     * until a JSchException makes createSftpConnection remove it.
     */
    private static HashMap mSessionMap = new HashMap();

    private static String channelType = "sftp";
    private JSch jsch;

    private SshConnection() {
    }

    /**
     * Builds a new JSch each time and connects with the password from the profile. URL.getPort
     * returns -1 when the URL has no port, so the else branch uses JSch's default port. For
     * example "...:2222/..." connects on 2222.
     */
    private Session createSession(final Profile profile,
                                   int port) throws JSchException {
        jsch = new JSch();
        Session session;
        if (port > 0) {
            session = jsch.getSession(profile.getUsername(),
                    profile.getHostname(), port);
        } else {
            session = jsch.getSession(profile.getUsername(),
                    profile.getHostname());
        }

        session.setConfig("StrictHostKeyChecking", "no");
        session.setPassword(profile.getPassword());
        session.connect();
        return session;
    }

    /**
     * Returns the owner uid of the shared channel's current directory. That directory is "/" right
     * after getChannelFromProfile opens the channel.
     */
    public int getId(String path) throws JSchException, SftpException,
            MalformedURLException {

        ChannelSftp client = createSftpConnection(path, false);
        SftpATTRS currentDir = lstatEntrys(client, client.pwd());
        return currentDir.getUId();
    }

    /**
     * Opens a fresh channel and records it under the path before returning the stream, so the
     * caller must call trycloseInputStreamClient(path) when done. A skipTo of 0 or more resumes
     * from that byte offset, for example 4096 starts at byte 4096. A negative value reads from the
     * start.
     */
    public InputStream getInputStream(String path, long skipTo)
            throws JSchException, SftpException, MalformedURLException {

        ChannelSftp client = createSftpConnection(path, true);
        mInputStreamClientMap.put(path, client);
        return skipTo >= 0 ? client.get(FtpUtil.getPath(path), null, skipTo)
                : client.get(FtpUtil.getPath(path));

    }

    public OutputStream getOutputStream(String path) throws JSchException, SftpException,
            MalformedURLException {

        ChannelSftp client = createSftpConnection(path, true);
        mOutputStreamClientMap.put(path, client);
        return client.put(FtpUtil.getPath(path));
    }

    /**
     * Lists on the shared cached channel, so nothing has to be disconnected afterwards.
     */
    public Vector listLsEntry(String path) throws JSchException, SftpException, MalformedURLException {
        String file = FtpUtil.getPath(path);
        ChannelSftp client = createSftpConnection(path, false);

        return lsEntrys(client, file);
    }

    public SftpATTRS lstatEntry(String path) throws JSchException,
            SftpException, MalformedURLException {
        String file = FtpUtil.getPath(path);
        ChannelSftp client = createSftpConnection(path, false);

        return lstatEntrys(client, file);
    }

    /**
     * Uses a fresh channel and disconnects it whether or not mkdir succeeds. Any of the three
     * caught exceptions turns into false.
     */
    public boolean mkdir(String path) {

        boolean result = true;
        ChannelSftp client = null;

        try {
            client = createSftpConnection(path, true);
            client.mkdir(FtpUtil.getPath(path));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = false;
        } catch (SftpException e) {
            e.printStackTrace();
            result = false;
        } catch (JSchException e) {
            e.printStackTrace();
            result = false;
        }

        tryDisconnectChannel(client);

        return result;
    }

    /**
     * Only pathTo's profile picks the server, so both paths are treated as being on the same host.
     * Any exception turns into false.
     */
    public boolean renameto(String pathFrom, String pathTo) {
        boolean result = true;
        ChannelSftp client = null;
        try {
            client = createSftpConnection(pathTo, true);
            client.rename(FtpUtil.getPath(pathFrom),
                    FtpUtil.getPath(pathTo));
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        tryDisconnectChannel(client);

        return result;
    }

    /**
     * Holds the channel's lock so ls does not run alongside another call on a shared channel. An
     * empty path returns an empty Vector without contacting the server.
     */
    public static Vector lsEntrys(ChannelSftp client, String file)
            throws SftpException {
        if (!TextUtils.isEmpty(file)) {
            synchronized (client) {
                return client.ls(file);
            }
        }

        return new Vector();
    }

    /**
     * Returns null for an empty path or a null client, instead of throwing.
     */
    public static SftpATTRS lstatEntrys(ChannelSftp client,
                                           String file) throws SftpException {
        if (!TextUtils.isEmpty(file) && client != null) {
            synchronized (client) {
                return client.lstat(file);
            }
        }

        return null;
    }

    /**
     * Converts milliseconds to the whole seconds that setMtime takes, for example 90500 becomes
     * 90. Failures are only printed, and the fresh channel is disconnected in every case.
     */
    public void changedate(String path, long time) {
        ChannelSftp client = null;

        try {
            // this will create new connection
            client = createSftpConnection(path, true);
            client.setMtime(FtpUtil.getPath(path), (int) (time / 1000));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SftpException e) {
            e.printStackTrace();
        } catch (JSchException e) {
            e.printStackTrace();
        }

        tryDisconnectChannel(client);
    }

    /**
     * With createNew true the cache is skipped and the caller owns the channel. Otherwise the
     * cached channel is reused unless it is missing or closed. The whole URL parse runs on every
     * call.
     */
    public ChannelSftp createSftpConnection(String path, boolean createNew)
            throws JSchException, SftpException, MalformedURLException {
        URL url = new URL(path);
        Profile profile = parse(url);
        try {
            if (createNew) {
                return getChannelFromProfile(profile, url.getPort());
            }

            synchronized (mChannelMap) {
                ChannelSftp channel = (ChannelSftp) mChannelMap
                        .get(profile);

                if (channel == null || channel.isClosed()) {
                    channel = getChannelFromProfile(profile, url.getPort());
                    mChannelMap.put(profile, channel);
                }
                return channel;
            }
        } catch (JSchException e) {
            // if we cannot create new channel, try to re-create session
            synchronized (mSessionMap) {
                // Dropping the session forces getChannelFromProfile to build a new one. If that
                // retry fails too, its exception reaches the caller.
                mSessionMap.remove(profile);
            }
            ChannelSftp channel = getChannelFromProfile(profile, url.getPort());
            synchronized (mChannelMap) {
                // The retried channel is cached even when createNew was true. If the caller later
                // disconnects it, the next shared request sees it closed and opens another.
                mChannelMap.put(profile, channel);
            }
            return channel;
        }
    }

    /**
     * Every failure, including one from the recursive delete, is rethrown as an IOException that
     * keeps only the message.
     */
    public boolean deleteRemote(String path) throws IOException {

        ChannelSftp client = null;
        boolean deleted;

        try {
            client = createSftpConnection(path, true);
            deleted = deleteRemote(client, FtpUtil.getPath(path));
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        tryDisconnectChannel(client);

        return deleted;
    }

    /**
     * A directory path ends in one extra character that is stripped before listing and rmdir. For
     * example, "/a/b/" lists "/a/b" and builds children as "/a/b/" plus a name. Subdirectories
     * recurse with a trailing "/", and the "." and ".." entries are skipped. The first
     * subdirectory that fails returns false and leaves the remaining entries in place.
     */
    private static boolean deleteRemote(ChannelSftp client, String file) {
        if (FtpUtil.isDirectoryPath(file)) {
            try {
                String directory = file.substring(0, file.length() - 1);

                // Get all files and folders
                Vector elements = lsEntrys(client, directory);

                // Iterate
                for (int i = 0; i < elements.size(); i++) {
                    // Get object as LsEntry
                    ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) elements.get(i);
                    String filename = entry.getFilename();
                    String child = file + filename;

                    if (!".".equals(filename) && !"..".equals(filename)) {

                        if (entry.getAttrs().isDir()) {
                            // recursive delete here
                            if (!deleteRemote(client, child + "/")) {
                                return false;
                            }
                        } else {
                            client.rm(child);
                        }
                    }
                }

                // folder must empty before deletion
                client.rmdir(directory);
                return true;
            } catch (SftpException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                client.rm(file);
                return true;
            } catch (SftpException e) {
                return false;
            }
        }
    }

    public void trycloseInputStreamClient(String path) {
        ChannelSftp channel = (ChannelSftp) mInputStreamClientMap.remove(path);
        tryDisconnectChannel(channel);

    }

    public void trycloseOutputStreamClient(String path) {
        ChannelSftp channel = (ChannelSftp) mOutputStreamClientMap.remove(path);
        tryDisconnectChannel(channel);

    }

    /**
     * Takes the same lock as lsEntrys and lstatEntrys, so a shared channel is not disconnected in
     * the middle of one of those calls. A null channel is ignored.
     */
    public static void tryDisconnectChannel(Channel channel) {
        if (channel != null) {
            synchronized (channel) {
                channel.disconnect();
            }
        }
    }

    /**
     * Only the part after ";" in the user info is kept. For example "DOM;bob:pw" becomes "bob:pw",
     * so the username is bob and the password is pw, both URL-decoded.
     */
    private Profile parse(URL url) {
        ProtocolType type = ProtocolType.createProtocol(url.toExternalForm());
        String userInfo = url.getUserInfo();
        String username = "";
        String password = "";
        if (!TextUtils.isEmpty(userInfo)) {
            if (userInfo.contains(";")) {
                String[] splits0 = userInfo.split(";");
                userInfo = "";
                if (splits0.length > 0) {

                }

                if (splits0.length > 1) {
                    userInfo = splits0[1];
                }
            }
            String[] splits = userInfo.split(":");
            if (splits.length > 0) {
                username = MiscUtils.decodeURL(splits[0]);
            }
            if (splits.length > 1) {
                password = MiscUtils.decodeURL(splits[1]);
            }
        }
        String host = url.getHost();
        Profile profile = new Profile(type, host, "", username, password);
        // The query needs at least four "&"-separated pairs, and their values fill ext1 to ext4 in
        // that order. For example "a=1&b=&c=x&d=UTF-8" sets ext1 "1", ext3 "x" and ext4 "UTF-8".
        // "b=" splits to just ["b"], so ext2 is left unset.
        String str = url.getQuery();
        String[] splits0 = str.split("&");
        String[] splits1 = splits0[0].split("=");
        if (splits1.length > 1) {
            profile.setExt1(splits1[1]);
        }
        splits1 = splits0[1].split("=");
        if (splits1.length > 1) {
            profile.setExt2(splits1[1]);
        }

        splits1 = splits0[2].split("=");
        if (splits1.length > 1) {
            profile.setExt3(splits1[1]);
        }

        splits1 = splits0[3].split("=");
        if (splits1.length > 1) {
            profile.setExt4(splits1[1]);
        }
        return profile;

    }
}
