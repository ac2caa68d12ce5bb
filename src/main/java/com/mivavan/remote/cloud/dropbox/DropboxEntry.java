/*
 * Represents one Dropbox path and carries out its file operations by forwarding them to the
 * Dropbox remote service. Each operation follows the same shape. If the EntryServiceWrapper for
 * Dropbox reports a connection, its service is cast to DropboxEntryService and called with this
 * entry and the error holder mError. Otherwise, or if the binder call throws RemoteException,
 * mError gets code Integer.MAX_VALUE and a message. Afterwards any non-zero code is thrown as
 * RemoteServiceException. The entry is Parcelable so it can cross that service boundary; its
 * thumbnail flag and path are written after the superclass fields and read back in the same order.
 */
package com.mivavan.remote.cloud.dropbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.cloud.CloudEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxEntry extends CloudEntry
{
    /**
     * Reported by thumbCreatable; in this class it is changed only by reading it back from a
     * Parcel.
     */
    protected boolean mThumbable = false;

    protected String mDropboxPath; // path after scheme

    /**
     * Looked up by protocol type rather than passed in, so an entry rebuilt from a Parcel finds
     * the same service the factory bound.
     */
    protected EntryServiceWrapper mEsWrapper;

    public DropboxEntry() {
        // The protocol type is set before the wrapper lookup, which depends on it.
        mProtocolType = ProtocolType.DROPBOX;
        mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
    }

    public DropboxEntry(String path) throws IOException
    {
        this();
        mDropboxPath = path;
    }

    protected DropboxEntry(Parcel source)
    {
        // The superclass reads its fields first, including the mProtocolType used below for the
        // wrapper lookup; the two reads that follow must match the order in writeToParcel.
        super(source);
        mThumbable = source.readInt() == 1;
        mDropboxPath = source.readString();
        mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
    }


    @Override
    public String getDisplayPath() {
        // Prefixes the Dropbox scheme to the stored path, for example the path "/docs/a.txt"
        // becomes the scheme followed by "/docs/a.txt".
        return ProtocolType.DROPBOX.getScheme() + mDropboxPath;
    }

    @Override
    public String getUrl() throws IOException
    {
        try {
            if (mEsWrapper.isConnected()) {
                // The remote service resolves the URL and may report failure through mError
                // instead of throwing.
                return ((DropboxEntryService) mEsWrapper.getEntryService()).getUrl(this, mError);
            } else {
                // Integer.MAX_VALUE marks a local failure, since the service was never called.
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        // Reached on the two failure paths, each of which has set a non-zero code.
        if (mError.code != 0)
            throw new RemoteServiceException(mError);

        return null;
    }

    @Override
    public ExplorerEntry getParent() throws IOException
    {
        try {
            if (mEsWrapper.isConnected()) {
                return ((DropboxEntryService) mEsWrapper.getEntryService()).getParent(this, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0)
            throw new RemoteServiceException(mError);

        return null;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException
    {
        try {
            if (mEsWrapper.isConnected()) {
                // The remote call returns a list of DropboxEntry; it is copied into a new list
                // typed for ExplorerEntry.
                List<DropboxEntry> childs = ((DropboxEntryService) mEsWrapper.getEntryService()).getChilds(this, mError);
                // A null list with error code 0 falls through to return null; a null list with a
                // non-zero code throws.
                if (childs != null)
                    return new ArrayList<ExplorerEntry>(childs);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0)
            throw new RemoteServiceException(mError);

        return null;
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        // Returns null; this class opens no stream for the entry.
        return null;
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return null;
    }

    @Override
    public void delete() throws IOException
    {
        try {
            if (mEsWrapper.isConnected()) {
                ((DropboxEntryService) mEsWrapper.getEntryService()).delete(this, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0)
            throw new RemoteServiceException(mError);
    }

    @Override
    public void renameTo(String newName) throws IOException
    {
        try {
            if (mEsWrapper.isConnected()) {
                ((DropboxEntryService) mEsWrapper.getEntryService()).renameTo(this, newName, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0)
            throw new RemoteServiceException(mError);
    }

    @Override
    public void createNewFile(String newFileName) throws IOException {
        try {
            if (mEsWrapper.isConnected())
                ((DropboxEntryService) mEsWrapper.getEntryService()).createNewFile(this, newFileName, mError);
            else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        }
        catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }
        if (mError.code != 0)
            throw new RemoteServiceException(mError);
    }

    @Override
    public void createNewDirectory(String newFileName) throws IOException {
        try {
            if (mEsWrapper.isConnected())
                ((DropboxEntryService) mEsWrapper.getEntryService()).createNewDirectory(this, newFileName, mError);
            else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        }
        catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }
        if (mError.code != 0)
            throw new RemoteServiceException(mError);
    }

    @Override
    public byte[] getThumbData() throws IOException
    {
        try {
            if (mEsWrapper.isConnected()) {
                // Thumbnail bytes come from the service whether or not mThumbable is set.
                return ((DropboxEntryService) mEsWrapper.getEntryService()).getThumbData(this, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = "Service is not ready";
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != 0)
            throw new RemoteServiceException(mError);

        return null;
    }

    @Override
    public boolean thumbCreatable() {
        return mThumbable;
    }

    public String getDropboxPath()
    {
        return mDropboxPath;
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        // A boolean is written as an int, 1 or 0, and read back by comparing with 1.
        out.writeInt(mThumbable ? 1 : 0);
        out.writeString(mDropboxPath);
    }

    /**
     * Lets Android rebuild entries from a Parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<DropboxEntry> CREATOR =
            new Parcelable.Creator<DropboxEntry>()
            {
                @Override
                public DropboxEntry createFromParcel(Parcel source)
                {
                    return new DropboxEntry(source);
                }

                @Override
                public DropboxEntry[] newArray(int size)
                {
                    return new DropboxEntry[size];
                }
            };

}
