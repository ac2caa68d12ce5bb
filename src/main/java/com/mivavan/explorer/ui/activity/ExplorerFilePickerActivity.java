/*
 * Lets another app pick a file, or create a home-screen shortcut, by browsing local storage in an
 * ExplorerView. onCreate reads the launching intent through getRequestedMIMEType. That call
 * records the action in mAction and yields the MIME filter handed to the nested PickerAdapter. The
 * adapter both supplies the list and handles taps: it descends into directories and passes
 * anything else to returnValue. returnValue builds the result intent for the recorded action and
 * finishes, or asks the user which action was meant when the intent named neither. The path label,
 * filter label and volume-key view cycling are kept in step with the adapter as the user moves.
 */
package com.mivavan.explorer.ui.activity;

import com.mivavan.explorer.utils.ResourceHelper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mivavan.explorer.Analytics;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.engine.ExplorerConfig;
import com.mivavan.explorer.engine.ExplorerConfig.SimpleViewConfig;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.IConfigChangedListener;
import com.mivavan.explorer.ui.dialog.ExplorerViewConfigDialog;
import com.mivavan.explorer.ui.view.ExplorerView;
import com.mivavan.explorer.ui.view.ViewTypeCycle;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel.OnActionItemClickListener;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.ResourceHelper.Themes;
import com.mivavan.explorer.utils.SuperToast;

import java.io.File;
import android.content.Context;
import android.widget.AdapterView;
import com.mivavan.explorer.core.fs.filter.MimeTypeFilter;
import com.mivavan.explorer.ui.adapter.ExplorerAdapter;
import java.io.IOException;

public class ExplorerFilePickerActivity extends BaseActivity.BaseDialogActivity implements View.OnClickListener {
	TextView mFilterText;
	ExplorerView mExplorerView;
	ExplorerFilePickerActivity.PickerAdapter mAdapter;
	/**
	 * Tracks the current view style and sort order so the volume keys can step through them;
	 * onCreate seeds it from the saved preferences.
	 */
	private ViewTypeCycle mCirleOfLife;

	/**
	 * Package-private so PickerAdapter can update it on every directory change.
	 */
	TextView mPathText;
	/**
	 * Intent action captured by getRequestedMIMEType; returnValue branches on it, and the chooser
	 * dialog overwrites it before retrying.
	 */
	String mAction;

	private String getRequestedMIMEType() {
		String mimeType = null;
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
			if (Intent.ACTION_GET_CONTENT.equals(mAction)) {
				mimeType = intent.getType();
			} else if (Intent.ACTION_CREATE_SHORTCUT.equals(mAction)) {
				mimeType = "*/*";
			}
		}
		if (TextUtils.isEmpty(mimeType))
			mimeType = "*/*";

		// Only the prefix decides the label; a type such as application/pdf gets the other label
		// while the exact type is still used as the filter.
		if (mimeType.equals("*/*"))
			mFilterText.setText(R.string.all);
		else if (mimeType.startsWith("image/"))
			mFilterText.setText(R.string.image);
		else if (mimeType.startsWith("text/"))
			mFilterText.setText(R.string.text);
		else if (mimeType.startsWith("audio/"))
			mFilterText.setText(R.string.audio);
		else if (mimeType.startsWith("video/"))
			mFilterText.setText(R.string.video);
		else
			mFilterText.setText(R.string.other);
		return mimeType;
	}

	/**
	 * Delivers the chosen entry according to mAction and finishes the activity on success.
	 * GET_CONTENT accepts only a local file and returns it as a file Uri; a directory or a
	 * non-local entry shows an error and keeps the picker open.
	 */
	final void returnValue(final ExplorerEntry entry) {
		if (Intent.ACTION_GET_CONTENT.equals(mAction)) {
			if (entry instanceof LocalEntry && entry.isFile()) {
				Uri data = Uri.fromFile(new File(entry.getPath()));
				Intent intent = new Intent();
				intent.setData(data);
				setResult(RESULT_OK, intent);
				Analytics.sendAnalytics(this, "USAGE", "Use file picker");
				finish();
			} else {
				// not intent suitable
                SuperToast.showError(this, R.string.err_invalid_for_action);
			}
		} else if (Intent.ACTION_CREATE_SHORTCUT.equals(mAction)) {
			// Shortcut Intent
			Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
			Bundle bundle = new Bundle();
			// The path travels under the same extra key that
			// ExplorerMainActivity.getIntentFilePath reads.
			bundle.putString("com.mivavan.filemanager/path", entry.getPath());
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setClass(this, ShortcutActivity.class);

			// Setup intent request
			Intent resultIntent = new Intent();
			resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entry.getName());
			resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, FileUtils.buildShortcutIcon(this, entry));
			setResult(RESULT_OK, resultIntent);
			Analytics.sendAnalytics(this, "USAGE", "Use file picker");
			finish();
		} else {
			// Reached for any other action, including a null mAction when there was no intent. The
			// user picks an action, mAction is overwritten, and returnValue is re-entered so one
			// of the two branches above runs.
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// The negative button maps to shortcut creation and the positive button to
					// picking a file, matching the button labels set below.
					case DialogInterface.BUTTON_NEGATIVE:
						mAction = Intent.ACTION_CREATE_SHORTCUT;
						returnValue(entry);
						break;

					case DialogInterface.BUTTON_POSITIVE:
						mAction = Intent.ACTION_GET_CONTENT;
						returnValue(entry);
						break;

					default:
						break;
					}
				}
			};
			new AlertDialog.Builder(this).setTitle(R.string.err_unknown_action).setMessage(R.string.choose_action)
					.setPositiveButton(R.string.pick_file, onClickListener)
					.setNegativeButton(R.string.create_shortcut, onClickListener).create().show();
		}
	}

	/**
	 * Builds a popup whose item positions line up with both arrays, so position i applies mimes[i]
	 * and shows filters[i]; the two arrays must keep the same order and length.
	 */
	private void showFilterMenu(View v) {

		QuickActionPanel mQaPanel = new QuickActionPanel(this);
		final int[] filters = { R.string.text, R.string.image, R.string.audio, R.string.video, R.string.all };
		final String[] mimes = { "text/*", "image/*", "audio/*", "video/*", "*/*" };
		for (int item : filters) {
			mQaPanel.addAction(getString(item), 0);
		}

		mQaPanel.setOnActionItemClickListener(new QuickActionPanel.OnActionItemClickListener() {

			@Override
			public void onItemClick(int position) {
				mAdapter.changeFilter(mimes[position]);
				mFilterText.setText(filters[position]);
			}
		});
		mQaPanel.show(v);
	}

	@Override
	public void onClick(View v) {
		// The config dialog starts from the adapter's current config and pushes any change
		// straight into the ExplorerView.
		if (v.getId() == R.id.btn_config) {
			IConfigChangedListener configChangedListener = new IConfigChangedListener() {

				@Override
				public void onConfigChanged(ExplorerConfig config) {
					mExplorerView.consume(config);
				}

				@Override
				public ExplorerConfig getOriginalConfig() {
					return mAdapter.getConfig();
				}
			};
			ExplorerViewConfigDialog.showDialog(this, configChangedListener);
		} else if (v.getId() == R.id.layout_filter_holder) {
			showFilterMenu(v);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_picker);
		findViewById(R.id.layout_filter_holder).setOnClickListener(this);
		findViewById(R.id.btn_config).setOnClickListener(this);
        mCirleOfLife = new ViewTypeCycle(this);
        mCirleOfLife.setStyle(ExplorerPreference.getViewStyle(this), ExplorerPreference.getSortType(this));

		// This view has to be bound before the adapter is constructed below, since that
		// construction calls getRequestedMIMEType, which writes to it.
		mFilterText = (TextView) findViewById(R.id.text_filter);
        mFilterText.setBackgroundResource(ResourceHelper.Themes.getThemeResourceId(this, R.attr.dropdown_indic));

		mPathText = (TextView) findViewById(R.id.text_path);

		mExplorerView = (ExplorerView) findViewById(R.id.explorerview);
		// The activity is passed both as owner and as Context. The adapter is also the item-click
		// listener, so taps flow to PickerAdapter.onItemClick.
		mAdapter = new ExplorerFilePickerActivity.PickerAdapter(this, this, getRequestedMIMEType());
		mExplorerView.setAdapter(mAdapter);
		mExplorerView.setOnItemClickListener(mAdapter);
		mExplorerView.setEmptyView(findViewById(R.id.text_empty), null);
		mAdapter.setAdapterView(mExplorerView);

		// Starts at the external storage root when it is mounted, otherwise at the filesystem
		// root.
		boolean mExternalStorageAvailable = FileUtils.isSDCardMounted();
		if (mExternalStorageAvailable) {
			mAdapter.setCurrentDirectory(new FileEntry(Environment.getExternalStorageDirectory().getPath()));
		} else {
			mAdapter.setCurrentDirectory(new FileEntry(File.separator));
		}

		// mAction is known only after getRequestedMIMEType has run above. The choose-directory
		// button is shown only for shortcut creation, where a folder can be the result.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(mAction)) {
			findViewById(R.id.layout_choose_directory).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_choose_directory).setOnClickListener(mAdapter);
		} else {
			findViewById(R.id.layout_choose_directory).setVisibility(View.GONE);
		}
	}

	/**
	 * Back climbs one directory and consumes the key; at the top, the picker finishes. When the
	 * quick-config preference is on, volume up cycles the view style and volume down cycles the
	 * sort order, each applied at once while the other value is kept.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAdapter.moveBack()) {
                return true;
            } else {
                finish();
            }
		}
        // Volume keys cycle the view style and the sort order
        if (ExplorerPreference.isQuickConfigChangeEnable(this)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    int style = mCirleOfLife.switchView();
                    mExplorerView.consume(new ExplorerConfig.SimpleViewConfig(style, mCirleOfLife.currentSort()));
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    int sort = mCirleOfLife.switchSort();
                    mExplorerView.consume(new ExplorerConfig.SimpleViewConfig(mCirleOfLife.currentStyle(), sort));
                    return true;
            }
        }

		return super.onKeyDown(keyCode, msg);
	}

    /**
     * List adapter that owns navigation for the picker and writes back to its activity: it updates
     * the path label on every directory change and routes chosen entries to returnValue.
     */
    static class PickerAdapter extends ExplorerAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
        final ExplorerFilePickerActivity activity;

        public PickerAdapter(ExplorerFilePickerActivity activity, Context context, String mimeType)
        {
          super(context);
          this.activity = activity;
          loadSetting();
          setFilter(new MimeTypeFilter(context, mimeType, true));
        }

        /**
         * Replaces the whole filter; each call builds a new MimeTypeFilter from the given type
         * instead of combining it with the old one.
         */
        public void changeFilter(String mimeType)
        {
          setFilter(new MimeTypeFilter(this.mContext, mimeType, true));
        }

        /**
         * Returns true when it moved to the parent. It returns false when there is no parent or
         * reading it failed, which lets the back key finish the picker. A failed lookup shows the
         * error message before returning.
         */
        public boolean moveBack()
        {
          boolean isHandled = true;  ExplorerEntry parent;
          try
          {
            parent = getCurrentDirectory().getParent(this.mContext);
          }
          catch (IOException e)
          {
              SuperToast.showError(this.mContext, e.getMessage());
            e.printStackTrace();
            parent = null;
          }
          if (parent != null)
            setCurrentDirectory(parent);
          else
            isHandled = false;
          return isHandled;
        }

        public void onClick(View view)
        {
          if (view.getId() == R.id.btn_choose_directory)
            this.activity.returnValue(getCurrentDirectory());
        }

        public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
        {
          // Directories are entered in place; anything else goes to returnValue, which decides
          // whether it is acceptable for the current action.
          ExplorerEntry entry = getItem(position);
          if (entry.isDirectory())
            setCurrentDirectory(entry);
          else
            this.activity.returnValue(entry);
        }

        /**
         * Overridden so every navigation, including the first one from onCreate, keeps the path
         * label in sync; mPathText must already be bound, which onCreate does before that first
         * call.
         */
        public void setCurrentDirectory(ExplorerEntry directory)
        {
          super.setCurrentDirectory(directory);
          this.activity.mPathText.setText(directory.getDisplayPath());
        }
    }
}
