/*
 * Installs a plugin library from a broadcast. It copies the named file into the app's private
 * "lib" directory, marks it executable with chmod 755, records pdf or tiff plugins in preferences,
 * shows a toast, and broadcasts the outcome. The result code is 0 for success and 1 for any
 * failure, including an unknown action or a missing file path.
 */
package com.mivavan.filemanager.android.engine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class PluginBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int installRes = 0;
		String name = null;
		if ("com.mivavan.intent.action.INSTALL_EXPLORER_PLUGINS".equals(action)) {
			// The extras are: "f" for the source file path, "n" for the name shown in the success
			// toast, and "t" for the plugin type.
			String file = intent
					.getStringExtra("f");
			name = intent.getStringExtra("n");
			String type = intent.getStringExtra("t");
			if (TextUtils.isEmpty(file)) {
				installRes = 1;
			} else {
				try {
					File ffile = new File(file);
					// The copy keeps the source file name, so a plugin installed again overwrites
					// the earlier copy.
					String ofile = context.getDir("lib", Context.MODE_PRIVATE)
							+ "/" + ffile.getName();
					FileChannel src = null;
					FileChannel dst = null;
					try {
						src = new FileInputStream(ffile).getChannel();
						dst = new FileOutputStream(ofile).getChannel();
						// The whole source, from position 0 for src.size() bytes, is written into
						// the destination.
						dst.transferFrom(src, 0, src.size());
						src.close();
						dst.close();
					} finally {
						// These closes matter when the copy throws before the explicit closes;
						// after a normal copy they close channels that are already closed.
						closeQuietly(src);
						closeQuietly(dst);
					}
					// Both branches run the same chmod fallback; only API 9 and above also call
					// File.setExecutable.
					if (Build.VERSION.SDK_INT >= 9) {
						new File(ofile).setExecutable(true);
						// The /system/bin/chmod binary is tried first, then /bin/chmod; the
						// install fails only if both return non-zero.
						boolean chmod = changePermission(ofile, true);
						if (!chmod) {
							chmod = changePermission(ofile, false);
						}
						if (!chmod) {
							installRes = 1;
						}
					} else {
						boolean chmod = changePermission(ofile, true);
						if (!chmod) {
							chmod = changePermission(ofile, false);
						}
						if (!chmod) {
							installRes = 1;
						}
					}
					ExplorerPreference pref = ExplorerPreference.getInstance(context.getApplicationContext());
					// Preferences are updated only on success and only for the "pdf" or "tiff"
					// types, compared without regard to case.
					if (installRes == 0 && "pdf".equalsIgnoreCase(type)) {
						pref.setPdfLibInstalled(true);
					} else if (installRes == 0 && "tiff".equalsIgnoreCase(type)) {
						pref.setTiffLibInstalled(true);
					}
				} catch (Exception e) {
					installRes = 1;
				}
			}
		} else {
			installRes = 1;
		}
		switch (installRes) {
		case 1:
			Toast.makeText(context, R.string.fail_to_install_plugin,
					Toast.LENGTH_LONG).show();
			break;

		case 0:
			Toast.makeText(context,
					context.getString(R.string.success_to_install_plugin_, name),
					Toast.LENGTH_LONG).show();

			break;

		default:
			break;
		}
		// The finish broadcast is sent on every path, with the result code in "r".
		Intent data = new Intent("com.mivavan.intent.action.INSTALL_EXPLORER_PLUGINS_FINISHED");
		data.putExtra("r", installRes);
		context.sendBroadcast(data);

	}

	/**
	 * Runs chmod 755 on the file through the chosen binary and returns true only when the process
	 * exits with 0. An IOException or an interruption returns false.
	 */
	public boolean changePermission(String file, boolean system) {

		// Execute "chmod" command
		List<String> chPermList = new LinkedList<String>();
		chPermList.add(system ? "/system/bin/chmod" : "/bin/chmod");
		chPermList.add("755");
		chPermList.add(file);
		ProcessBuilder pb = new ProcessBuilder(chPermList);
		// Error output is merged into standard output, so the single stream is the only one that
		// can fill up.
		pb.redirectErrorStream(true);

		// Start the Process to execute "chmod" command
		Process p = null;
		try {
			p = pb.start();
			InputStream openInputStream = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					openInputStream));
			p.waitFor();
			int exitValue = p.exitValue();
			boolean valid = (exitValue == 0);
			return valid;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} finally {
			// All three streams are closed and the process is destroyed whether the call succeeded
			// or threw.
			if (p != null) {
				closeQuietly(p.getInputStream());
				closeQuietly(p.getOutputStream());
				closeQuietly(p.getErrorStream());
				p.destroy();
			}
		}

	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
