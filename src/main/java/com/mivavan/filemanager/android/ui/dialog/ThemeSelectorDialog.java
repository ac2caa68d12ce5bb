/*
 * Shows theme previews in a horizontally scrolling Gallery with the title of the selected theme,
 * and reports that theme's id when OK is pressed. THEME_RES_IDS and THEME_IDS are parallel arrays.
 * ThemeAdapter draws the preview at a position from the first array and returns the id at that
 * position from the second as the item id. Each change of selection passes that id to
 * ExplorerPreference for the title. OK sends the selected item id to the listener, and Cancel only
 * closes the dialog.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;

public class ThemeSelectorDialog extends Dialog implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Must have the same length as THEME_IDS, because getCount uses that array while getView
     * indexes this one by the same position.
     */
    private static final int[] THEME_RES_IDS = {
            R.drawable.theme_dark_preview,
            R.drawable.theme_light_preview,
            R.drawable.theme_sweet_preview,
            R.drawable.theme_android_preview
    };

    // Theme ids, in the same order as THEME_RES_IDS
    private static final int[] THEME_IDS = {
            10002,
            10001,
            10003,
            10004
    };

    /**
     * Called on OK without a null check, so callers must pass a non-null listener.
     */
    private OnThemeSelectedListener mListener;
    private Gallery mThemeGallery;
    private TextView mThemeNameText;

    public static interface OnThemeSelectedListener {

        /**
         * Receives one of the THEME_IDS values, narrowed from the Gallery's long item id.
         */
        void onThemeSelected(int theme);
    }

    public static void showDialog(Context context, OnThemeSelectedListener listener) {
        new ThemeSelectorDialog(context, listener).show();
    }

    private ThemeSelectorDialog(Context context, OnThemeSelectedListener listener) {
        super(context);

        // Makes the window as wide as its parent, with the height following the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_theme_selector);

        mListener = listener;

        mThemeNameText = (TextView) findViewById(R.id.text_theme_name);
        mThemeGallery = (Gallery) findViewById(R.id.gallery_theme);
        mThemeGallery.setAdapter(new ThemeAdapter());
        // Gallery selects an initial item, so onItemSelected fills in the title text for the first
        // preview.
        mThemeGallery.setOnItemSelectedListener(this);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Either button dismisses the dialog, and only OK goes on to notify the listener.
        switch (v.getId()) {
            case R.id.btn_ok:
                // getSelectedItemId comes from ThemeAdapter.getItemId. For example, selecting
                // position 1 sends THEME_IDS[1], which is 10001.
                mListener.onThemeSelected((int) mThemeGallery.getSelectedItemId());
                break;
        }
    }

    private class ThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return THEME_IDS.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item object; the dialog works only with positions and item ids.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Gives the theme id rather than the position, so both the selection callback and OK
            // receive the id directly.
            return THEME_IDS[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view when one is given. The inflated root is cast to ImageView
            // below, so the layout must be an ImageView.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.gallery_theme_item, null);
            }
            ((ImageView) convertView).setImageResource(THEME_RES_IDS[position]);
            return convertView;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // id is the THEME_IDS value from getItemId, so the title follows the selected preview.
        mThemeNameText.setText(ExplorerPreference.getThemeTitle(getContext(), (int) id));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
