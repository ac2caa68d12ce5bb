/*
 * Reads an ID3 tag from the start of an audio stream and turns it into a SongDetail. When no tag
 * is found or any step fails, it falls back to a placeholder titled with the given name. The
 * static getInfos does the parsing on its own; an instance only holds a context, an optional task
 * and a callback, and cancel acts on the task when one is set.
 */
package com.mivavan.explorer.core.playable;

import android.content.Context;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

public class MetadataRetriever {
    private Context mContext;
    private MetadataRetrievingTask mTask;
    private TaskCallBack mCallback;

    public MetadataRetriever(Context context) {
        mContext = context;
    }

    /**
     * Consumes the stream from its current position: 3 identifier bytes, 2 version bytes, 1 flags
     * byte, 4 size bytes, then the tag body. Any exception ends parsing, so a failed read and a
     * null parse result both yield the placeholder.
     */
    public static SongDetail getInfos(final Context context, InputStream is, String title) {
        SongDetail infos = null;
        try {
            int len = 0;
            /*
             * read the 3-byte ID3 identifier
			 */
            byte[] buffer = new byte[3];
            len += is.read(buffer);
            if (MetadataByteReader.isID3Exist(buffer)) {
                /*
                 * read the next 2 bytes to retrieve ID3 version and revision
				 */
                buffer = new byte[2];
                len += is.read(buffer);

                byte version = buffer[0];
                // skip the flags byte
                is.read();
                /*
                 * The following 4 bytes is the actual tag (metadata) size.
				 */
                buffer = new byte[4];
                len += is.read(buffer);
                int size = MetadataByteReader
                        .convertToTagSize(buffer);
                // A negative decoded size is handled like a truncated stream, so it reaches the
                // fallback below.
                if (size < 0) {
                    throw new EOFException();
                }
                // Reads the body in chunks of at most 0x4000 bytes until size reaches 0. A size of
                // 40000 takes at least three reads (16384, 16384, 7232), and an early end of
                // stream throws.
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 0x4000));
                byte chunk[] = new byte[0x4000];
                while (size > 0) {
                    int read = is.read(chunk, 0, Math.min(size, chunk.length));
                    if (read < 0) {
                        throw new EOFException();
                    }
                    out.write(chunk, 0, read);
                    size -= read;
                }
                byte data[] = out.toByteArray();

                infos = MetadataByteReader.getID3MetaData(context, version, data);
            }

        } catch (Exception e) {
        }
        if (infos == null) {
            infos = SongDetail.Phantom(title);
        }
        return infos;
    }

    public void cancel() {
        // Cancels only a task that exists and is still running, so repeated calls do nothing
        // extra.
        if (mTask != null && !mTask.isDone() && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
    }

    public void setCallBack(TaskCallBack callback) {
        mCallback = callback;
    }

}
