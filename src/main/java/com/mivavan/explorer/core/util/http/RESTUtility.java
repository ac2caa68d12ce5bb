/*
 * Static helpers that build query URLs, create GET, POST, PUT and DELETE requests, optionally sign
 * them with a RequestSignaturer, and send them through the shared client from MyHTTP. execute
 * returns the raw response without checking its status. Callers inspect the response themselves,
 * can call throwException to turn it into an IOException, and can call decompressGZIP to read a
 * gzip body as UTF-8 text. Failures reach callers as the original exception, thrown unchecked even
 * when it is an IOException.
 */
package com.mivavan.explorer.core.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;

public class RESTUtility {

    public static String buildURL(String url, String[] paramsArray) {
        String urlString = url;
        if (paramsArray != null && paramsArray.length > 0) {
            urlString += "?" + urlencode(paramsArray);
        }

        return urlString.replace("+", "%20").replace("*", "%2A");
    }

    /**
     * Expects a gzip body, reads it byte by byte into memory and decodes it as UTF-8. The entity
     * stream is closed in finally even if decompression throws.
     */
    public static String decompressGZIP(HttpResponse response) throws IOException {
        InputStream is = response.getEntity().getContent();
        try {
            GZIPInputStream gzin = new GZIPInputStream(is);
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int val = 0;
            while (val != -1) {
                val = gzin.read();
                if (val != -1) {
                    out.write(val);
                }
            }
            gzin.close();
            out.close();

            return new String(out.toByteArray(), "UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * A timeout of -1 keeps the client's own read timeout.
     */
    public static HttpResponse delete(String url, RequestSignaturer signaturer) {
        HttpDelete httpDelete = new HttpDelete(url);

        if (signaturer != null) {
            signaturer.sign(httpDelete);
        }

        return execute(httpDelete, -1);
    }

    /**
     * A negative timeout keeps the client's 30 second read timeout; otherwise the timeout is set
     * on this request's params only. The loop makes up to 5 attempts while execute returns null.
     * An exception from execute leaves the loop at once and is rethrown unchanged through
     * sneakyThrow, so callers can receive an IOException without it being declared.
     */
    public static HttpResponse execute(HttpUriRequest request, int timeout) {
        try {
            HttpResponse resp = null;
            HttpClient httpClient = MyHTTP.getHttpClient();
            int retry = 0;
            if (timeout >= 0) {
                HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
            }
            while (resp == null && retry++ < 5) {

                resp = httpClient.execute(request);

            }
            if (resp == null) {
                throw new IOException(
                        "Apache HTTPClient encountered an error. No response, try again.");
            }
            return resp;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static HttpResponse get(String url, RequestSignaturer signaturer) {
        HttpGet request = new HttpGet(url);
        if (signaturer != null) {
            signaturer.sign(request);
        }
        return execute(request, -1);
    }

    public static HttpResponse post(String url, String data, RequestSignaturer signaturer) throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost(url);
        // The body is sent as UTF-8 bytes with no content type set here;
        // SimpleAuthenedJsonSignaturer adds one.
        ByteArrayEntity strEnt = new ByteArrayEntity(data.getBytes("UTF-8"));

        httpPost.setEntity(strEnt);

        if (signaturer != null) {
            signaturer.sign(httpPost);
        }

        return execute(httpPost, -1);
    }

    public static HttpResponse put(String url, String data, RequestSignaturer signaturer) throws UnsupportedEncodingException {
        HttpPut httpPut = new HttpPut(url);
        ByteArrayEntity strEnt = new ByteArrayEntity(data.getBytes("UTF-8"));
        httpPut.setEntity(strEnt);

        if (signaturer != null) {
            signaturer.sign(httpPut);
        }
        return execute(httpPut, -1);
    }

    /**
     * Always throws, with a message such as "404: Not Found" built from the status line.
     */
    public static void throwException(HttpResponse resp) throws IOException {
        final StatusLine status=resp.getStatusLine();
        throw new IOException(String.valueOf(status.getStatusCode())+": "+status.getReasonPhrase());
    }

    /**
     * Takes keys and values in alternating order, and an odd length throws
     * IllegalArgumentException. Pairs with a null value are dropped, and '&' goes only between
     * kept pairs. For example, {"a","1","b",null,"c","x y"} gives a=1&c=x+y.
     */
    private static String urlencode(String[] paramsArray) {
        if ((paramsArray.length % 2) != 0) {
            throw new IllegalArgumentException("Params must have an even number of elements.");
        }
        String paramsStr = "";
        boolean first = true;
        try {
            for (int i = 0; i < paramsArray.length; i += 2) {
                if (paramsArray[i + 1] == null) {
                    continue;
                }

                if (first) {
                    first = false;
                } else {
                    paramsStr += "&";
                }
                paramsStr += URLEncoder.encode(paramsArray[i], "UTF-8") + "=" + URLEncoder.encode(paramsArray[i + 1], "UTF-8");
            }
            paramsStr.replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            paramsStr = null;
        }

        return paramsStr;
    }

    // Rethrows any throwable unchanged without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
