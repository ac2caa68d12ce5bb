/*
 * A Google Data item in the remote file explorer that carries its own remote path and a thumbnail
 * flag, and can be passed between components as a Parcelable. Almost every operation (listing,
 * parent lookup, URL, thumbnail, delete, rename, create) is sent to the GoogleDataService held by
 * the EntryServiceWrapper for this protocol, with mError passed in for the service to fill. Each
 * of these calls turns a disconnected service or a RemoteException into error code
 * Integer.MAX_VALUE, then throws RemoteServiceException whenever the error code is non-zero.
 * Opening an entry either views its remote path directly or resolves a URL first.
 */
package com.mivavan.remote.cloud.googledata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.PathHelper;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.R;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.cloud.CloudEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleDataEntry extends CloudEntry {
    /**
     * GoogleData - standard data information
     */
    public static final ArrayList<String> GDOCSTYPE = new ArrayList<String>(
            Arrays.asList("http://schemas.google.com/docs/2007#document",
                    "http://schemas.google.com/docs/2007#drawing",
                    "http://schemas.google.com/docs/2007#pdf",
                    "http://schemas.google.com/docs/2007#presentation",
                    "http://schemas.google.com/docs/2007#spreadsheet"));

    public static final ArrayList<String> GDOCSEXTENSION = new ArrayList<String>(
            Arrays.asList("gdoc", "gdraw", "gpdf", "gslides", "gsheet"));

    public static final ArrayList<String> STANDARDEXTENSION = new ArrayList<String>(
            Arrays.asList(".doc", ".jpg", "", ".pptx", ".xls"));

    public static final ArrayList<String> GDOCSEXPORTFORMAT = new ArrayList<String>(
            Arrays.asList("&exportFormat=doc", "&exportFormat=jpeg", "",
                    "&exportFormat=ppt&format=ppt", "&exportFormat=xls"));

    public static final Parcelable.Creator<GoogleDataEntry> CREATOR = new Parcelable.Creator<GoogleDataEntry>() {

        @Override
        public GoogleDataEntry createFromParcel(Parcel source) {
            return new GoogleDataEntry(source);
        }

        @Override
        public GoogleDataEntry[] newArray(int size) {
            return new GoogleDataEntry[size];
        }
    };

    /**
     * Written to the parcel as 1 or 0 and returned by thumbCreatable().
     */
    protected boolean mThumbable = false;
    protected String mGoogleDataPath;
    /**
     * Not written to the parcel. Both constructors look it up again from the protocol type, so an
     * unparcelled entry reaches the same service lookup as a new one.
     */
    protected EntryServiceWrapper mEsWrapper;

    public GoogleDataEntry() {
        mProtocolType = ProtocolType.GOOGLEDATA;
        mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
    }

    /**
     * The read order must match writeToParcel: superclass data first, then the thumbnail flag as
     * an int, then the path.
     */
    protected GoogleDataEntry(Parcel in) {
        super(in);
        mThumbable = in.readInt() == 1;
        mGoogleDataPath = in.readString();
        // Uses mProtocolType as it stands after the superclass has read its part of the parcel.
        mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
    }

    public GoogleDataEntry(String path) throws IOException {
        this();
    }

    @Override
    public void excute(Context context) throws IOException {
        // The extension is looked up by exact match in GDOCSEXTENSION. For example, "gsheet" gives
        // index 4, and the remote path is then opened in a viewer activity. Any extension not in
        // the list gives -1 and falls back to the superclass behaviour.
        int index = GDOCSEXTENSION.indexOf(getExtension());
        if (index < 0) {
            super.excute(context);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mGoogleDataPath));
        // The flag is needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public String getDisplayPath() {
        // The display form is built from the protocol scheme followed by the remote path.
        return PathHelper.getDisplayPath(ProtocolType.GOOGLEDATA.getScheme() + mGoogleDataPath);
    }

    @Override
    public String getUrl() throws IOException {
        try {
            // This pattern repeats in each remote call below. The service reports problems through
            // mError, and a disconnected wrapper or a binder failure is recorded as
            // Integer.MAX_VALUE with a message.
            if (mEsWrapper.isConnected()) {
                return ((GoogleDataService) mEsWrapper.getEntryService())
                        .getUrl(this, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }
        // A non-zero code always ends in RemoteServiceException. Null is returned only when the
        // code is zero and no URL was obtained.
        if (mError.code != 0) {
            throw new RemoteServiceException(mError);
        }

        return null;
    }

    @Override
    public ExplorerEntry getParent() throws IOException {

        try {
            if (mEsWrapper.isConnected()) {
                return ((GoogleDataService) mEsWrapper.getEntryService())
                        .getParent(this, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0) {
            throw new RemoteServiceException(mError);
        }

        return null;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {

        try {
            if (mEsWrapper.isConnected()) {
                List<GoogleDataEntry> childs = ((GoogleDataService) mEsWrapper
                        .getEntryService()).getChilds(this, mError);
                // A null list with a zero error code falls through and returns null rather than an
                // empty list.
                if (childs != null) {
                    // The service's GoogleDataEntry list is copied into a new ArrayList typed as
                    // ExplorerEntry, as the override's signature requires.
                    return new ArrayList<ExplorerEntry>(childs);
                }
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0) {
            throw new RemoteServiceException(mError);
        }

        return null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return null;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    @Override
    public void delete() throws IOException {

        try {
            if (mEsWrapper.isConnected()) {
                ((GoogleDataService) mEsWrapper.getEntryService()).delete(this,
                        mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0) {
            throw new RemoteServiceException(mError);
        }
    }

    @Override
    public void renameTo(String newName) throws IOException {

        try {
            if (mEsWrapper.isConnected()) {
                ((GoogleDataService) mEsWrapper.getEntryService()).renameTo(
                        this, newName, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0) {
            throw new RemoteServiceException(mError);
        }
    }

    @Override
    public void createNewFile(String newFileName) throws IOException {

        try {
            if (mEsWrapper.isConnected()) {
                ((GoogleDataService) mEsWrapper.getEntryService())
                        .createNewFile(this, newFileName, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0) {
            throw new RemoteServiceException(mError);
        }
    }

    @Override
    public void createNewDirectory(String newFileName) throws IOException {

        try {
            if (mEsWrapper.isConnected()) {
                ((GoogleDataService) mEsWrapper.getEntryService())
                        .createNewDirectory(this, newFileName, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0) {
            throw new RemoteServiceException(mError);
        }
    }

    @Override
    public byte[] getThumbData() throws IOException {

        try {
            if (mEsWrapper.isConnected()) {
                return ((GoogleDataService) mEsWrapper.getEntryService())
                        .getThumbData(this, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0) {
            throw new RemoteServiceException(mError);
        }

        return null;
    }

    @Override
    public boolean thumbCreatable() {
        // Reflects only the flag carried by this entry. The remote service is not asked.
        return mThumbable;
    }

    public String getGoogleDataPath() {
        return mGoogleDataPath;
    }

    @Override
    public boolean isPhysicallyExist() {
        // Entries exist only remotely, so callers never treat them as local files.
        return false;
    }

    @Override
    public void excute(Context context, String mimeType) throws IOException {
        // getUrl() may throw RemoteServiceException. A null or empty URL starts nothing.
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The caller's MIME type is set together with the URL, so the system can choose a
            // matching viewer.
            intent.setDataAndType(Uri.parse(url), mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    public int getExtraMetaInfo() {
        return 0;
    }

    @Override
    public ActionSet getActions(Context context) {
        ActionSet actionSet = new ActionSet();
        // Directories get refresh, download, create, rename and properties. Files get download,
        // rename and properties, but only when they are not links, so a link gets an empty set.
        if (isDirectory()) {
            actionSet.add(R.string.refresh, R.drawable.ico_refresh, R.id.action_refresh);
            actionSet.add(R.string.download_directory, R.drawable.ico_download, R.id.action_download);
            actionSet.add(R.string.create_new, R.drawable.ico_create_new, R.id.action_create_directory);
            actionSet.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);
            actionSet.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
            int metaInfo = getExtraMetaInfo();
            // Bit 0 adds the playlist and play-music actions. With getExtraMetaInfo() returning 0
            // in this class, that happens only where a subclass overrides it.
            if ((metaInfo & 1) != 0) {
                actionSet.add(R.string.add_to_playlist, R.drawable.ico_play, R.id.action_add_to_playlist, 0);
                actionSet.add(R.string.play_music, R.drawable.ico_play, R.id.action_play_music, 0);
            }
        } else {
            if (!isLink()) {
                actionSet.add(R.string.download, R.drawable.ico_download, R.id.action_download);
                actionSet.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);
                actionSet.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
            }
        }

        return actionSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, so its reading constructor consumes its own fields before
        // the two fields added here.
        super.writeToParcel(dest, flags);
        dest.writeInt(mThumbable ? 1 : 0);
        dest.writeString(mGoogleDataPath);
    }
}
