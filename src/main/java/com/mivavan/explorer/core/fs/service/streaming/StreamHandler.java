/*
 * Serves a stored playable over HTTP GET, honoring an open-ended byte Range header, and keeps an
 * idle timer that triggers onShouldStop. preHandle counts each request in and posHandle counts it
 * out. When the count drops to zero, a stop callback is scheduled on the supplied Handler 12
 * minutes later, and any new request cancels it. The request's id query parameter selects the
 * playable through DbHelper, and the playable's stream and length supply the body and headers.
 */
package com.mivavan.explorer.core.fs.service.streaming;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.MiscUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URI;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public abstract class StreamHandler implements HttpHandler {

    protected Context context;
    /**
     * posHandle posts this and preHandle removes it; it runs the subclass's onShouldStop on the
     * Handler's thread.
     */
    private Runnable mStopRunnable = new Runnable() {

        @Override
        public void run() {
            onShouldStop();
        }
    };
    private Handler mHandler;

    public StreamHandler(Context context, Handler handler) {
        this.context = context;
        mHandler = handler;
    }

    protected abstract void onShouldStop();

    /**
     * Decodes form-style escapes: '+' becomes a space and %XX becomes the char with that hex code,
     * e.g. "a%20b+c" gives "a b c". Each %XX yields one char, so multi-byte UTF-8 sequences are
     * not combined. A bad or truncated escape throws inside the try, and the method then returns
     * null.
     */
    private String decodePercent(String str) {
        String decoded = null;
        try {
            StringBuilder sb = MiscUtils.getStringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                switch (c) {
                    case '+':
                        sb.append(' ');
                        break;
                    case '%':
                        sb.append((char) Integer.parseInt(str.substring(i + 1, i + 3), 16));
                        i += 2;
                        break;
                    default:
                        sb.append(c);
                }
            }
            decoded = sb.toString();
        } catch (Exception e) {
        }
        return decoded;
    }

    public Properties decodeParms(URI uri) {
        Properties p = new Properties();
        if (uri == null) {
            return p;
        }

        String query = uri.getQuery();
        if (TextUtils.isEmpty(query)) {
            return p;
        }

        // Pairs are split on '&'. A token without '=' is dropped, keys are trimmed but values are
        // not, and a repeated key keeps its last value because put replaces. For example,
        // "id=7&rand=3" gives id=7 and rand=3.
        StringTokenizer st = new StringTokenizer(query, "&");
        while (st.hasMoreTokens()) {
            String e = st.nextToken();
            int sep = e.indexOf('=');
            if (sep >= 0)
                p.put(decodePercent(e.substring(0, sep)).trim(),
                        decodePercent(e.substring(sep + 1)));
        }

        return p;
    }

    protected void preHandle(HttpExchange session) {
        ++mProcessingRequest;
        mHandler.removeCallbacks(mStopRunnable);
    }

    protected void posHandle(HttpExchange session) {
        --mProcessingRequest;
        Log.e("STREAMLOG", getClass().getSimpleName() + " HANDLE REQUEST END");
        Log.e("STREAMLOG", getClass().getSimpleName() + " REMAIN REQUEST: " + mProcessingRequest);
        if (mProcessingRequest <= 0) {
            // 1000*60*12 ms = 720000 ms, a 12-minute idle period before onShouldStop runs.
            mHandler.postDelayed(mStopRunnable, 1000 * 60 * 12);
        }
    }

    private int mProcessingRequest = 0;

    @Override
    public void handle(HttpExchange session) throws IOException {
        preHandle(session);
        try {
        String method = session.getRequestMethod();
        if (method.equalsIgnoreCase("GET")) {
            Headers headers = session.getResponseHeaders();
            // The header list prints as "[bytes=100-]", so the brackets are stripped below before
            // parsing.
            List<String> range = session.getRequestHeaders().get((Object) "range");
            String mark = null;
            long startFrom = 0;
            if (range != null && (mark = range.toString()) != null) {
                mark = mark.replace("[", "").replace("]", "");
                if (mark.startsWith("bytes=")) {
                    mark = mark.substring("bytes=".length());
                    int minus = mark.indexOf('-');
                    // minus > 0 requires a start offset, so a suffix form such as "bytes=-500"
                    // leaves startFrom at 0 and the full file is sent with 200.
                    if (minus > 0) {
                        try {
                            startFrom = Long.parseLong(mark.substring(0, minus));
                        } catch (final NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            Properties p = decodeParms(session.getRequestURI());
            // A missing id parameter makes parseLong throw; session.close and posHandle still run
            // in the outer finally.
            long id = Long.parseLong(p.getProperty("id"));
            Playable playable = DbHelper.getInstance(context).loadPlayable(id);
            String mimeType = playable.getMimetype();
            if (!TextUtils.isEmpty(mimeType)) {
                headers.set("Content-Type", mimeType);
            }
            byte[] buffer = new byte[8 * 1024];
            InputStream fis = playable.getStream(context);
            try {
            int read;
            boolean responsed = false;
            OutputStream out = session.getResponseBody();
            long fileLen = playable.getLength();
            // Worked case: "bytes=100-" on a 1000-byte file gives startFrom 100, endAt 999, newLen
            // 900, the header "bytes 100-999/1000" and status 206. A start at or past the length
            // gets 416 with no body.
            if (mark != null && startFrom > 0) {
                if (startFrom >= fileLen) {
                    headers.add("Content-Range", "bytes 0-0/" + fileLen);
                    session.sendResponseHeaders(416, -1);
                    responsed = true;
                } else {
                    // The end is always set to the last byte; any end offset given in the Range
                    // header is not used.
                    long endAt = -1;
                    if (endAt < 0) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    if (newLen < 0) {
                        newLen = 0;
                    }
                    long skipped = 0;
                    // skip may return less than asked, or 0. In that case a single read advances
                    // one byte, and end of stream stops the loop early.
                    while (skipped < startFrom) {
                        long n = fis.skip(startFrom - skipped);
                        if (n <= 0) {
                            if (fis.read() < 0) {
                                break;
                            }
                            n = 1;
                        }
                        skipped += n;
                    }
                    headers.add("Content-Length", String.valueOf(newLen));
                    headers.add("Content-Range", "bytes " + startFrom + '-' + endAt + '/' + fileLen);
                    session.sendResponseHeaders(206, newLen);
                }
            } else {
                //default status code
                session.sendResponseHeaders(200, fileLen);
            }
            if (!responsed) {
                BufferedInputStream bis = new BufferedInputStream(fis);
                try {

                    // Copies in 8 KB chunks. A SocketException, as when the player closes the
                    // connection mid-stream, ends the copy without rethrowing.
                    while ((read = bis.read(buffer)) > 0) {
                        try {
                            out.write(buffer, 0, read);
                        } catch (SocketException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fis.close();
                        bis.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            } finally {
                // fis is also closed here, which covers the 416 path where no copy ran.
                fis.close();
            }
        } else {
            session.sendResponseHeaders(405, -1);
        }
        } finally {
            // The exchange is closed before posHandle, so the count drops only after the response
            // is finished.
            session.close();
            posHandle(session);
        }
    }
}
