// Stand-in for the Box.net Android library (API v1; not served by any registry), under the names
// the app calls: Box, the API client. The service is a folder on this machine:
// <cloud.root>/box/<account>/, where the system property cloud.root defaults to
// <java.io.tmpdir>/cloud. An auth token names its account folder; a file's or folder's id is its
// inode number, and the account folder is id 0. The sign-in (ticket, then token) signs in at once
// to the first account folder. Every call works on the files really there and answers with the
// status strings of the API.
package com.a.a;

import android.os.Handler;

import com.a.a.d.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    /** getBox: the client of an API key */
    public static b_2 a(String apiKey) {
        return INSTANCE;
    }

    static File serviceRoot() {
        File root = new File(System.getProperty("cloud.root", new File(System.getProperty("java.io.tmpdir"), "cloud").getPath()), "box");
        root.mkdirs();
        return root;
    }

    private static File account(String token) throws IOException {
        File account = new File(serviceRoot(), token);
        if (token == null || token.contains("/") || !account.isDirectory())
            throw new IOException("not_logged_in");
        return account;
    }

    private static long id(File account, File file) throws IOException {
        return file.equals(account) ? 0 : ((Number) Files.getAttribute(file.toPath(), "unix:ino")).longValue();
    }

    private static File find(File account, long id) throws IOException {
        if (id == 0)
            return account;
        File found = find(account, account, id);
        if (found == null)
            throw new IOException("not_found");
        return found;
    }

    private static File find(File account, File dir, long id) throws IOException {
        File[] children = dir.listFiles();
        if (children == null)
            return null;
        for (File child : children) {
            if (id(account, child) == id)
                return child;
            if (child.isDirectory()) {
                File found = find(account, child, id);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static com.a.a.a.a_2 fileInfo(File account, File file) throws IOException {
        return new com.a.a.a.a_2(id(account, file), file.getName(), file.lastModified(), file.length());
    }

    private static com.a.a.a.b_2 folderInfo(File account, File dir) throws IOException {
        return new com.a.a.a.b_2(id(account, dir), dir.getName(), dir.lastModified(), 0);
    }

    /** getTicket */
    public com.a.a.d.f a() {
        return new com.a.a.d.f("get_ticket_ok", UUID.randomUUID().toString());
    }

    /** getAuthToken of a ticket: the first account folder, made when there is none */
    public com.a.a.d.g b(String ticket) {
        String[] accounts = serviceRoot().list();
        String account = accounts != null && accounts.length > 0 ? accounts[0] : "user";
        new File(serviceRoot(), account).mkdirs();
        return new com.a.a.d.g("get_auth_token_ok", new com.a.a.a.d(account, account));
    }

    /** getFileInfo */
    public com.a.a.d.d a(String token, long id) {
        try {
            File account = account(token);
            File file = find(account, id);
            if (file.isDirectory())
                return new com.a.a.d.d("e_access_denied", null);
            return new com.a.a.d.d("s_get_file_info", fileInfo(account, file));
        } catch (IOException e) {
            return new com.a.a.d.d(e.getMessage(), null);
        }
    }

    /** getAccountTree, one level */
    public com.a.a.d.a_2 a(String token, long folderId, String[] params) {
        try {
            File account = account(token);
            File dir = find(account, folderId);
            com.a.a.a.b_2 folder = folderInfo(account, dir);
            File[] children = dir.listFiles();
            if (children != null) {
                java.util.Arrays.sort(children);
                for (File child : children) {
                    if (child.isDirectory())
                        folder.folders.add(folderInfo(account, child));
                    else
                        folder.files.add(fileInfo(account, child));
                }
            }
            return new com.a.a.d.a_2("listing_ok", folder);
        } catch (IOException e) {
            return new com.a.a.d.a_2(e.getMessage(), null);
        }
    }

    /** rename a "file" or "folder" */
    public String a(String token, String type, long id, String newName) {
        try {
            File file = find(account(token), id);
            File target = new File(file.getParentFile(), newName);
            if (newName.contains("/") || target.exists() || !file.renameTo(target))
                return "e_rename_node";
            return "s_rename_node";
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    /** delete a "file" or "folder" */
    public String a(String token, String type, long id) {
        try {
            File file = find(account(token), id);
            if (id == 0)
                return "e_delete_node";
            deleteTree(file);
            return "s_delete_node";
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        Files.delete(file.toPath());
    }

    /** createFolder */
    public com.a.a.d.e a(String token, long parentId, String name, boolean share) {
        try {
            File account = account(token);
            File dir = new File(find(account, parentId), name);
            if (name.contains("/") || !dir.mkdir())
                return new com.a.a.d.e("e_no_access", null);
            return new com.a.a.d.e("create_ok", folderInfo(account, dir));
        } catch (IOException e) {
            return new com.a.a.d.e(e.getMessage(), null);
        }
    }

    /** move a "file" or "folder" into a folder */
    public String b(String token, String type, long id, long destinationId) {
        try {
            File account = account(token);
            File file = find(account, id);
            File target = new File(find(account, destinationId), file.getName());
            if (target.exists())
                return "e_move_node";
            Files.move(file.toPath(), target.toPath());
            return "s_move_node";
        } catch (IOException e) {
            return "e_move_node";
        }
    }

    /** copy a "file" (the API copies files only) into a folder */
    public String a(String token, String type, long id, long destinationId) {
        try {
            File account = account(token);
            File file = find(account, id);
            File target = new File(find(account, destinationId), file.getName());
            if (!"file".equals(type) || file.isDirectory() || target.exists())
                return "e_copy_node";
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            return "s_copy_node";
        } catch (IOException e) {
            return "e_copy_node";
        }
    }

    /** download a file to a local file, telling the listener the bytes so far */
    public c a(String token, long id, File destination, String version, com.a.a.c.a_2 listener, Handler handler) {
        try {
            File file = find(account(token), id);
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(destination)) {
                copy(in, out, listener, null);
            }
            return new c("download_ok");
        } catch (IOException e) {
            return new c("download_failed");
        }
    }

    /** upload a local file into a folder under the given name */
    public c a(String token, String action, File source, String name, long folderId, com.a.a.c.b_2 listener, Handler handler) {
        try {
            File dir = find(account(token), folderId);
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(new File(dir, name))) {
                copy(in, out, null, listener);
            }
            return new c("upload_ok");
        } catch (IOException e) {
            return new c("upload_failed");
        }
    }

    private static void copy(InputStream in, OutputStream out, com.a.a.c.a_2 download, com.a.a.c.b_2 upload) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            done += read;
            if (download != null)
                download.onProgress(done);
            if (upload != null)
                upload.onProgress(done);
        }
    }
}
