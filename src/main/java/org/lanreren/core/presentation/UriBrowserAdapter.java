/*
 * Feeds a list view with file URIs, one row per URI in list order. Each row shows the URI's last
 * path segment as its label, an icon chosen by that label's extension, and the size of the file at
 * the URI's path formatted for display. The list starts empty, and setUris replaces it as a whole.
 */
package org.lanreren.core.presentation;

import android.content.Context;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.tiffview.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class UriBrowserAdapter extends BaseAdapter {
    private Context context;
    private List<Uri> uris = Collections.emptyList();

    public UriBrowserAdapter(Context c) {
        context = c;
    }

    public int getCount() {
        return uris.size();
    }

    public Uri getItem(int position) {
        return uris.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so a recycled convertView is never reused.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.browseritem, parent, false);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.browserItemIcon);
        
        Uri item = uris.get(position);
        
        TextView textView = (TextView) convertView.findViewById(R.id.browserItemText);
        TextView textViewSize = (TextView) convertView.findViewById(R.id.browserItemSize);
        
        String txt = item.getLastPathSegment();
        // A URI with no path segments gives null here, and the empty label then falls through to
        // the TIFF icon.
        if(txt == null) txt = "";
        
        textView.setText(txt);
        // The check ignores case, so "SCAN.PDF" also gets the PDF icon.
        if(txt.toLowerCase().endsWith(".pdf")) {
        	imgView.setImageResource(R.drawable.ic_pdf);
        }else {
        	imgView.setImageResource(R.drawable.ic_tiff);
        }
        
        // File.length reports 0 for a file that does not exist, so such a row shows a zero size.
        textViewSize.setText(Formatter.formatShortFileSize(context, new File(item.getPath()).length()));
        return convertView;
    }

    public void setUris(List<Uri> uris) {
        this.uris = uris;
        // Invalidating tells attached views to drop their current rows rather than treat this as a
        // small change.
        notifyDataSetInvalidated();
    }

}
