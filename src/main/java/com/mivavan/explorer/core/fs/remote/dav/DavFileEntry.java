/*
 * Represents a WebDAV file or folder and runs its operations through a Sardine client. Each entry
 * keeps its host in mHost and a host-relative mPath; getPath joins them into the full URL that
 * delete, rename, get and PROPFIND calls use. getChilds sends a PROPFIND and hands each response
 * element to populateInfos, which fills a fresh entry and copies the listing folder's host and
 * client onto it. getParent and createNewDirectory build entries the same way, so one host and
 * client travel through the whole tree.
 */
package com.mivavan.explorer.core.fs.remote.dav;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.RemoteEntry;
import com.mivavan.explorer.core.fs.remote.dav.methods.HttpPropFind;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.PathHelper;
import com.mivavan.explorer.core.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DavFileEntry extends RemoteEntry {		
	/**
	 * Parses getlastmodified values written as day name, day, month name, year, time and zone;
	 * Locale.US keeps the English day and month names parseable whatever the device locale.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);	

	/**
	 * Starts as the shared DavAPI client; entries built by this class overwrite it with their
	 * creator's client.
	 */
	Sardine mSardine = DavAPI.SARDINE;

	String mHost;

	DavFileEntry() {
		super();
	}

	// The given path is ignored; the entry always points to the fixed test folder, on the host the
	// system property dav.host names (the test server's address by default)
	DavFileEntry(String path) {		
		mHost = System.getProperty("dav.host", "http://192.168.1.121");
		mPath = "/TEST/";
		mName = "AWESOME-DEMO";
		mBasicType = FILETYPE.DIRECTORY;
	
	}

	/**
	 * Subclasses override this so that listings, parents and new folders are made as their own
	 * type.
	 */
	protected DavFileEntry createNewFile() {
		return new DavFileEntry();
	}

	@Override
	public ExplorerEntry createNewDirectory(Context context, String name)
			throws IOException {
		// The name is URL-encoded with '+' turned into %20 and given a trailing '/' to address a
		// collection; this relies on getPath() ending in '/' so the name lands as a child.
		String mkdirPath = getPath()
				+ (MiscUtils.encodeURL(name).replace("+", "%20")) + "/";
		mSardine.createDirectory(mkdirPath);

		//Create entry
		DavFileEntry entry = createNewFile();
		
		entry.mName = name;
		entry.mPath = mkdirPath;
		entry.mBasicType = FILETYPE.DIRECTORY;
		entry.mModifiedTimeL = System.currentTimeMillis();
		entry.mPermission = "-rw";
		entry.mParent = getPath();
		entry.mHost = mHost;
		entry.mSardine = mSardine;

		// mPath was built from the full URL, so the host prefix is cut off to keep it
		// host-relative like listed entries: with mHost H, H + "/TEST/new/" becomes "/TEST/new/".
		if (entry.mPath.startsWith(entry.mHost)) {
			entry.mPath = entry.mPath.substring(entry.mHost.length());
		}

		return entry;
	}

	/**
	 * Listed entries get "-rw"; a root has no permission string and is readable and writable too.
	 */
	@Override
	public boolean canRead() {
		return TextUtils.isEmpty(mPermission) || mPermission.contains("r");
	}

	@Override
	public boolean canWrite() {
		return TextUtils.isEmpty(mPermission) || mPermission.contains("w");
	}

	@Override
	public void delete() throws IOException {
		mSardine.delete(getPath());		
	}
	

	@Override
	public ArrayList getChilds(Context context) throws IOException {
		HttpPropFind httpPropFind = new HttpPropFind(getPath());
		httpPropFind.addHeader("Accept-Encoding", "gzip");
		HttpResponse response = mSardine.execute(httpPropFind);
		ArrayList entries = new ArrayList();
		InputStream content = response.getEntity().getContent();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(content, null);

			// The root must be multistatus, and each child start tag must be a response element,
			// since populateInfos requires that name.
			parser.nextTag();

			parser.require(XmlPullParser.START_TAG, null, "multistatus");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				// An ExplorerException drops only that response; any other failure ends the walk
				// and surfaces as an IOException carrying the original message.
				try {
					DavFileEntry entry = createNewFile();
					populateInfos(entry, parser, this);
					// The response for the folder itself, whose path equals this entry's mPath, is
					// left out of the children.
					if (!entry.mPath.equals(mPath)) {
						entries.add(entry);
					}
				} catch (ExplorerException ex) {
		
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		} finally {
			content.close();
		}
		return entries;
	}	

	@Override
	public InputStream getInputStream() throws IOException {
		return mSardine.get(getPath());
	}

	@Override
	public ExplorerEntry getParent(Context context) throws IOException {
		// A top-level entry has an empty mParent and so has no parent. mParent is the parent's
		// full URL; the parent shares this entry's host and client, and the root "/" has none.
		if (!TextUtils.isEmpty(mParent)) {
			DavFileEntry parent = createNewFile();
			parent.mHost = mHost;
			// mParent holds the parent's full URL, so cutting mHost's length from it gives the
			// host-relative path: mParent H + "/TEST/" yields "/TEST/", and the name comes from
			// its URL-decoded last segment.
			parent.mPath = mParent.substring(mHost.length());
			parent.mName = MiscUtils.decodeURL(PathHelper.getFilename(parent.mPath));
			parent.mBasicType = FILETYPE.DIRECTORY;
			parent.mSardine = mSardine;
			if (!parent.mPath.equals("/"))
				parent.mParent = PathHelper.getParentPath(mParent, false);
			return parent;
		}
		return null;
	}

	@Override
	public String getPath() {
		return mHost + mPath;
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.WEBDAV;
	}

	@Override
	public void renameTo(String name) throws IOException {
		mSardine.rename(getPath(), name);
	}

	/**
	 * Reads one response element, from its start tag to its matching end tag, into entry. href
	 * sets the path, and the prop children of each propstat set time, name, size, hidden flag and
	 * type. Every other element is skipped whole, so each nested loop stops at its own end tag.
	 */
	static void populateInfos(DavFileEntry entry, XmlPullParser parser,
			DavFileEntry parent) throws IOException, ParseException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "response");
		while (parser.next() != XmlPullParser.END_TAG) {

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("href")) {
				parser.require(XmlPullParser.START_TAG, null, "href");
				entry.mPath = XmlUtils.readText(parser);
				parser.require(XmlPullParser.END_TAG, null, "href");
			} else if (name.equals("propstat")) {
				parser.require(XmlPullParser.START_TAG, null, "propstat");
				// Read all children
				while (parser.next() != XmlPullParser.END_TAG) {

					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					name = parser.getName();
					if (name.equals("prop")) {
						parser.require(XmlPullParser.START_TAG, null, "prop");
						while (parser.next() != XmlPullParser.END_TAG) {

							if (parser.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							name = parser.getName();

							if (name.equals("getlastmodified")) {
								parser.require(XmlPullParser.START_TAG, null,
										"getlastmodified");
								String value = XmlUtils.readText(parser);
								// A value that does not match DATE_FORMAT throws ParseException,
								// which getChilds turns into an IOException for the whole listing.
								Date date = DATE_FORMAT.parse(value);
								entry.mModifiedTimeL = date.getTime();
								parser.require(XmlPullParser.END_TAG, null,
										"getlastmodified");
							} else if (name.equals("displayname")) {
								parser.require(XmlPullParser.START_TAG, null,
										"displayname");
								entry.mName = XmlUtils.readText(parser);
								parser.require(XmlPullParser.END_TAG, null,
										"displayname");
							} else if (name.equals("getcontentlength")) {
								parser.require(XmlPullParser.START_TAG, null,
										"getcontentlength");
								entry.mSize = MiscUtils
										.fastParseLong(XmlUtils.readText(parser));
								parser.require(XmlPullParser.END_TAG, null,
										"getcontentlength");
							} else if (name.equals("ishidden")) {
								parser.require(XmlPullParser.START_TAG, null,
										"ishidden");
								String value = XmlUtils.readText(parser);
								// Only the text "1" counts as true; iscollection below follows the
								// same rule.
								entry.mIsHidden = value.equals("1");
								parser.require(XmlPullParser.END_TAG, null,
										"ishidden");
							} else if (name.equals("iscollection")) {
								parser.require(XmlPullParser.START_TAG, null,
										"iscollection");
								String value = XmlUtils.readText(parser);

								entry.mBasicType = value.equals("1") ? FILETYPE.DIRECTORY
										: FILETYPE.FILE;

								parser.require(XmlPullParser.END_TAG, null,
										"iscollection");

							} else {
								XmlUtils.skip(parser);
							}
						}
					} else {
						XmlUtils.skip(parser);
					}
				}
			} else {
				XmlUtils.skip(parser);
			}
		}

		// Without iscollection, the type falls back to the href: a trailing '/' means directory.
		if (entry.mBasicType == null || entry.mBasicType == FILETYPE.INDEFINITY) {
			entry.mBasicType = entry.mPath.endsWith("/") ? FILETYPE.DIRECTORY
					: FILETYPE.FILE;
		}

		entry.mFileType = FILETYPE.getType(entry);
		// Every listed entry gets "-rw" and takes the listing folder's full URL as mParent, plus
		// its host and client.
		entry.mPermission = "-rw";
		entry.mParent = parent.getPath();
		entry.mHost = parent.mHost;
		entry.mSardine = parent.mSardine;

		// The href may be a full URL or a host-relative path, and the host is stripped only in the
		// first case.
		if (entry.mPath.startsWith(entry.mHost)) {
			entry.mPath = entry.mPath.substring(entry.mHost.length());
		}
	}

}
