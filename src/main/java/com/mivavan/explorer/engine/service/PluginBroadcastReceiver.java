/*
 * Installs a plugin library from a broadcast. It copies the file named by the "f" extra into the
 * app's private "lib" directory, then makes it executable by running chmod as a child process. For
 * the pdf and tiff types it then records the plugin as installed in ExplorerPreference. Every
 * broadcast, whatever its action, ends with a toast and an INSTALL_EXPLORER_PLUGINS_FINISHED
 * broadcast whose "r" extra is 0 for success or 1 for failure.
 */
package com.mivavan.explorer.engine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ExplorerPreference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class PluginBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Starts at success, and the failure paths below only ever set it to 1, so any one failed
		// step makes the whole install fail.
		int installRes = 0;
		String name = null;
		//0:success,1:fail
		if ("com.mivavan.intent.action.INSTALL_EXPLORER_PLUGINS".equals(action)) {
			String file = intent.getStringExtra("f");
			name = intent.getStringExtra("n");
			String type = intent.getStringExtra("t");
			if (TextUtils.isEmpty(file)) {
				installRes = 1;
			}else {
				try{
					File ffile = new File(file);
					// The copy keeps the source file's name, so /sdcard/x/libfoo.so becomes
					// lib-dir/libfoo.so and replaces any earlier copy with that name.
					String ofile = context.getDir("lib",Context.MODE_PRIVATE).getPath()+"/"+ffile.getName();
					FileChannel src = new FileInputStream(ffile).getChannel();
					FileChannel dst = new FileOutputStream(ofile).getChannel();
					// Copies src.size() bytes into the destination starting at position 0. Any
					// exception here reaches the catch below and marks the install failed.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
					// Both branches try /system/bin/chmod first and fall back to /bin/chmod. Only
					// on API 9 and above is File.setExecutable also called, since Android provides
					// that method from that level.
					if (Build.VERSION.SDK_INT>=9) {
						new File(ofile).setExecutable(true);
						boolean chmod = changePermission(ofile, true);
						if (!chmod) {
							chmod = changePermission(ofile, false);
						}
						if (!chmod) {
							installRes = 1;
						}
					}else {
						boolean chmod = changePermission(ofile, true);
						if (!chmod) {
							chmod = changePermission(ofile, false);
						}
						if (!chmod) {
							installRes = 1;
						}
					}
					// The flag is set only when the copy and chmod both succeeded. Types other
					// than pdf or tiff keep the copied file without recording anything.
					if (installRes == 0 && "pdf".equalsIgnoreCase(type)) {
						ExplorerPreference.setPdfLibInstalled(context, true);
					}else if (installRes == 0 && "tiff".equalsIgnoreCase(type)) {
						ExplorerPreference.setTiffLibInstalled(context, true);
					}
				}catch (Exception e) {
					installRes = 1;
				}
				
			}
		}else {
			installRes = 1;
		}
		
		switch (installRes) {
		case 1:
			Toast.makeText(context, R.string.fail_to_install_plugin, Toast.LENGTH_LONG).show();
			break;
		case 0:
			// name comes from the "n" extra and can be null, in which case the formatted message
			// shows "null".
			Toast.makeText(context, context.getString(R.string.success_to_install_plugin_,name), Toast.LENGTH_LONG).show();
		default:
			break;
		}
		// Sent on every path, including an unrecognised action, so a listener always receives a
		// result code.
		Intent data = new Intent("com.mivavan.intent.action.INSTALL_EXPLORER_PLUGINS_FINISHED");
		data.putExtra("r", installRes);
		context.sendBroadcast(data);
	}
	
	/**
	 * Runs "chmod 755" on the file, using /system/bin/chmod when system is true and /bin/chmod
	 * otherwise. Returns true only when the process exits with code 0; an IOException or an
	 * interruption returns false.
	 */
	public boolean changePermission(String file, boolean system) {
		List<String> chPermList = new LinkedList<String>();
		chPermList.add(system?"/system/bin/chmod":"/bin/chmod");
		chPermList.add("755");
		chPermList.add(file);
		ProcessBuilder pb = new ProcessBuilder(chPermList);
		// Error output is merged into standard output, and the loop below drains it completely
		// before waitFor, so the child cannot block on a full pipe.
		pb.redirectErrorStream(true);
		Process p = null;
		boolean flag = false;
		try {
			p = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p
					.getInputStream()));
			while (br.readLine() != null) {
			}
			br.close();
			p.waitFor();
			int exit = p.exitValue();
			flag = (exit == 0) ? true : false;
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// p stays null only when start() threw. Otherwise the process is destroyed even after
			// a read or wait failure.
			if (p != null) {
				p.destroy();
			}
		}
		return flag;
	}
	
}
