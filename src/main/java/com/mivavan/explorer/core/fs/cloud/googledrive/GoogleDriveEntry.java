/*
 * Represents a Google Drive root, folder or file as an explorer entry. The static factories build
 * entries from Drive JSON objects, and each child copies its parent's GoogleDriveAPI. Remote work
 * such as deleting, renaming, creating folders, listing, downloading, fetching a web URL and
 * reading metadata is passed to that shared API object. Each entry is identified by the account
 * username and its Drive id. A separate display path is built from the chain of titles, so a child
 * must be created from a parent whose display path is already set. Thumbnails are cached per
 * username and id, and the properties combine local fields with a remote info request.
 */
package com.mivavan.explorer.core.fs.cloud.googledrive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.cache.RemoteCacheManager;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.CloudEntry;
import com.mivavan.explorer.core.util.CacheUtils;
import com.mivavan.explorer.core.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorer.core.util.PathHelper;
import com.mivavan.explorer.core.util.PropertiesProvider;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class GoogleDriveEntry extends CloudEntry {
    /**
     * Shared by every entry of one account: createRoot receives it, and createFolder and
     * createFile copy it from the parent.
     */
    GoogleDriveAPI mAPI;

    /**
     * Readable path made of titles, unlike mPath, which uses Drive ids; for example, a parent
     * display path of scheme+user and the title "Docs" give scheme+user/Docs.
     */
    String mDisplayPath;
    /**
     * Set only by createFile, so folders and the root keep null here and getMIMEStr returns null
     * for them.
     */
    String mMimeType;
    String mId;
    /**
     * Thumbnail URL from "thumbnailLink"; it stays null when that key is absent, which makes
     * isThumbable false.
     */
    String mThumb;

    private GoogleDriveEntry() {
    }

    /**
     * The root uses the literal Drive id "root" and a modified time of 0 and has no mParent. The
     * path uses API.mUsername, while the shown name comes from the username argument.
     */
    static GoogleDriveEntry createRoot(GoogleDriveAPI API, String username) {
        GoogleDriveEntry entry = new GoogleDriveEntry();

        entry.mId = "root";
        entry.mPath = ProtocolType.GOOGLEDATA.getScheme() + API.mUsername + "/" + entry.mId;
        entry.mName = username;
        entry.mModifiedTimeL = 0;
        entry.mAPI = API;

        entry.mBasicType = FILETYPE.DIRECTORY;
        entry.mFileType = FILETYPE.DIRECTORY;

        entry.mDisplayPath = ProtocolType.GOOGLEDATA.getScheme() + API.mUsername;
        return entry;
    }

    /**
     * Throws JSONException when "id", "title" or "modifiedDate" is missing, and ParseException
     * when the date does not fit GoogleDriveConfig.FORMAT.
     */
    static GoogleDriveEntry createFolder(JSONObject json, GoogleDriveEntry parent) throws ParseException, JSONException {
        GoogleDriveEntry entry = new GoogleDriveEntry();

        entry.mId = json.getString("id");
        entry.mAPI = parent.mAPI;
        entry.mPath = ProtocolType.GOOGLEDATA.getScheme() + entry.mAPI.mUsername + "/" + entry.mId;
        entry.mName = json.getString("title");
        entry.mDisplayPath = parent.mDisplayPath + "/" + entry.mName;

        entry.mModifiedTimeL = GoogleDriveConfig.FORMAT.parse(json.getString("modifiedDate")).getTime();

        entry.mBasicType = FILETYPE.DIRECTORY;
        entry.mFileType = FILETYPE.DIRECTORY;

        entry.mParent = parent.getPath();
        return entry;
    }

    /**
     * Same as createFolder, but "mimeType" is also required, and "fileSize" and "thumbnailLink"
     * are read only when present.
     */
    static GoogleDriveEntry createFile(JSONObject json, GoogleDriveEntry parent) throws ParseException, JSONException {
        GoogleDriveEntry entry = new GoogleDriveEntry();

        entry.mId = json.getString("id");
        entry.mAPI = parent.mAPI;
        entry.mPath = ProtocolType.GOOGLEDATA.getScheme() + entry.mAPI.mUsername + "/" + entry.mId;
        entry.mName = json.getString("title");
        entry.mDisplayPath = parent.mDisplayPath + "/" + entry.mName;

        entry.mModifiedTimeL = GoogleDriveConfig.FORMAT.parse(json.getString("modifiedDate")).getTime();
        entry.mMimeType = json.getString("mimeType");
        if (json.has("fileSize"))
            entry.mSize = json.getLong("fileSize");

        if (json.has("thumbnailLink"))
            entry.mThumb = json.getString("thumbnailLink");

        entry.mBasicType = FILETYPE.FILE;
        // Called only after the name and MIME type are filled in, so the classification sees a
        // populated entry.
        entry.mFileType = FILETYPE.getType(entry);
        entry.mPermission = "-rw";

        entry.mParent = parent.getPath();
        return entry;
    }

    @Override
    public void delete() throws IOException {
        mAPI.delete(this);
    }

    @Override
    public void renameTo(String dest) throws IOException {
        mAPI.rename(this, dest);
    }

    @Override
    public ExplorerEntry createNewDirectory(Context context, String name) throws IOException {
        return mAPI.createDirectory(this, name);
    }

    /**
     * Fetches the viewer URL on a background task and then fires ACTION_VIEW with it. An exception
     * from getWebviewUrl goes to fail(e), and the callback's onFail does nothing.
     */
    @Override
    public void excute(final Context context) {
        new SimpleTask<GoogleDriveEntry, String>(context) {
            @Override
            protected String doInBackground(GoogleDriveEntry... params) {
                String url = null;
                try {
                    url = mAPI.getWebviewUrl(GoogleDriveEntry.this);
                } catch (Exception e) {
                    fail(e);
                }

                return url;
            }
        }.setCallback(new SimpleTaskCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                context.startActivity(intent);
            }

            @Override
            public void onFail(Throwable err) {
            }
        }).executeOnExecutor();
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        return mAPI.getChilds(this);
    }

    /**
     * Looks up the cache under (username, id, "0"). On a miss it downloads from mThumb, saves the
     * bytes through CacheUtils and records the file path, so the next call reads the local copy.
     * When no RemoteCacheManager is returned, data stays null and the method returns null.
     */
    @Override
    public Bitmap getThumb(Context context) throws IOException {
        RemoteCacheManager cacheManager = RemoteCacheManager.getInstance(context);
        byte[] data = null;
        if (cacheManager != null) {
            File file = cacheManager.getCache(mAPI.mUsername, mId, "0");
            if (file != null)
                data = CacheUtils.toByteArray(new FileInputStream(file));
            else {
                data = CacheUtils.toByteArray(new URL(mThumb).openStream());
                file = CacheUtils.saveData(context, data);
                cacheManager.saveCache(mAPI.mUsername, mId, "0", file.getPath());
            }
        }

        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    @Override
    public boolean isThumbable() {
        // Only images that have a thumbnail link qualify; other types and empty links return
        // false.
        return mFileType == FILETYPE.IMAGE && !TextUtils.isEmpty(mThumb);
    }

    @Override
    public PropertiesProvider getPropertiesProvider(final Context context) {
        return new PropertiesProvider(this) {

            // optString gives "" for missing keys, so absent metadata fields are skipped instead
            // of being shown empty.
            private void addIfExisted(String name, String value) {
                if (!TextUtils.isEmpty(value))
                    mProperties.add(new StringNameValuePair(name, value));
            }

            // Local fields are added first, then remote info. If the info call or any required key
            // such as ownerNames, imageMediaMetadata, width or height fails, the exception is
            // printed and no further rows are added. Rows already added are kept.
            @Override
            public void loadProperties() {
                mProperties.add(new StringNameValuePair(context.getString(R.string.file_name), mName));
                if (isFile()) {
                    mProperties.add(new StringNameValuePair(context.getString(R.string.extension), getExtension().toUpperCase(Locale.US)));
                    mProperties.add(new StringNameValuePair(context.getString(R.string.size), Formatter.formatFileSize(context, getSize())));
                    mProperties.add(new StringNameValuePair("Mimetype", getMIMEStr()));
                }

                try {
                    // Uses mDisplayPath rather than mPath, so the location shows folder titles
                    // instead of Drive ids.
                    mProperties.add(new StringNameValuePair(context.getString(R.string.location), PathHelper.getParentPath(mDisplayPath)));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                mProperties.add(new StringNameValuePair(context.getString(R.string.last_modified_time), getLastModifiedTime()));

                try {
                    JSONObject info = mAPI.getInfo(GoogleDriveEntry.this);
                    mProperties.add(new StringNameValuePair(context.getString(R.string.owner), info.getJSONArray("ownerNames").getString(0)));

                    if (getType() == FILETYPE.IMAGE) {
                        JSONObject imageInfo = info.getJSONObject("imageMediaMetadata");
                        mProperties.add(new StringNameValuePair(context.getString(R.string.image_size), imageInfo.getInt("width") + " x " + imageInfo.getInt("height")));
                        addIfExisted("Date", imageInfo.optString("date"));
                        addIfExisted("Camera", imageInfo.optString("cameraModel"));
                        addIfExisted("Manufacturer", imageInfo.optString("cameraMake"));
                        addIfExisted("Lens", imageInfo.optString("lens"));
                        addIfExisted("Aperture", imageInfo.optString("aperture"));
                        addIfExisted("Exposure", imageInfo.optString("exposureTime"));
                        addIfExisted("Focal length", imageInfo.optString("focalLength"));
                        addIfExisted("ISO", imageInfo.optString("isoSpeed"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    @Override
    public String getDisplayPath() {
        return mDisplayPath;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mAPI.getDownloadStream(this);
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return null;
    }

    /**
     * Rebuilt from mAPI.mUsername and mId each time, in the same format the factories store in
     * mPath.
     */
    @Override
    public String getPath() {
        return ProtocolType.GOOGLEDATA.getScheme() + mAPI.mUsername + "/" + mId;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.GOOGLEDATA;
    }

    @Override
    public String getSecondaryInfo(Context context) {
        // A file reporting size 0 shows no secondary text; folders and non-empty files use the
        // superclass text.
        return isFile() && mSize == 0 ? "" : super.getSecondaryInfo(context);
    }

    @Override
    public String getMIMEStr() {
        return mMimeType;
    }
}
