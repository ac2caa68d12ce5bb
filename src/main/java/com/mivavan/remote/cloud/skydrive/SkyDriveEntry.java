/*
 * Represents a remote cloud file entry whose operations go over a binder to a SkyDriveEntryService
 * held by the EntryServiceWrapper for this entry's protocol type. Each remote method follows the
 * same pattern: check the wrapper's connection, call the service with this entry and the inherited
 * mError holder, then throw RemoteServiceException if mError.code is nonzero. Entries are
 * Parcelable so they can cross the process boundary. The parcel constructor and writeToParcel must
 * read and write the subclass fields in the same order, after the superclass data.
 */
package com.mivavan.remote.cloud.skydrive;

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

public class SkyDriveEntry extends CloudEntry {
	/**
	 * Filled only from a parcel in the code here; exposed through getSkyDriveId.
	 */
	protected String mSkyDriveId;
	/**
	 * A non-null value is what makes thumbCreatable report true.
	 */
	protected String mThumbUrl;

	/**
	 * Looked up by protocol type, so the connection state and service come from the wrapper rather
	 * than from the entry itself.
	 */
	protected EntryServiceWrapper mEsWrapper;

	public SkyDriveEntry(String filePath) throws IOException {
		this();
	}

	public SkyDriveEntry() {
		super();
		mProtocolType = ProtocolType.SKYDRIVE;
		// Must follow the assignment above, because the wrapper lookup is keyed on mProtocolType.
		mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
	}

	@Override
	public String getUrl() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				return ((SkyDriveEntryService) mEsWrapper.getEntryService()).getUrl(this, mError);
			} else {
				// Any nonzero code makes the check after the try block throw. Integer.MAX_VALUE is
				// the code used for failures detected on this side, such as no connection or a
				// binder exception.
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
	public ExplorerEntry getParent() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				return ((SkyDriveEntryService) mEsWrapper.getEntryService()).getParent(this, mError);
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
				// The service returns List<SkyDriveEntry>. Java generics are invariant, so the
				// list is copied into an ArrayList<ExplorerEntry> to match the override's type. If
				// the service returns null with a zero error code, control falls through to the
				// final return null.
				List<SkyDriveEntry> kList = ((SkyDriveEntryService) mEsWrapper.getEntryService()).getChilds(this, mError);
				if (kList != null) {
					return new ArrayList<ExplorerEntry>(kList);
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
				((SkyDriveEntryService) mEsWrapper.getEntryService()).delete(this, mError);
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
				((SkyDriveEntryService) mEsWrapper.getEntryService()).renameTo(this, newName, mError);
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
				((SkyDriveEntryService) mEsWrapper.getEntryService()).createNewFile(this, newFileName, mError);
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
				((SkyDriveEntryService) mEsWrapper.getEntryService()).createNewDirectory(this, newFileName, mError);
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
				return ((SkyDriveEntryService) mEsWrapper.getEntryService()).getThumbData(this, mError);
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
		// Only true once a thumbnail URL is known. getThumbData can still be called either way;
		// this flag is what callers can check first.
		return mThumbUrl != null;
	}

	public String getSkyDriveId() {
		return mSkyDriveId;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	/**
	 * Reads the two strings in the same order writeToParcel writes them. The wrapper is not
	 * parcelled, so it is looked up again using mProtocolType as restored by super(in).
	 */
	protected SkyDriveEntry(Parcel in) {
		super(in);
		mSkyDriveId = in.readString();
		mThumbUrl = in.readString();
		mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mSkyDriveId);
		out.writeString(mThumbUrl);
	}

	/**
	 * Android's Parcelable convention requires this static CREATOR field to rebuild entries from a
	 * parcel.
	 */
	public static final Parcelable.Creator<SkyDriveEntry> CREATOR = new Parcelable.Creator<SkyDriveEntry>() {
		@Override
		public SkyDriveEntry createFromParcel(Parcel in) {
			return new SkyDriveEntry(in);
		}

		@Override
		public SkyDriveEntry[] newArray(int size) {
			return new SkyDriveEntry[size];
		}
	};
}
