/*
 * Forwards a tap on a dialog list row to the listener, passing the protocol at the tapped index.
 */
package com.mivavan.explorer.ui.dialog;

import android.content.DialogInterface;

import com.mivavan.explorer.core.util.Consumable;

import java.util.List;

final class ProtocolClickListener implements DialogInterface.OnClickListener {
	final Consumable listener;
	final List protocols;
	
	ProtocolClickListener(final Consumable listener, final List protocols) {
		this.listener = listener;
		this.protocols = protocols;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int position) {
		// position indexes the list shown by the adapter, so both must be given the same list.
		listener.consume(protocols.get(position));
	}
}
