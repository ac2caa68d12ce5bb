/*
 * Starts real file servers on loopback for tests and returns each one to the caller, who then owns
 * stopping it. The FTP or FTPS server uses Apache FtpServer, the SFTP-only server uses Apache MINA
 * SSHD, and SMB runs as an smbd child process that reads a generated config. Each method takes a
 * home folder and a port, and freePort can supply the port. Generated files go under target/ and
 * are reused while that folder survives: the FTPS keystore, the SSH host key and the per-port
 * Samba folders. The FTPS path also sets JVM-wide trust store properties, so every later TLS
 * client in the same test process trusts that key.
 */
package com.mivavan.explorer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Collections;

/** Real servers on loopback for the network jobs: user "user", password "pass", one folder each. */
public class Servers {
    /**
     * Binding to port 0 lets the OS pick an unused port. The socket closes before the method
     * returns, so a server can bind that number next.
     */
    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** An FTP server; with ssl, explicit FTPS on a key made for the run. */
    public static FtpServer ftp(File home, int port, boolean ssl) throws Exception {
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // The listener binds only to loopback, so other hosts cannot reach the server.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        if (ssl) {
            File keystore = new File("target/ftps.jks");
            // keytool makes the keystore once, and later runs reuse it while target/ exists.
            // waitFor blocks until keytool exits, so the file is complete when the SSL factory
            // loads it below.
            if (!keystore.exists()) {
                new ProcessBuilder("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "secret",
                        "-keypass", "secret", "-alias", "ftps", "-dname", "CN=localhost", "-keyalg", "RSA")
                        .inheritIO().start().waitFor();
            }
            // This machine trusts the server's own certificate, as a device would once it is installed.
            System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            SslConfigurationFactory factory = new SslConfigurationFactory();
            // The server's key comes from the same keystore that the trust store points at, so the
            // client side accepts the certificate the server presents.
            factory.setKeystoreFile(keystore);
            factory.setKeystorePassword("secret");
            listener.setSslConfiguration(factory.createSslConfiguration());
        }
        server.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("pass");
        user.setHomeDirectory(home.getPath());
        // The single WritePermission authority lets the user change files under the home folder.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        server.setUserManager(users);
        FtpServer ftp = server.createServer();
        // start binds the port and throws if the port is already taken.
        ftp.start();
        return ftp;
    }

    /**
     * Accepts the same login as the FTP server, checked by the lambda below. The host key is
     * generated into target/hostkey.ser on the first run and reused afterwards, so clients see the
     * same key each time.
     */
    public static SshServer sftp(File home, int port) throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Paths.get("target/hostkey.ser")));
        sshd.setPasswordAuthenticator((name, password, session) -> "user".equals(name) && "pass".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Every session's file system is rooted at home, so a client's "/" is that folder.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        sshd.start();
        return sshd;
    }

    /** Samba (Debian's smbd) sharing the folder as "share" to guests, speaking SMB1 as jcifs needs. */
    public static Process smb(File share, int port) throws Exception {
        // Each port gets its own working folder, which keeps the pid, lock and state files of
        // separate smbd instances apart.
        File dir = new File("target/smb-" + port).getAbsoluteFile();
        for (String sub : new String[]{"run", "lock", "state", "cache", "private"})
            new File(dir, sub).mkdirs();
        // smbd listens only on lo at the given port and maps unknown users to the guest account
        // root, with read only turned off. Every runtime path is kept inside dir, which is
        // absolute, so the config does not depend on the working directory.
        String conf = "[global]\n server role = standalone server\n smb ports = " + port + "\n interfaces = lo\n"
                + " bind interfaces only = yes\n server min protocol = NT1\n ntlm auth = yes\n map to guest = Bad User\n"
                + " guest account = root\n disable netbios = yes\n load printers = no\n printing = bsd\n printcap name = /dev/null\n"
                + " pid directory = " + dir + "/run\n lock directory = " + dir + "/lock\n state directory = " + dir + "/state\n"
                + " cache directory = " + dir + "/cache\n private dir = " + dir + "/private\n log file = " + dir + "/log\n"
                + "[share]\n path = " + share.getAbsolutePath() + "\n guest ok = yes\n read only = no\n force user = root\n";
        File file = new File(dir, "smb.conf");
        java.nio.file.Files.write(file.toPath(), conf.getBytes("UTF-8"));
        // --foreground keeps smbd as this Process instead of letting it fork away, so destroying
        // the returned Process stops it. Its combined output goes to dir/out.
        Process smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", file.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "out")).start();
        // Polls up to 100 times, 100 ms apart (about ten seconds), until the port accepts a TCP
        // connection.
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                return smbd;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        // Reached only when the port never accepted a connection; the process is returned anyway,
        // and dir/out holds what smbd printed.
        return smbd;
    }
}
