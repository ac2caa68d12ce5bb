/*
 * Plays a SkyDrive file by connecting its auth helper and reading the item's JSON through
 * ExcuteHelper.get. The "source" field gives the stream URL. The title, album, artist, genre and
 * picture fields give the song details.
 */
package com.mivavan.explorer.core.fs.cloud.skydrive;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.playable.SongDetail;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

class SkyDrivePlayable extends Playable {
	SkyDriveAuthenHelper mAuthen;
	String mSkyDriveId;
	
	
	SkyDrivePlayable(SkyDriveEntry entry) {
		super(entry.getPath(), entry.getName(), entry.getMIMEStr());
		mAuthen = entry.mAuthen;
		mSkyDriveId = entry.mSkyDriveId;
		
	}
	
	/**
	 * Leaves mAuthen and mSkyDriveId null; SkyDriveFactory.createPlayable sets them afterwards.
	 */
	SkyDrivePlayable(String path, String fileName, String mimeStr){
		super(path, fileName, mimeStr);
		
	}
	@Override
	public ProtocolType getProtocol() {
		return ProtocolType.SKYDRIVE;
	}

	@Override
	public InputStream getStream(Context controller) throws IOException {
		String url = getStreamablePath(controller);
		// A null result from getStreamablePath makes the URL constructor throw here.
		return new URL(url).openStream();
	}

	@Override
	public String getStreamablePath(Context controller) throws IOException {
		mAuthen.initSyncronyous();
		JSONObject entry = SkyDriveConnection.ExcuteHelper.get(mAuthen.getConnectClient(), mSkyDriveId);
		
		String url = null;
		if (entry.has("source")){
			try {
				url = entry.getString("source");
				return url;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This is reached with null when "source" is missing or cannot be read as a string.
		return url;
	}

	@Override
	protected SongDetail getInfos(Context context) throws IOException {
		mAuthen.initSyncronyous();
		JSONObject entry = SkyDriveConnection.ExcuteHelper.get(mAuthen.getConnectClient(), mSkyDriveId);
		
		SongDetail song = null;
		// getString throws when a key is missing, so one absent field drops all the others, and
		// SongDetail.Phantom(mName) is returned instead.
		try {
			song = new SongDetail();
			song.setTitle(entry.getString("title"));
			song.setAlbum(entry.getString("album"));
			song.setArtist(entry.getString("artist"));
			song.setGenre(entry.getString("genre"));
			song.setAlbumArtURI(entry.getString("picture"));
		} catch (Exception e) {
			song = SongDetail.Phantom(mName);
		}
		return song;
	}

}
