/*
 * Exposes a remote SFTP file as media, reading its bytes and size through SshConnection and giving
 * players a streaming URL from StreamingHelper.
 */
package com.mivavan.explorer.core.fs.remote.sftp;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.service.streaming.StreamingHelper;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.playable.SongDetail;

import java.io.IOException;
import java.io.InputStream;

public class SFtpPlayable extends Playable {
    /**
     * -1 means not fetched yet. The size is looked up once and then cached.
     */
    int mLength = -1;

    SFtpPlayable(String path, String name, String mime) {
        super(path, name, mime);
    }

    @Override
    public int getLength() {
        if (mLength == -1) {
            try {
                mLength = (int) SshConnection.getInstance()
                        .lstatEntry(mPath).getSize();
            } catch (Exception e) {
                e.printStackTrace();
                // Zero is cached on failure, so a failed lookup is not retried.
                mLength = 0;
            }
        }

        return mLength;
    }

    @Override
    protected SongDetail getInfos(Context context) {
        // No metadata is read from the file, only a placeholder built from the name.
        return SongDetail.Phantom(mName);
    }

    @Override
    public ProtocolType getProtocol() {
        return ProtocolType.SFTP;
    }

    @Override
    public InputStream getStream(Context context) throws IOException {
        try {
            return SshConnection.getInstance().getInputStream(mPath, 0);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public String getStreamablePath(Context context) {
        return StreamingHelper.getInstance(context).getStreamingURL(this);
    }

}
