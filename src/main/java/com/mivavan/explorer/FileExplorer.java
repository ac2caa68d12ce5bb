/*
 * Shows a non-cancellable deprecation dialog on top of the base explorer activity when a specific
 * other package is installed. The dialog offers to uninstall this app, open the other app, or
 * close. Every button ends by finishing this activity, so the explorer stays usable only when that
 * package is absent.
 */
package com.mivavan.explorer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.ui.activity.ExplorerMainActivity;

public class FileExplorer extends ExplorerMainActivity {
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The deprecation dialog appears only when the "com.mivavan.explorerpro2" package is
		// installed. Otherwise this activity behaves exactly like the base explorer activity.
		if (MiscUtils.existPackage(this, "com.mivavan.explorerpro2")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) keeps back presses and outside taps from dismissing the dialog,
			// so one of the three buttons must be chosen.
			builder.setMessage("Pro version is detected. This version is now deprecated.")
			       .setCancelable(false)
			       .setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			              // The "package:" URI names this app's own package, so ACTION_DELETE asks
			              // the system to uninstall this app rather than the detected one.
			              Uri packageURI = Uri.parse("package:"+ getPackageName()); 
			              Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI); 
			              startActivity(uninstallIntent);
			              finish();
			           }
			       }).setNeutralButton("Launch Pro", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   try {
			        		   // Any failure to start the named activity in the other package is
			        		   // caught and shown as a toast, and the activity finishes either
			        		   // way.
			        		   MiscUtils.startActivityForPackage(FileExplorer.this, "com.mivavan.explorerpro2"
			        				   , "com.mivavan.filemanager.android.ui.activity.ExplorerFragmentActivity");
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Ouuff, sorry, can not launch selected app", Toast.LENGTH_SHORT).show();
						}
			        	   finish();
			           }
			       }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   finish();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	
}
