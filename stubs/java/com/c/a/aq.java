// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveConnectClient, the REST client of a session. The service is a folder
// on this machine: <cloud.root>/skydrive/<account>/, where the system property cloud.root defaults
// to <java.io.tmpdir>/cloud. It answers the paths of the SkyDrive REST API ("me", "me/skydrive",
// "<id>", "<id>/files", "<id>/content", "<id>/shared_read_link") from the files really there;
// an id is "folder.<inode>" or "file.<inode>", and errors come back as {"error": {...}}.
package com.c.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Answers Live Connect REST paths from files in a local account folder instead of over the
 * network. Ids are built from file inodes, so they work only on a file system that reports
 * unix:ino, and finding an id walks the whole account tree.
 */
public class aq {
    private final bb mSession;

    public aq(bb session) {
        mSession = session;
    }

    static File serviceRoot() {
        File root = new File(System.getProperty("cloud.root", new File(System.getProperty("java.io.tmpdir"), "cloud").getPath()), "skydrive");
        root.mkdirs();
        return root;
    }

    private File account() throws bi {
        if (mSession == null)
            throw new bi("Not signed in");
        File account = new File(serviceRoot(), mSession.account);
        if (!account.isDirectory())
            throw new bi("No such account: " + mSession.account);
        return account;
    }

    private static long inode(File file) throws IOException {
        return ((Number) Files.getAttribute(file.toPath(), "unix:ino")).longValue();
    }

    private String id(File file) throws IOException {
        return (file.isDirectory() ? "folder." : "file.") + inode(file);
    }

    /** The file of an id, or of "me/skydrive" (the account folder); null when there is none. */
    private File find(String id) throws bi, IOException {
        File account = account();
        if ("me/skydrive".equals(id) || id(account).equals(id))
            return account;
        return find(account, id);
    }

    private File find(File dir, String id) throws IOException {
        File[] children = dir.listFiles();
        if (children == null)
            return null;
        for (File child : children) {
            if (id(child).equals(id))
                return child;
            if (child.isDirectory()) {
                File found = find(child, id);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static String type(File file) {
        if (file.isDirectory())
            return "folder";
        String name = file.getName().toLowerCase(Locale.US);
        if (name.matches(".*\\.(jpe?g|png|gif|bmp)"))
            return "photo";
        if (name.matches(".*\\.(mp3|wma|wav|m4a|ogg)"))
            return "audio";
        if (name.matches(".*\\.(mp4|avi|wmv|3gp|mkv)"))
            return "video";
        return "file";
    }

    private JSONObject item(File file) throws IOException, JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject json = new JSONObject();
        json.put("id", id(file));
        json.put("name", file.getName());
        json.put("type", type(file));
        json.put("size", file.isDirectory() ? 0 : file.length());
        json.put("updated_time", format.format(new Date(file.lastModified())));
        if (!file.isDirectory())
            json.put("source", file.toURI().toString());
        try {
            if (!file.equals(account()))
                json.put("parent_id", id(file.getParentFile()));
        } catch (bi ignore) {
        }
        return json;
    }

    private static bg error(String code, String message) {
        try {
            return new bg(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** get */
    public bg c(String path) throws bi {
        try {
            // Only id and name come back, both set to the account folder's name.
            if ("me".equals(path))
                return new bg(new JSONObject().put("id", mSession.account).put("name", mSession.account));
            int slash = path.startsWith("me/") ? -1 : path.indexOf('/');
            String id = slash < 0 ? path : path.substring(0, slash);
            String part = slash < 0 ? "" : path.substring(slash + 1);
            File file = find(id);
            if (file == null)
                return error("resource_not_found", "Not found: " + id);
            if (part.equals("files")) {
                JSONArray data = new JSONArray();
                File[] children = file.listFiles();
                if (children != null) {
                    Arrays.sort(children);
                    for (File child : children)
                        data.put(item(child));
                }
                return new bg(new JSONObject().put("data", data));
            } else if (part.equals("shared_read_link")) {
                return new bg(new JSONObject().put("link", file.toURI().toString()));
            }
            return new bg(item(file));
        } catch (IOException | JSONException e) {
            throw new bi(e.getMessage());
        }
    }

    /** getAsync: answers before it returns */
    public void a(String path, bj listener) {
        // The listener is called on the calling thread before this returns, whereas the SDK
        // returns at once and answers later.
        try {
            listener.onComplete(c(path));
        } catch (bi e) {
            listener.onError(e, null);
        }
    }

    /** post to a folder: creates the folder named in the body */
    public bg a(String path, JSONObject body) throws bi {
        try {
            File parent = find(path);
            if (parent == null || !parent.isDirectory())
                return error("resource_not_found", "Not found: " + path);
            String name = body.getString("name");
            File dir = new File(parent, name);
            if (name.contains("/") || !dir.mkdir())
                return error("resource_already_exists", "Cannot create: " + name);
            return new bg(item(dir));
        } catch (IOException | JSONException e) {
            throw new bi(e.getMessage());
        }
    }

    /** put: renames to the name in the body */
    public bg b(String path, JSONObject body) throws bi {
        try {
            File file = find(path);
            if (file == null)
                return error("resource_not_found", "Not found: " + path);
            String name = body.getString("name");
            File target = new File(file.getParentFile(), name);
            if (name.contains("/") || target.exists() || !file.renameTo(target))
                return error("resource_already_exists", "Cannot rename to " + name);
            return new bg(item(target));
        } catch (IOException | JSONException e) {
            throw new bi(e.getMessage());
        }
    }

    /** move into a folder */
    public bg b(String from, String to) throws bi {
        return transfer(from, to, true);
    }

    /** copy into a folder */
    public bg a(String from, String to) throws bi {
        return transfer(from, to, false);
    }

    private bg transfer(String from, String to, boolean move) throws bi {
        try {
            File file = find(from);
            File folder = find(to);
            if (file == null || folder == null || !folder.isDirectory())
                return error("resource_not_found", "Not found");
            File target = new File(folder, file.getName());
            if (target.exists())
                return error("resource_already_exists", "Already exists: " + file.getName());
            if (move)
                Files.move(file.toPath(), target.toPath());
            else
                copyTree(file, target);
            return new bg(item(target));
        } catch (IOException | JSONException e) {
            throw new bi(e.getMessage());
        }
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

    /** delete */
    public bg a(String path) throws bi {
        try {
            File file = find(path);
            if (file == null || file.equals(account()))
                return error("resource_not_found", "Not found: " + path);
            deleteTree(file);
            return new bg(new JSONObject());
        } catch (IOException e) {
            throw new bi(e.getMessage());
        }
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        Files.delete(file.toPath());
    }

    /** upload size bytes into a folder under the given name */
    public bg a(String folderId, String name, InputStream in, long size, boolean overwrite, ax listener) throws bi {
        // size and the progress listener are ignored: no progress is reported and the stream is
        // read to its end.
        try {
            File folder = find(folderId);
            if (folder == null || !folder.isDirectory())
                return error("resource_not_found", "Not found: " + folderId);
            File file = new File(folder, name);
            if (file.exists() && !overwrite)
                return error("resource_already_exists", "Already exists: " + name);
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            } finally {
                in.close();
            }
            return new bg(item(file));
        } catch (IOException | JSONException e) {
            throw new bi(e.getMessage());
        }
    }

    /** download "<id>/content" */
    public n b(String path) throws bi {
        String id = path.endsWith("/content") ? path.substring(0, path.length() - "/content".length()) : path;
        try {
            File file = find(id);
            if (file == null || file.isDirectory())
                throw new bi("Not found: " + id);
            return new n(new FileInputStream(file));
        } catch (IOException e) {
            throw new bi(e.getMessage());
        }
    }
}
