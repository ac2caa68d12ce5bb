// Stand-in for the Google Drive server (REST API v2), which can't be reached from here: a small
// HTTP server on this machine over a local folder. It answers the calls the app's GoogleDriveAPI
// makes (list a folder's children, get a file's metadata and content, create a folder, upload,
// rename or move, delete) from the files really there. A file's id is its path below the folder,
// URL-safe Base64; the folder itself is "root". Calls without an OAuth token are refused, except
// an image's thumbnail link, which (as Drive's own) needs none and gives the image scaled down.
package drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveServer {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private final File mRoot;
    private final HttpServer mServer;

    public DriveServer(File root) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The address to give the app as drive.api.url. */
    public String apiUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/drive/v2";
    }

    public void stop() {
        mServer.stop(0);
    }

    private String id(File f) {
        String rel = mRoot.toPath().relativize(f.toPath()).toString();
        return rel.isEmpty() ? "root" : Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes());
    }

    private File file(String id) {
        return "root".equals(id) ? mRoot : new File(mRoot, new String(Base64.getUrlDecoder().decode(id)));
    }

    private JSONObject item(File f, String base) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject item = new JSONObject().put("id", id(f)).put("title", f.getName())
                .put("modifiedDate", format.format(new Date(f.lastModified())))
                .put("parents", new JSONArray().put(new JSONObject().put("id", id(f.getParentFile()))));
        if (f.isDirectory()) {
            item.put("mimeType", FOLDER);
        } else {
            String mime = Files.probeContentType(f.toPath());
            item.put("mimeType", mime == null ? "application/octet-stream" : mime).put("fileSize", f.length())
                    .put("downloadUrl", base + "/content/" + id(f));
            if (mime != null && mime.startsWith("image/"))
                item.put("thumbnailLink", base + "/thumb/" + id(f));
        }
        return item;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().startsWith("/thumb/")) {
                java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(file(exchange.getRequestURI().getPath().substring(7)));
                double scale = Math.min(1, 220.0 / Math.max(image.getWidth(), image.getHeight()));
                java.awt.image.BufferedImage thumb = new java.awt.image.BufferedImage((int) Math.max(1, image.getWidth() * scale),
                        (int) Math.max(1, image.getHeight() * scale), java.awt.image.BufferedImage.TYPE_INT_RGB);
                thumb.createGraphics().drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(thumb, "png", png);
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty Bearer token is accepted here, whereas Drive rejects tokens that are
            // invalid or expired.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                reply(exchange, 401, new JSONObject().put("error", new JSONObject().put("code", 401).put("message", "Invalid Credentials")));
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Matcher one = Pattern.compile("/drive/v2/files/([^/]+)").matcher(path);
            if (path.startsWith("/content/")) {
                File f = file(path.substring("/content/".length()));
                byte[] data = Files.readAllBytes(f.toPath());
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
                exchange.close();
            } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
                // Only the "'id' in parents" term of q is used, and the whole folder comes back in
                // one response. Drive filters by the entire query and pages its results with
                // nextPageToken, so "trashed = false" and maxResults have no effect here.
                String q = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^.*?q=", "").replaceFirst("&.*$", ""), "UTF-8");
                Matcher parent = Pattern.compile("'([^']+)' in parents").matcher(q);
                JSONArray items = new JSONArray();
                // Without a parents term the list is empty here, while Drive would list every file
                // that matches.
                File[] children = parent.find() ? file(parent.group(1)).listFiles() : null;
                for (int i = 0; children != null && i < children.length; i++)
                    items.put(item(children[i], base));
                reply(exchange, 200, new JSONObject().put("items", items));
            } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
                JSONObject request = new JSONObject(new String(body, "UTF-8"));
                File dir = new File(file(request.getJSONArray("parents").getJSONObject(0).getString("id")), request.getString("title"));
                // A folder is made whatever mimeType the request gives, and an existing title
                // fails with 500. Drive creates the item with the given type and allows duplicate
                // titles in one folder.
                if (!dir.mkdir()) throw new IOException("Cannot create " + request.getString("title"));
                reply(exchange, 200, item(dir, base));
            } else if (path.equals("/upload/drive/v2/files") && method.equals("POST")) {
                // The title is "Untitled" plus a random suffix and always lands in the top folder,
                // ignoring the query. Drive titles a plain media upload just "Untitled".
                File f = File.createTempFile("Untitled", "", mRoot);
                Files.write(f.toPath(), body);
                reply(exchange, 200, item(f, base));
            } else if (one.matches() && method.equals("GET")) {
                File f = file(one.group(1));
                if (!f.exists()) {
                    reply(exchange, 404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "File not found")));
                    return;
                }
                reply(exchange, 200, item(f, base));
            } else if (one.matches() && method.equals("DELETE")) {
                File f = file(one.group(1));
                delete(f);
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else if (one.matches() && method.equals("PUT")) {
                JSONObject request = new JSONObject(new String(body, "UTF-8"));
                File f = file(one.group(1));
                File dir = request.has("parents") ? file(request.getJSONArray("parents").getJSONObject(0).getString("id")) : f.getParentFile();
                File to = new File(dir, request.optString("title", f.getName()));
                // Because ids come from paths, the item returned after a rename or move has a new
                // id. Drive keeps a file's id unchanged.
                if (!f.equals(to) && !f.renameTo(to)) throw new IOException("Cannot move " + f.getName());
                reply(exchange, 200, item(to, base));
            } else {
                reply(exchange, 404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "Not found")));
            }
        } catch (Exception e) {
            try {
                reply(exchange, 500, new JSONObject().put("error", new JSONObject().put("code", 500).put("message", String.valueOf(e.getMessage()))));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }

    private static void reply(HttpExchange exchange, int code, JSONObject json) throws IOException {
        byte[] data = json.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        exchange.close();
    }
}
