/*
 * Reads a whole text entry into one string in the caller's encoding, after getting read permission
 * on it for the duration of the read. The outer finally restores that permission on every path,
 * including the early returns. Each line is joined with '\n', so the original line endings are
 * normalised and every line, the last included, ends with '\n'.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ErrorAnalytics;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.util.asynctask.BaseTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

class ReadFileTaskWorker extends BaseTask {

    ExplorerEntry entry;
    String encoding;

    public ReadFileTaskWorker(Context context, ExplorerEntry entry, String encoding) {
        super(context);
        this.entry = entry;
        this.encoding = encoding;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((Void[]) params);
    }

    protected String doInBackground(Void... voids) {
        PermissionModifier permissionModifier = new PermissionModifier(getContext());

        StringBuilder content = new StringBuilder();
        try {
            // A refused permission returns null, and restorePermission still runs from the outer
            // finally.
            if (!permissionModifier.getReadPermission(entry)) {
                fail(new Throwable(getContext().getString(R.string.err_permission)));
                return null;
            }

            InputStream inputStream = entry.getInputStream();
            // A null stream is logged with its display path and reported as a read failure,
            // without throwing.
            if (inputStream == null) {
                ErrorAnalytics.sendError("NULL INPUTSTREAM - " + entry.getDisplayPath());

                fail(getContext().getString(R.string.err_read_file, entry.getName()));
                return null;
            }

            try {
                InputStreamReader isr = new InputStreamReader(inputStream, encoding);
                BufferedReader br = new BufferedReader(isr);
                String line;

                // readLine strips the line terminator, so '\n' is added back; for "a\r\nb" the
                // result is "a\nb\n".
                while ((line = br.readLine()) != null) {
                    content.append(line).append('\n');
                }
                br.close();
                isr.close();
            } finally {
                // Closing the raw stream here covers the case where the reader constructor or
                // readLine throws.
                inputStream.close();
            }
        } catch (UnsupportedEncodingException e) {
            fail(getContext().getString(R.string.err_unsupport_encoding, entry.getDisplayPath()));
        } catch (OutOfMemoryError t) {
            fail(getContext().getString(R.string.err_out_of_memory, entry.getDisplayPath()));
        } catch (IOException e) {
            fail(getContext().getString(R.string.err_read_file, entry.getName()));
        } finally {
            permissionModifier.restorePermission();
        }

        return content.toString();
    }
}
