/*
 * Narrows RemoteEntry for cloud-backed entries. They report as unstable and are always readable
 * and writable, and both action lists drop ADD_BOOKMARK. startShare hands a URL to other apps as
 * plain text.
 */
package com.mivavan.explorer.core.fs.remote;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.core.ACTION;

import java.util.ArrayList;

public abstract class CloudEntry extends RemoteEntry {

	@Override
	public boolean isStable() {
		return false;
	}

	@Override
	public boolean canRead() {
		return true;
	}

	@Override
	public boolean canWrite() {
		return true;
	}
	
	@Override
	public ArrayList getActions(Context context) {
		ArrayList actions = super.getActions(context);
		// remove deletes the first matching element and leaves the list unchanged when the action
		// is absent; getQuickActions below does the same.
		actions.remove(ACTION.ADD_BOOKMARK);		
		return actions;
	}
	
	public void startShare(Context context, String url) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		shareIntent.setType("text/plain");

		// The chooser makes the system ask which app receives the text.
		context.startActivity(Intent.createChooser(shareIntent, "Send"));
	}
	
	@Override
	public ArrayList getQuickActions(Context context) {
		ArrayList array = super.getQuickActions(context);
		array.remove(ACTION.ADD_BOOKMARK);
		return array;
	}

}
