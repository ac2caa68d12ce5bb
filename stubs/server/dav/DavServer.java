// Stand-in for the Yandex.Disk WebDAV server, which can't be reached from here: a small WebDAV
// server on this machine over a local folder, for one user and password. It answers PROPFIND
// (depth 1, with Yandex's displayname / iscollection / getcontentlength / getlastmodified
// properties), GET, PUT, MKCOL, DELETE and MOVE from the files really there; requests without the
// user's Basic credentials get the 401 challenge.
package dav;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves a local folder over WebDAV on a free loopback port, whose address url() gives, until
 * stop(). Every request goes through handle: a missing or wrong Basic header gets 401 before
 * anything else, and request paths are URL-decoded under the root. PROPFIND reads no Depth header,
 * which the WebDAV standard expects a server to honour, and always lists the target plus its
 * direct children. Any thrown error becomes a bare 500, and MOVE answers only with whether
 * renameTo worked: 201 or 409.
 */
public class DavServer {
    private final File mRoot;
    private final String mAuth;
    private final HttpServer mServer;

    public DavServer(File root, String user, String password) throws IOException {
        mRoot = root;
        mAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private File file(String path) throws IOException {
        return new File(mRoot, URLDecoder.decode(path, "UTF-8"));
    }

    private String response(File f, String href) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return "<d:response><d:href>" + href + "</d:href><d:propstat><d:prop>"
                + "<d:displayname>" + f.getName() + "</d:displayname>"
                + "<d:iscollection>" + (f.isDirectory() ? "1" : "0") + "</d:iscollection>"
                + "<d:getcontentlength>" + (f.isDirectory() ? 0 : f.length()) + "</d:getcontentlength>"
                + "<d:getlastmodified>" + format.format(new Date(f.lastModified())) + "</d:getlastmodified>"
                + "</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!mAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"disk\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            File f = file(path);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (method.equals("PROPFIND")) {
                if (!f.exists()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus xmlns:d=\"DAV:\">");
                xml.append(response(f, path));
                File[] children = f.listFiles();
                for (int i = 0; children != null && i < children.length; i++) {
                    String base = path.endsWith("/") ? path : path + "/";
                    xml.append(response(children[i], base + new URI(null, null, children[i].getName(), null).getRawPath()
                            + (children[i].isDirectory() ? "/" : "")));
                }
                xml.append("</d:multistatus>");
                send(exchange, 207, xml.toString().getBytes("UTF-8"));
            } else if (method.equals("GET")) {
                send(exchange, 200, Files.readAllBytes(f.toPath()));
            } else if (method.equals("PUT")) {
                Files.write(f.toPath(), body);
                exchange.sendResponseHeaders(201, -1);
            } else if (method.equals("MKCOL")) {
                exchange.sendResponseHeaders(f.mkdir() ? 201 : 405, -1);
            } else if (method.equals("DELETE")) {
                delete(f);
                exchange.sendResponseHeaders(204, -1);
            } else if (method.equals("MOVE")) {
                String to = URI.create(exchange.getRequestHeaders().getFirst("Destination")).getRawPath();
                exchange.sendResponseHeaders(f.renameTo(file(to)) ? 201 : 409, -1);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length);
        exchange.getResponseBody().write(data);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }
}
