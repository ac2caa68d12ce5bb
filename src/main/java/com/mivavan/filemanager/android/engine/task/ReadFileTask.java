/*
 * Reads a whole file as text in a given character encoding on a background task and delivers the
 * string to a simple callback. readFile wraps the entry and encoding in ParamHolder and starts
 * Task. Task takes read permission, reads line by line and restores the permission in a finally
 * block.
 */
package com.mivavan.filemanager.android.engine.task;

import android.content.Context;

import com.mivavan.common.asyncTask.BaseTask;
import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadFileTask {
    public static void readFile(final Context context, final ExplorerEntry file, final String encoding, final TaskCallBack.SimpleTaskCallback<String> callback) {
        new Task(context).setCallback(callback).execute(new ParamHolder(file, encoding));
    }

    private static class Task extends BaseTask<ParamHolder, Void, String> {

        private Context mContext;

        public Task(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        protected String doInBackground(ParamHolder... params) {
            ExplorerEntry file = params[0].entry;
            String encoding = params[0].encoding;

            PermissionModifier permission = new PermissionModifier();
            StringBuilder result = new StringBuilder();
            try {
                // fail does not stop the method here; reading is still attempted after a
                // permission failure.
                if (!permission.getReadPermission(file)) {
                    fail(new Throwable(mContext.getString(R.string.msg_not_enough_permission)));
                }

                InputStream instream = file.getInputStream();
                if (instream != null) {
                    try {
                        // An encoding name the platform does not know throws
                        // UnsupportedEncodingException here, which becomes the
                        // unsupported-encoding message below.
                        InputStreamReader inputreader = new InputStreamReader(instream, encoding);
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line;
                        while ((line = buffreader.readLine()) != null) {
                            // readLine drops line terminators, so every line gets a single '\n':
                            // "a\r\nb" is returned as "a\nb\n", with a trailing newline even if
                            // the file had none.
                            result.append(line).append('\n');
                        }
                        buffreader.close();
                        inputreader.close();
                    } finally {
                        instream.close();
                    }
                } else {
                    throw new IOException(mContext.getString(R.string.msg_there_error_read, file.getPath()));
                }
            } catch (UnsupportedEncodingException e) {
                fail(mContext.getString(R.string.msg_unsupport_encoding, file.getPath()));

            } catch (OutOfMemoryError e) {
                // Large files can exhaust memory while the string is built; the error is caught
                // and reported with the file path instead of ending the task.
                fail(mContext.getString(R.string.msg_out_of_memory, file.getPath()));

            } catch (IOException e) {
                fail(e);

            } finally {
                permission.restorePermission();
            }

            // The text gathered so far is returned even when a failure was reported.
            return result.toString();
        }
    }

    private static class ParamHolder {
        ExplorerEntry entry;
        String encoding;

        public ParamHolder(ExplorerEntry file, String encoding) {
            this.entry = file;
            this.encoding = encoding;
        }

    }

}
