/*
 * Lets another app pick a file by MIME type (ACTION_GET_CONTENT) or create a home screen shortcut
 * to a file or folder (ACTION_CREATE_SHORTCUT). onCreate reads the intent's action and type, then
 * sets up PickerAdapter. The adapter filters the listing, follows directory taps, and hands picked
 * entries to returnValue, which builds the result intent for the current action. If the action is
 * not recognised, the user is asked to choose between picking and creating a shortcut. The back
 * key climbs to the parent directory, and the volume keys step through view styles using
 * ViewTypeCycle.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.explorercore.util.filter.MimeTypeFilter;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerConfig;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.ui.adapter.ExplorerAdapter;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.view.ExplorerView;
import com.mivavan.filemanager.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class ExplorerFilePickerActivity extends Activity {

    private TextView mPathText;
    private ExplorerView mExplorerView;
    /**
     * Adapter that both lists entries and handles clicks; it is created after mCirleOfLife because
     * its constructor reads the current style.
     */
    private PickerAdapter mAdapter;
    private ViewTypeCycle mCirleOfLife;
    /**
     * Intent action, filled in as a side effect of getRequestedMIMEType and later overwritten when
     * the user answers the unknown-action dialog.
     */
    private String mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtil.setLocale(this);
        setTheme(ExplorerPreference.getInstance().getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);

        mCirleOfLife = new ViewTypeCycle(
                ExplorerPreference.getInstance().getViewStyle());

        mExplorerView = (ExplorerView) findViewById(R.id.explorerview);
        mPathText = (TextView) findViewById(R.id.text_path);

        String MIMEType = getRequestedMIMEType();
        if (TextUtils.isEmpty(MIMEType)) {
            MIMEType = "*/*";
        }

        mAdapter = new PickerAdapter(this, MIMEType);
        mExplorerView.setAdapter(mAdapter);
        mExplorerView.setOnItemClickListener(mAdapter);
        mExplorerView.setEmptyView(findViewById(R.id.layout_empty));

        mAdapter.setAdapterView(mExplorerView);

        // Browsing starts at external storage when it is mounted, otherwise at the file system
        // root.
        if (FileUtils.isSDCardMounted()) {
            mAdapter.SetCurrentDirectory(new FileEntry(Environment.getExternalStorageDirectory()));
        } else {
            mAdapter.SetCurrentDirectory(new FileEntry(File.separator));
        }

        // Only shortcuts may target the current directory; GET_CONTENT results must be files, so
        // the choose-directory button is hidden for them.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(mAction)) {
            findViewById(R.id.layout_choose_directory).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_choose_directory).setOnClickListener(mAdapter);
        } else {
            findViewById(R.id.layout_choose_directory).setVisibility(View.GONE);
        }
    }

    private String getRequestedMIMEType() {
        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();

            if (Intent.ACTION_GET_CONTENT.equals(mAction)) {
                return intent.getType();
            } else if (Intent.ACTION_CREATE_SHORTCUT.equals(mAction)) {
                return "*/*";
            }
        }

        return null;
    }

    private class PickerAdapter extends ExplorerAdapter implements
            AdapterView.OnItemClickListener, View.OnClickListener {

        public PickerAdapter(Context context, String MimeType) {
            super(context);
            // MimeTypeFilter hides entries that don't match the requested type, and hidden files
            // are hidden as well.
            setFilter(new MimeTypeFilter(MimeType));
            setViewStyle(mCirleOfLife.current());
            setSort(101, true);
            setShowHidden(false);
        }

        /**
         * Overridden to keep the path label in sync on every navigation, including moveBack.
         */
        @Override
        public void SetCurrentDirectory(ExplorerEntry file) {
            super.SetCurrentDirectory(file);
            mPathText.setText(file.getPath());
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id) {
            ExplorerEntry file = getFile(pos);
            // Directories are entered; files are returned to the caller at once.
            if (file.isDirectory()) {
                SetCurrentDirectory(getFile(pos));
            } else {
                returnValue(file);
            }
        }

        /**
         * Returns false when there is no parent (e.g. at the root) or when getParent throws, after
         * the error has been shown; onKeyDown then finishes the activity.
         */
        public boolean moveBack() {
            ExplorerEntry parent = null;

            try {
                parent = getCurrentDirectory().getParent();
            } catch (IOException ex) {
                DialogUtil.showError(getContext(), ex.getMessage());
                ex.printStackTrace();
            }

            if (parent != null) {
                SetCurrentDirectory(parent);
                return true;
            }

            return false;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_choose_directory) {
                returnValue(getCurrentDirectory());
            }
        }
    }

    private void returnValue(final ExplorerEntry file) {
        if (Intent.ACTION_GET_CONTENT.equals(mAction)) {

            if ((file instanceof LocalEntry) && file.isFile()) {
                Uri uri = Uri.fromFile(new File(file.getPath()));

                Intent result = new Intent();
                result.setData(uri);
                setResult(Activity.RESULT_OK, result);
                finish();
            } else {
                DialogUtil.showError(this, R.string.invalid_for_action);
            }

        } else if (Intent.ACTION_CREATE_SHORTCUT.equals(mAction)) {
            // The shortcut opens ShortcutActivity with the entry path under the
            // "com.mivavan.filemanager/path" extra; the picked entry's name and a built icon label
            // it.
            final Intent launchIntent = new Intent(Intent.ACTION_VIEW);

            Bundle extras = new Bundle();
            extras.putString("com.mivavan.filemanager/path", file.getPath());
            launchIntent.putExtras(extras);
            launchIntent.setClass(this, ShortcutActivity.class);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, file.getName());
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, FileUtils.buildShortcutIcon(this, file));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // For an unknown action, the chosen button sets mAction and reruns returnValue, which
            // then takes one of the two branches above; the choice also applies to later picks.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            mAction = Intent.ACTION_CREATE_SHORTCUT;
                            returnValue(file);
                            break;

                        case DialogInterface.BUTTON_POSITIVE:
                            mAction = Intent.ACTION_GET_CONTENT;
                            returnValue(file);
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.unknown_action);
            builder.setMessage(R.string.choose_action);
            builder.setPositiveButton(R.string.pick_file, listener);
            builder.setNegativeButton(R.string.create_shortcut, listener);
            builder.create().show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first climbs one directory; the activity finishes only when there is no
                // parent.
                if (mAdapter.moveBack()) {
                    return true;
                }
                finish();
                // falls through: the view style steps back as well
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                int style = 0;
                // Volume up steps forward through the styles, and volume down steps back.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    style = mCirleOfLife.next();
                } else {
                    style = mCirleOfLife.back();
                }

                ExplorerConfig.SimpleViewConfig config = new ExplorerConfig.SimpleViewConfig();
                config.viewType = style;
                mExplorerView.onConfigChange(config);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds a fixed list of view style ids and an index into it, stepping either way with
     * wraparound.
     */
    public static class ViewTypeCycle {
        static int[] styles = {
                201,
                202,
                203,
                204,
                205
        };

        int current = 0;

        /**
         * An unknown default leaves the index at 0, so the first style is used.
         */
        public ViewTypeCycle(int defaultStyle) {
            for (int i = 0; i < styles.length; i++) {
                if (styles[i] == defaultStyle) {
                    current = i;
                    return;
                }
            }
            current = 0;
        }

        int current() {
            return styles[current];
        }

        /**
         * Example: from index 4 (205), next moves to 5, which wraps to 0 and returns 201.
         */
        int next() {
            current++;
            if (current >= styles.length) {
                current = 0;
            }

            return styles[current];
        }

        /**
         * Example: from index 0, back gives -1, which wraps to the last index and returns 205.
         */
        int back() {
            current--;
            if (current < 0) {
                current = styles.length - 1;
            }

            return styles[current];
        }
    }
}
