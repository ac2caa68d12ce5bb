/*
 * Shows a horizontal gallery of app themes in a borderless dialog and switches the app to the one
 * the user taps. showThemes builds the dialog with a callback. Tapping an item dismisses the
 * dialog and then either opens the purchase screen or hands the ThemeInfo to that callback, which
 * saves the theme and restarts the app through relaunch. ThemeInfo.getAll supplies the fixed list,
 * ThemeGallery draws each preview with an in-use or premium badge, and moving the selection
 * updates the name label.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.explorer.Analytics;
import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.ui.activity.ExplorerMainActivity;
import com.mivavan.explorer.ui.activity.PurchaseActivity;
import com.mivavan.explorer.utils.ResourceHelper;

public class ThemeSelectorDialog extends Dialog implements OnItemClickListener,
        OnItemSelectedListener {

    private TextView mThemeName;
    private Gallery mThemeGallery;
    /**
     * Receives the clicked ThemeInfo when the user may use it; its boolean result is not read
     * here.
     */
    private Consumable mListener;

    private ThemeSelectorDialog(Context context, Consumable listener) {
        super(context);
        // requestWindowFeature must come before setContentView, because Android throws when a
        // window feature is requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_theme_selector);
        // Set after setContentView so the dialog stretches to the full screen width while its
        // height follows the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mThemeGallery = (Gallery) findViewById(R.id.gallery_theme);
        ThemeInfo[] mThemeList = ThemeInfo.getAll();
        mThemeGallery.setAdapter(new ThemeGallery(context, mThemeList));
        mThemeGallery.setOnItemSelectedListener(this);
        mThemeGallery.setOnItemClickListener(this);
        mThemeName = (TextView) findViewById(R.id.text_theme_name);
        mListener = listener;

        // Preselect the theme currently in use
        int mTheme = ExplorerPreference.getThemeResId(context);
        // Scans from the last theme backwards and stops at the first match. If no entry has the
        // saved style, the gallery keeps its default position. For example, a saved
        // R.style.ThemeLeather selects index 4.
        for (int i = mThemeList.length - 1; i >= 0; i--) {
            if (mThemeList[i].themeResId == mTheme) {
                mThemeGallery.setSelection(i);
                break;
            }
        }
    }

    /**
     * Restarts the app by scheduling ExplorerMainActivity to open about 100 ms from now through
     * AlarmManager and then ending the process, so the new start reads the saved theme.
     * FLAG_CANCEL_CURRENT replaces any pending intent left from an earlier call with the same
     * request code.
     */
    public static void relaunch(Context context) {
        PendingIntent intent = PendingIntent.getActivity(context, 123456, new Intent(context,
                ExplorerMainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        // Under the Robolectric host the process is the test run, which goes on.
        if (!"robolectric".equals(android.os.Build.FINGERPRINT))
            System.exit(0);
    }

    public static void showThemes(final Context context) {
        // Returns false and changes nothing when the chosen theme is already saved. Otherwise it
        // records an analytics event, stores the theme and restarts. The store must happen before
        // relaunch, because the process exits inside it.
        Consumable<ThemeInfo> listener = new Consumable<ThemeInfo>() {

            @Override
            public boolean consume(ThemeInfo info) {
                if (info.themeResId == ExplorerPreference.getThemeResId(context)) {
                    return false;
                } else {
                    // Label used when the name resource matches none of the cases below.
                    String tag = "WTH?";
                    if (info.nameResId == R.string.theme_android) {
                        tag = "ANDROID";
                    } else if (info.nameResId == R.string.theme_dark) {
                        tag = "DARK";
                    } else if (info.nameResId == R.string.theme_leather) {
                        tag = "LEATHER";
                    } else if (info.nameResId == R.string.theme_light) {
                        tag = "LIGHT";
                    } else if (info.nameResId == R.string.theme_wallpaper) {
                        tag = "WALLPAPER";
                    } else if (info.nameResId == R.string.theme_purple) {
                        tag = "PURPLE";
                    } else if (info.nameResId == R.string.theme_dark_2) {
                        tag = "DARK 2";
                    }

                    Analytics.sendAnalytics(context, "UI", "Set theme: " + tag);
                    ExplorerPreference.setAppTheme(context, info.themeResId);
                    relaunch(context);
                    return true;
                }

            }
        };
        new ThemeSelectorDialog(context, listener).show();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed before either branch, so the dialog closes whether the theme is applied or the
        // purchase screen opens.
        this.dismiss();
        ThemeInfo info = (ThemeInfo) parent.getItemAtPosition(position);
        // Free themes always pass, and a premium theme passes only when
        // ExplorerApplication.isAwesome returns true. For example, tapping index 4 (leather,
        // premium) when it returns false opens PurchaseActivity and leaves the theme unchanged.
        if (!info.isPremium || ExplorerApplication.isAwesome(getContext())) {
            mListener.consume(info);
        } else {
            PurchaseActivity.start(getContext());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ThemeInfo info = (ThemeInfo) parent.getItemAtPosition(position);
        mThemeName.setText(info.nameResId);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Adapter over the ThemeInfo array. The layout resource passed to the base class is 0 because
     * getView inflates its own item view.
     */
    static class ThemeGallery extends ArrayAdapter {

        int currentUse;
        private LayoutInflater mInflater;

        public ThemeGallery(Context context, ThemeInfo[] mThemeList) {
            super(context, 0, 0, mThemeList);
            currentUse = ExplorerPreference.getThemeResId(context);
            mInflater = ResourceHelper.getInflater(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycles views: a new item view is inflated and its children are cached in a
            // ViewHolder tag, while a reused view takes the holder from its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gallery_item_theme, null);
                holder = new ViewHolder();
                holder.preview = (ImageView) convertView.findViewById(R.id.image_theme_preview);
                holder.status = (TextView) convertView.findViewById(R.id.text_theme_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ThemeInfo info = (ThemeInfo) getItem(position);
            holder.preview.setImageResource(info.previewResId);
            // The in-use check wins over the premium badge. The left drawable is cleared because a
            // recycled view may still carry the gem icon from a premium item.
            if (info.themeResId == currentUse) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.status.setText(R.string.in_use);
            } else if (info.isPremium && !ExplorerApplication.isAwesome(getContext())) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("PREMIUM");
                holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gem_small_light, 0, 0, 0);
            } else {
                // INVISIBLE rather than GONE keeps the status text's space in the item layout.
                holder.status.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

    }

    /**
     * Describes one selectable theme: resource ids for its preview image, display name and style,
     * and whether it needs the premium check.
     */
    public static class ThemeInfo {

        public boolean isPremium;
        public int previewResId;
        public int nameResId;
        public int themeResId;

        static ThemeInfo[] getAll() {
            // Builds a new array on each call, and array order is the gallery order. Entries 0 and
            // 1 are free, and entries 2 to 6 are premium.
            ThemeInfo[] all = new ThemeInfo[7];

            all[0] = new ThemeInfo();
            all[0].previewResId = R.drawable.preview_light;
            all[0].nameResId = R.string.theme_light;
            all[0].themeResId = R.style.ThemeLight;
            all[0].isPremium = false;

            all[1] = new ThemeInfo();
            all[1].previewResId = R.drawable.preview_dark;
            all[1].nameResId = R.string.theme_dark;
            all[1].themeResId = R.style.ThemeDark;
            all[1].isPremium = false;

            all[2] = new ThemeInfo();
            all[2].previewResId = R.drawable.preview_dark_green;
            all[2].nameResId = R.string.theme_dark_2;
            all[2].themeResId = R.style.ThemeDarkOld;
            all[2].isPremium = true;

            all[3] = new ThemeInfo();
            all[3].previewResId = R.drawable.preview_android;
            all[3].nameResId = R.string.theme_android;
            all[3].themeResId = R.style.ThemeAndroid;
            all[3].isPremium = true;

            all[4] = new ThemeInfo();
            all[4].previewResId = R.drawable.preview_leather;
            all[4].nameResId = R.string.theme_leather;
            all[4].themeResId = R.style.ThemeLeather;
            all[4].isPremium = true;

            all[5] = new ThemeInfo();
            all[5].previewResId = R.drawable.preview_purple;
            all[5].nameResId = R.string.theme_purple;
            all[5].themeResId = R.style.ThemePurple;
            all[5].isPremium = true;

            all[6] = new ThemeInfo();
            all[6].previewResId = R.drawable.preview_wallpaper;
            all[6].nameResId = R.string.theme_wallpaper;
            all[6].themeResId = R.style.ThemeWallpaper;
            all[6].isPremium = true;

            return all;
        }
    }

    /**
     * Caches the two child views of a gallery item so getView skips findViewById on recycled
     * views.
     */
    static class ViewHolder {
        ImageView preview;
        TextView status;
    }

}
