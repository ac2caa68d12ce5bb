package com.mivavan.explorer.core.fs.remote.sftp;

import android.text.TextUtils;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.fs.remote.ftp.FtpUtil;
import com.mivavan.explorer.core.util.MiscUtils;
import com.b.a.ac;
import com.b.a.af;
import com.b.a.az;
import com.b.a.b_2;
import com.b.a.bc;
import com.b.a.bd;
import com.b.a.k;
import com.b.a.o;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

public final class SshConnection {
    private static SshConnection INSTANCE = null;

    private k getChannelFromProfile(final Profile profile,
                                          int port) throws af, bd {
        az session = (az) mSessionMap
                .get(profile);

        if (session == null) {
            session = createSession(profile, port);
            mSessionMap.put(profile, session);
        }
        b_2 channel = session.a(SshConnection.channelType);
        channel.c();

        k sshChannel = (k) channel;
        sshChannel.b("/");

        try {
            if (!TextUtils.isEmpty(profile.getExt4())) {
                sshChannel.j(profile.getExt4());
            }
        } catch (Exception e) {
            // Ignored, the channel stays usable without the ext4 setting
        }

        return sshChannel;
    }

    HashMap mInputStreamClientMap = new HashMap();
    HashMap mOutputStreamClientMap = new HashMap();

    public static synchronized SshConnection getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new SshConnection();
        }

        return INSTANCE;

    }

    private static HashMap mChannelMap = new HashMap();

    private static HashMap mSessionMap = new HashMap();

    private static String channelType = "sftp";
    private ac jsch;

    private SshConnection() {
    }

    private az createSession(final Profile profile,
                                   int port) throws af {
        jsch = new ac();
        az session;
        if (port > 0) {
            session = jsch.a(profile.getUsername(),
                    profile.getHostname(), port);
        } else {
            session = jsch.a(profile.getUsername(),
                    profile.getHostname());
        }

        session.a("StrictHostKeyChecking", "no");
        session.d(profile.getPassword());
        session.a();
        return session;
    }

    public int getId(String path) throws af, bd,
            MalformedURLException {

        k client = createSftpConnection(path, false);
        bc currentDir = lstatEntrys(client, client.o());
        return currentDir.h();
    }

    public InputStream getInputStream(String path, long skipTo)
            throws af, bd, MalformedURLException {

        k client = createSftpConnection(path, true);
        mInputStreamClientMap.put(path, client);
        return skipTo >= 0 ? client.a(FtpUtil.getPath(path), null, skipTo)
                : client.d(FtpUtil.getPath(path));

    }

    public OutputStream getOutputStream(String path) throws af, bd,
            MalformedURLException {

        k client = createSftpConnection(path, true);
        mOutputStreamClientMap.put(path, client);
        return client.c(FtpUtil.getPath(path));
    }

    public Vector listLsEntry(String path) throws af, bd, MalformedURLException {
        String file = FtpUtil.getPath(path);
        k client = createSftpConnection(path, false);

        return lsEntrys(client, file);
    }

    public bc lstatEntry(String path) throws af,
            bd, MalformedURLException {
        String file = FtpUtil.getPath(path);
        k client = createSftpConnection(path, false);

        return lstatEntrys(client, file);
    }

    public boolean mkdir(String path) {

        boolean result = true;
        k client = null;

        try {
            client = createSftpConnection(path, true);
            client.h(FtpUtil.getPath(path));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = false;
        } catch (bd e) {
            e.printStackTrace();
            result = false;
        } catch (af e) {
            e.printStackTrace();
            result = false;
        }

        tryDisconnectChannel(client);

        return result;
    }

    public boolean renameto(String pathFrom, String pathTo) {
        boolean result = true;
        k client = null;
        try {
            client = createSftpConnection(pathTo, true);
            client.a(FtpUtil.getPath(pathFrom),
                    FtpUtil.getPath(pathTo));
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        tryDisconnectChannel(client);

        return result;
    }

    public static Vector lsEntrys(k client, String file)
            throws bd {
        if (!TextUtils.isEmpty(file)) {
            synchronized (client) {
                return client.e(file);
            }
        }

        return new Vector();
    }

    public static bc lstatEntrys(k client,
                                           String file) throws bd {
        if (!TextUtils.isEmpty(file) && client != null) {
            synchronized (client) {
                return client.i(file);
            }
        }

        return null;
    }

    public void changedate(String path, long time) {
        k client = null;

        try {
            // this will create new connection
            client = createSftpConnection(path, true);
            client.a(FtpUtil.getPath(path), (int) (time / 1000));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (bd e) {
            e.printStackTrace();
        } catch (af e) {
            e.printStackTrace();
        }

        tryDisconnectChannel(client);
    }

    public k createSftpConnection(String path, boolean createNew)
            throws af, bd, MalformedURLException {
        URL url = new URL(path);
        Profile profile = parse(url);
        try {
            if (createNew) {
                return getChannelFromProfile(profile, url.getPort());
            }

            k channel = (k) mChannelMap
                    .get(profile);

            if (channel == null || channel.i()) {
                channel = getChannelFromProfile(profile, url.getPort());
                mChannelMap.put(profile, channel);
            }
            return channel;
        } catch (af e) {
            // if we cannot create new channel, try to re-create session
            synchronized (mSessionMap) {
                mSessionMap.remove(profile);
            }
            k channel = getChannelFromProfile(profile, url.getPort());
            mChannelMap.put(profile, channel);
            return channel;
        }
    }

    public boolean deleteRemote(String path) throws IOException {

        k client = null;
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

    private static boolean deleteRemote(k client, String file) {
        if (FtpUtil.isDirectoryPath(file)) {
            try {
                String directory = file.substring(0, file.length() - 1);

                // Get all files and folders
                Vector elements = lsEntrys(client, directory);

                // Iterate
                for (int i = 0; i < elements.size(); i++) {
                    // Get object as LsEntry
                    o entry = (o) elements.get(i);
                    String filename = entry.a();
                    String child = file + filename;

                    if (!".".equals(filename) && !"..".equals(filename)) {

                        if (entry.b().d()) {
                            // recursive delete here
                            if (!deleteRemote(client, child + "/")) {
                                return false;
                            }
                        } else {
                            client.f(child);
                        }
                    }
                }

                // folder must empty before deletion
                client.g(directory);
                return true;
            } catch (bd e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                client.f(file);
                return true;
            } catch (bd e) {
                return false;
            }
        }
    }

    public void trycloseInputStreamClient(String path) {
        k channel = (k) mInputStreamClientMap.remove(path);
        tryDisconnectChannel(channel);

    }

    public void trycloseOutputStreamClient(String path) {
        k channel = (k) mOutputStreamClientMap.remove(path);
        tryDisconnectChannel(channel);

    }

    public static void tryDisconnectChannel(b_2 channel) {
        if (channel != null) {
            synchronized (channel) {
                channel.j();
            }
        }
    }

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
