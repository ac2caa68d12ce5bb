/*
 * Lets Box media be streamed or inspected by combining a node id and an access token into a direct
 * download URL. It can be built from an existing BoxEntry or from a bare path, in which case the
 * token and id are parsed from that path. Both streaming and metadata reading open the URL from
 * getStreamablePath.
 */
package com.mivavan.explorer.core.fs.cloud.box;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.playable.MetadataRetriever;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class BoxPlayable extends Playable {
	private Long mBoxId;
	private String mToken;

	BoxPlayable(BoxEntry be) {
		super(be.getPath(), be.getName(), be.getMIMEStr());
		this.mToken = be.mAuthen.getAccessToken();
		this.mBoxId = be.mBoxId;
	}

	/**
	 * The id is parsed from mPath, the inherited field, after the super constructor call has run.
	 */
	BoxPlayable(String path, String name, String mimetype) {
		super(path, name, mimetype);
		
		mToken = new BoxAuthenTokenHolder(path).getAccessToken();
		mBoxId = BoxEntry.getBoxId(mPath);
	}

	@Override
	public InputStream getStream(Context context) throws IOException {
		return new URL(getStreamablePath(context)).openStream();
	}

	@Override
	public ProtocolType getProtocol() {
		return ProtocolType.BOX;
	}

	/**
	 * Any failure, including network errors, falls back to SongDetail.Phantom with the name. The
	 * stream is passed to MiscUtils.tryClose in the finally block whether or not reading
	 * succeeded.
	 */
	@Override
	protected SongDetail getInfos(Context context) {
		URL url;
		URLConnection urlc;
		InputStream is = null;
		try {
			url = new URL(getStreamablePath(context));
			urlc = url.openConnection();
			urlc.connect();
			is = urlc.getInputStream();

			if (is != null) {
				return MetadataRetriever.getInfos(context, is, mName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MiscUtils.tryClose(is);
		}
		
		return SongDetail.Phantom(mName);
	}

	/**
	 * The token and id are appended as two path segments, matching BoxEntry.getInputStream.
	 */
	@Override
	public String getStreamablePath(Context context) {
		String url = "https://www.box.net/api/1.0/download/" + mToken + "/"
				+ mBoxId;
		return url;
	}
}
