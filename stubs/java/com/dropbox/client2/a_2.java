// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: DropboxAPI. The service is a folder on this machine: <cloud.root>/dropbox/<account>/,
// where the system property cloud.root defaults to <java.io.tmpdir>/cloud, and an account is
// named by its access token key. Every call works on the files really there.
package com.dropbox.client2;

import com.dropbox.client2.a.h;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Serves the Dropbox API calls from a local account folder instead of the Dropbox servers; the
 * access token key names the folder, and every path is checked to stay inside it.
 */
public class a_2 {
    /**
     * A fixed quota for every account, not the account's own figure.
     */
    private static final long QUOTA = 2L * 1024 * 1024 * 1024;
    private final com.dropbox.client2.android.a_2 mSession;

    public a_2(com.dropbox.client2.android.a_2 session) {
        mSession = session;
    }

    public static File serviceRoot() {
        File root = new File(System.getProperty("cloud.root", new File(System.getProperty("java.io.tmpdir"), "cloud").getPath()), "dropbox");
        root.mkdirs();
        return root;
    }

    public com.dropbox.client2.android.a_2 getSession() {
        return mSession;
    }

    private File account() throws com.dropbox.client2.a.a_2 {
        com.dropbox.client2.c.g token = mSession.d();
        if (token == null)
            throw new com.dropbox.client2.a.j("Not signed in");
        File account = new File(serviceRoot(), token.a);
        if (!account.isDirectory())
            throw new com.dropbox.client2.a.j("No such account: " + token.a);
        return account;
    }

    private File file(String path) throws com.dropbox.client2.a.a_2 {
        File account = account();
        File file = new File(account, path);
        try {
            String base = account.getCanonicalPath();
            String target = file.getCanonicalPath();
            if (!target.equals(base) && !target.startsWith(base + File.separator))
                throw new h(403, "Path outside the account: " + path);
        } catch (IOException e) {
            throw new com.dropbox.client2.a.a_2(e.getMessage());
        }
        return file;
    }

    private File existing(String path) throws com.dropbox.client2.a.a_2 {
        File file = file(path);
        if (!file.exists())
            throw new h(404, "Not found: " + path);
        return file;
    }

    private static String normalize(String path) {
        String p = path.replace('\\', '/').replaceAll("/+", "/");
        if (!p.startsWith("/"))
            p = "/" + p;
        if (p.length() > 1 && p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return p;
    }

    private static boolean isImage(String name) {
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".bmp");
    }

    private com.dropbox.client2.h entry(String path, File file) {
        com.dropbox.client2.h e = new com.dropbox.client2.h();
        e.g = normalize(path);
        e.d = file.isDirectory();
        e.a = e.d ? 0 : file.length();
        e.e = r.format().format(new Date(file.lastModified()));
        e.l = Long.toHexString(file.lastModified()) + Long.toHexString(e.a);
        e.m = !e.d && isImage(file.getName());
        return e;
    }

    private static String hash(File dir) {
        File[] children = dir.listFiles();
        if (children == null)
            return "";
        Arrays.sort(children);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            for (File child : children)
                md5.update((child.getName() + '/' + child.isDirectory() + '/' + child.length() + '/' + child.lastModified() + '\n').getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest())
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With list set, a folder comes with its children and its hash; when the given hash is still
     * the folder's, nothing is listed and a 304 server exception is thrown.
     */
    public com.dropbox.client2.h metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws com.dropbox.client2.a.a_2 {
        // fileLimit and rev are ignored, so a folder of any size is listed in full and only the
        // current state is described.
        File file = existing(path);
        com.dropbox.client2.h e = entry(path, file);
        if (e.d) {
            e.b = hash(file);
            if (list) {
                if (hash != null && hash.equals(e.b))
                    throw new h(304, "Not modified");
                e.o = new ArrayList<com.dropbox.client2.h>();
                File[] children = file.listFiles();
                if (children != null) {
                    Arrays.sort(children);
                    for (File child : children)
                        e.o.add(entry(normalize(path) + "/" + child.getName(), child));
                }
            }
        }
        return e;
    }

    public com.dropbox.client2.h createFolder(String path) throws com.dropbox.client2.a.a_2 {
        File dir = file(path);
        if (dir.exists() || !dir.mkdirs())
            throw new h(403, "Cannot create folder: " + path);
        return entry(path, dir);
    }

    public void delete(String path) throws com.dropbox.client2.a.a_2 {
        File file = existing(path);
        try {
            deleteTree(file);
        } catch (IOException e) {
            throw new com.dropbox.client2.a.a_2(e.getMessage());
        }
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        Files.delete(file.toPath());
    }

    public com.dropbox.client2.h move(String fromPath, String toPath) throws com.dropbox.client2.a.a_2 {
        File from = existing(fromPath);
        File to = file(toPath);
        if (to.exists())
            throw new h(403, "Already exists: " + toPath);
        try {
            Files.move(from.toPath(), to.toPath());
        } catch (IOException e) {
            throw new com.dropbox.client2.a.a_2(e.getMessage());
        }
        return entry(toPath, to);
    }

    public com.dropbox.client2.h copy(String fromPath, String toPath) throws com.dropbox.client2.a.a_2 {
        File from = existing(fromPath);
        File to = file(toPath);
        if (to.exists())
            throw new h(403, "Already exists: " + toPath);
        try {
            copyTree(from, to);
        } catch (IOException e) {
            throw new com.dropbox.client2.a.a_2(e.getMessage());
        }
        return entry(toPath, to);
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null)
                for (File child : children)
                    copyTree(child, new File(to, child.getName()));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    public InputStream getFileStream(String path, String rev) throws com.dropbox.client2.a.a_2 {
        // rev is ignored; the current file is opened.
        File file = existing(path);
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new com.dropbox.client2.a.a_2(e.getMessage());
        }
    }

    /**
     * Writes length bytes of the stream to path, replacing a file there, and reports progress.
     */
    public com.dropbox.client2.h putFileOverwrite(String path, InputStream is, long length, p listener)
            throws com.dropbox.client2.a.a_2 {
        File file = file(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long sent = 0;
            int read;
            while (sent < length && (read = is.read(buffer, 0, (int) Math.min(buffer.length, length - sent))) > 0) {
                out.write(buffer, 0, read);
                sent += read;
                if (listener != null)
                    listener.onProgress(sent, length);
            }
        } catch (IOException e) {
            throw new com.dropbox.client2.a.a_2(e.getMessage());
        }
        return entry(path, file);
    }

    /** A PNG or JPEG of the image scaled to fit the size. */
    public InputStream getThumbnailStream(String path, n size, m format) throws com.dropbox.client2.a.a_2 {
        File file = existing(path);
        try {
            BufferedImage image = ImageIO.read(file);
            if (image == null)
                throw new h(415, "Not an image: " + path);
            double scale = Math.min(1.0, Math.min((double) size.width / image.getWidth(), (double) size.height / image.getHeight()));
            int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage thumb = new BufferedImage(w, h, format == m.PNG ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            thumb.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, format == m.PNG ? "png" : "jpg", out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            throw new com.dropbox.client2.a.a_2(e.getMessage());
        }
    }

    /** A link to the file itself; this service serves files from this machine. */
    public g share(String path) throws com.dropbox.client2.a.a_2 {
        // The link is a file URI to the local file, not a web link; its expiry is set four hours
        // ahead.
        return new g(existing(path).toURI().toString(), new Date(System.currentTimeMillis() + 4L * 3600 * 1000));
    }

    /** A URL the player can stream, valid for four hours. */
    public g media(String path, boolean ssl) throws com.dropbox.client2.a.a_2 {
        // ssl is ignored, and the link is the same one share gives.
        return share(path);
    }

    public c_2 accountInfo() throws com.dropbox.client2.a.a_2 {
        File account = account();
        c_2 info = new c_2();
        info.b = account.getName();
        info.l = account.getName();
        info.h = QUOTA;
        info.i = size(account);
        info.j = 0;
        return info;
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null)
            return file.length();
        long total = 0;
        for (File child : children)
            total += size(child);
        return total;
    }
}
