/*
 * Each call first gets a token through signaturer, which blocks on the account manager, then sends
 * its request and passes the answer through json, which throws for any non-2xx status. Listing and
 * folder creation turn Drive's JSON items into GoogleDriveEntry folders or files, told apart by
 * the folder MIME type. Downloads resolve a content or export URL from the item's metadata first,
 * and uploads take two requests.
 */
package com.mivavan.explorer.core.fs.cloud.googledrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.q;
import com.mivavan.explorer.core.util.http.RESTUtility;
import com.mivavan.explorer.core.util.http.RequestSignaturer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Drive (v2 REST) calls of one Google account, signed with the OAuth token the device's account
 * manager holds for it. The system property drive.api.url points the calls at another server.
 */
class GoogleDriveAPI {
    private static final String API = System.getProperty("drive.api.url", "https://www.googleapis.com/drive/v2");
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/drive";

    private final Context mContext;
    final String mUsername;

    GoogleDriveAPI(Context context, String username) {
        mContext = context;
        mUsername = username;
    }

    private RequestSignaturer signaturer(boolean json) throws IOException {
        String token;
        try {
            // blockingGetAuthToken must not run on the main thread. With notifyAuthFailure true, a
            // token that needs the user's consent raises a system notification and null comes
            // back.
            token = AccountManager.get(mContext).blockingGetAuthToken(new Account(mUsername, "com.google"), SCOPE, true);
        } catch (Exception e) {
            // Cancellation, authenticator and I/O failures all surface as IOException.
            throw new IOException(e.getMessage());
        }
        if (token == null)
            throw new IOException("Not signed in: " + mUsername);
        // Requests carrying a JSON body (POST and PUT here) take the JSON signaturer; the rest
        // take the plain one.
        return json ? new RequestSignaturer.SimpleAuthenedJsonSignaturer(token) : new RequestSignaturer.SimpleAuthenedSignaturer(token);
    }

    /**
     * The body of a 2xx answer as JSON; any other answer is thrown.
     */
    private static JSONObject json(HttpResponse response) throws IOException {
        int code = response.getStatusLine().getStatusCode();
        // A 404, for example, has its body drained before RESTUtility.throwException raises it.
        if (code < 200 || code >= 300) {
            EntityUtils.consumeQuietly(response.getEntity());
            RESTUtility.throwException(response);
        }
        // An answer with no entity or an empty body, such as a delete's, gives an empty object.
        if (response.getEntity() == null)
            return new JSONObject();
        boolean gzip = response.getFirstHeader("Content-Encoding") != null
                && "gzip".equals(response.getFirstHeader("Content-Encoding").getValue());
        String body = gzip ? RESTUtility.decompressGZIP(response) : EntityUtils.toString(response.getEntity(), "UTF-8");
        try {
            return body.length() == 0 ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    ArrayList getChilds(GoogleDriveEntry parent) throws IOException {
        // For parent id "abc" the query is 'abc' in parents and trashed=false, so trashed items
        // are left out.
        String url = RESTUtility.buildURL(API + "/files", new String[]{"q", "'" + parent.mId + "' in parents and trashed=false"});
        JSONObject list = json(RESTUtility.get(url, signaturer(false)));
        ArrayList childs = new ArrayList();
        try {
            JSONArray items = list.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                childs.add(FOLDER.equals(item.optString("mimeType"))
                        ? GoogleDriveEntry.createFolder(item, parent) : GoogleDriveEntry.createFile(item, parent));
            }
        } catch (Exception e) {
            // A malformed item fails the whole listing as IOException.
            throw new IOException(e.getMessage());
        }
        return childs;
    }

    GoogleDriveEntry createDirectory(GoogleDriveEntry parent, String name) throws IOException {
        try {
            JSONObject body = new JSONObject().put("title", name).put("mimeType", FOLDER)
                    .put("parents", new JSONArray().put(new JSONObject().put("id", parent.mId)));
            return GoogleDriveEntry.createFolder(json(RESTUtility.post(API + "/files", body.toString(), signaturer(true))), parent);
        } catch (IOException e) {
            // IOExceptions pass through unchanged; only JSON and other errors get wrapped.
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    void delete(GoogleDriveEntry entry) throws IOException {
        json(RESTUtility.delete(API + "/files/" + entry.mId, signaturer(false)));
    }

    void rename(GoogleDriveEntry entry, String name) throws IOException {
        try {
            json(RESTUtility.put(API + "/files/" + entry.mId, new JSONObject().put("title", name).toString(), signaturer(true)));
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    JSONObject getInfo(GoogleDriveEntry entry) throws IOException {
        return json(RESTUtility.get(API + "/files/" + entry.mId, signaturer(false)));
    }

    /**
     * A file's content, or a Drive document's export in the format of its extension.
     */
    InputStream getDownloadStream(GoogleDriveEntry entry) throws IOException {
        // Plain files carry downloadUrl; Drive's own documents carry only exportLinks.
        JSONObject info = getInfo(entry);
        String url = info.optString("downloadUrl", null);
        JSONObject exports = info.optJSONObject("exportLinks");
        if (url == null && exports != null) {
            String extension = GoogleDriveConfig.EXPORTS_EXT_MIMEMAP.get(entry.mMimeType);
            // The first export link is taken, then replaced by any key containing the mapped
            // extension. For a document ("docx") the .docx export wins. A type with no mapping,
            // such as a form, keeps the first key's link.
            for (Iterator<String> keys = exports.keys(); keys.hasNext(); ) {
                String mime = keys.next();
                if (url == null || (extension != null && mime.contains(extension)))
                    url = exports.optString(mime);
            }
        }
        if (url == null)
            throw new IOException("No content: " + entry.getName());
        HttpResponse response = RESTUtility.get(url, signaturer(false));
        // Unlike json, only 200 counts as success here.
        if (response.getStatusLine().getStatusCode() != 200) {
            EntityUtils.consumeQuietly(response.getEntity());
            RESTUtility.throwException(response);
        }
        // The caller owns the returned stream and must close it.
        return response.getEntity().getContent();
    }

    String getWebviewUrl(GoogleDriveEntry entry) throws IOException {
        // An empty string is returned when the item has no alternateLink.
        return getInfo(entry).optString("alternateLink");
    }

    /**
     * Sends the content first, then names the new file and puts it in the folder.
     */
    void upload(File file, GoogleDriveEntry folder, ProgressListener listener) throws IOException {
        // uploadType=media sends the raw bytes with no metadata, so Drive creates the file unnamed
        // and outside the folder.
        HttpPost post = new HttpPost(RESTUtility.buildURL(API.replace("/drive/", "/upload/drive/") + "/files", new String[]{"uploadType", "media"}));
        post.setEntity(new q(new FileEntity(file, "application/octet-stream"), listener));
        signaturer(false).sign(post);
        JSONObject created = json(RESTUtility.execute(post, -1));
        try {
            JSONObject body = new JSONObject().put("title", file.getName())
                    .put("parents", new JSONArray().put(new JSONObject().put("id", folder.mId)));
            // The second request names the new file and sets its folder by the id the first
            // returned; if it throws, the content is already stored.
            json(RESTUtility.put(API + "/files/" + created.getString("id"), body.toString(), signaturer(true)));
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }
}
