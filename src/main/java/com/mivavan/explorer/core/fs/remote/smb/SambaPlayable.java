/*
 * Plays an SMB file by opening a new URL connection to its path each time it needs metadata or
 * bytes. The file length is fetched at most once: mLength stays -1 until a lookup succeeds, and a
 * failed lookup returns 0 without caching, so the next call tries again. getStreamablePath hands
 * the entry to StreamingHelper, which provides a URL to stream from.
 */
package com.mivavan.explorer.core.fs.remote.smb;

import jcifs.smb.SmbFile;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.service.streaming.StreamingHelper;
import com.mivavan.explorer.core.playable.MetadataRetriever;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.playable.SongDetail;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SambaPlayable extends Playable {
    int mLength = -1;

    SambaPlayable(String path, String name, String mineType) {
        super(path, name, mineType);
    }

    @Override
    protected SongDetail getInfos(Context context) throws IOException {
        URL url = new URL(mPath);
        return MetadataRetriever.getInfos(context, url.openConnection().getInputStream(), mName);
    }

    /**
     * Caches the length returned by jcifs, so later calls don't open another connection.
     */
    @Override
    public int getLength() {
        if (mLength == -1) {
            URL url;
            try {
                url = new URL(mPath);
                SmbFile file = (SmbFile) url.openConnection();

                mLength = file.getContentLength();

            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }

        }
        return mLength;
    }

    @Override
    public ProtocolType getProtocol() {
        return ProtocolType.SMB;
    }

    @Override
    public InputStream getStream(Context context) throws IOException {
        return new URL(mPath).openConnection().getInputStream();
    }

    @Override
    public String getStreamablePath(Context context) {
        return StreamingHelper.getInstance(context).getStreamingURL(this);
    }

}
