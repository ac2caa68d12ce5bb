/*
 * Shows a dialog listing a song's tags as name/value rows. showDialog builds a new dialog and
 * calls show(song), which displays the window and then attaches a PropertiesAdapter. The adapter's
 * rows are fixed when it is constructed from the song, and getView inflates rows or reuses
 * recycled ones through ViewHolder tags. The cancel button and any touch outside the dialog
 * dismiss it.
 */
package com.mivavan.explorer.ui.view.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.dialog.BaseDialog;
import com.mivavan.explorer.ui.factory.AdapterItemFactory;
import com.mivavan.explorer.ui.view.music.model.SongDetail;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.NameValuePair.StringNameValuePair;

import java.util.ArrayList;

/**
 * Dialog listing the tag details of a song
 */
public class SongDetailDialog extends BaseDialog implements View.OnClickListener {
    private SongDetail mSong = null;
    private ListView mPropertiesList;

    /**
     * Each call creates and shows a separate dialog.
     */
    public static void showDialog(Context context, SongDetail song) {
        SongDetailDialog propertyDialog = new SongDetailDialog(context);
        propertyDialog.show(song);
    }


    /**
     * Private, so instances come only from showDialog. The width comes from a dimension resource
     * and the height wraps its content.
     */
    private SongDetailDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(inflateDialog(R.layout.dialog_file_properties));
        getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.dialog_width),
                WindowManager.LayoutParams.WRAP_CONTENT);

        // try to find the resources needed
        mPropertiesList = (ListView) find(R.id.list_properties);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    public void show(SongDetail song) {
        this.show();
        // The song and adapter are set after the window is shown, so the list stays empty until
        // this method completes.
        this.mSong = song;
        final PropertiesAdapter adapter = new PropertiesAdapter(getContext(), this.mSong);
        mPropertiesList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            this.dismiss();
        }
    }

    /**
     * Caches a row's two text views in its tag so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        TextView name;
        TextView value;
    }

    private class PropertiesAdapter extends ArrayAdapter<StringNameValuePair> {
        public PropertiesAdapter(Context context, SongDetail song) {
            // Resource and text view ids of 0 are unused because getView inflates its own rows.
            // The backing list starts empty and is filled by the add calls below.
            super(context, 0, 0, new ArrayList<StringNameValuePair>());
            add(new StringNameValuePair(context.getString(R.string.title), song
                    .getTitle(context)));
            add(new StringNameValuePair(context.getString(R.string.artist), song
                    .getArtist(context)));
            add(new StringNameValuePair(context.getString(R.string.album), song
                    .getAlbum(context)));
            add(new StringNameValuePair(context.getString(R.string.year), song
                    .getYear(context)));
            add(new StringNameValuePair(context.getString(R.string.genre), song
                    .getGenre(context)));
            add(new StringNameValuePair(context.getString(R.string.composer), song
                    .getComposer(context)));
            // The duration row appears only for a positive duration; zero or negative omits it,
            // giving six rows instead of seven.
            if (song.getDuration() > 0) {
                add(new StringNameValuePair(context.getString(R.string.duration), MiscUtils
                        .formatTimeDuration(song.getDuration())));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;

            // A null convertView means a new row must be inflated. Otherwise the holder is read
            // back from the tag, which assumes recycled views came from this adapter.
            if (v == null) {
                v = AdapterItemFactory.inflateItem(getThemedContext(),
                        R.layout.list_item_properties_lite);
                holder = new ViewHolder();
                holder.name = (TextView) v.findViewById(R.id.text_properties_name);
                holder.value = (TextView) v.findViewById(R.id.text_properties_value);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.name.setText(getItem(position).getName());
            holder.value.setText(getItem(position).getValue());
            return v;
        }
    }
}
