/*
 * Edits a SearchFilter in an AlertDialog. showSearchRuleDialog builds the view and shows the
 * dialog, then copies the given filter into the widgets. The OK and save buttons rebuild a new
 * SearchFilter from the widgets and pass it to RuleEditorListener. The change-directory button
 * opens a picker, and the picked entry comes back through DirectoryConsumer to onLoad, which
 * updates the root and the path text.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.filter.SearchFilter;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.IOnFileLoadListener;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.ResourceHelper;

public class SearchRuleDialog extends ContextWrapper implements DialogInterface.OnClickListener, View.OnClickListener, IOnFileLoadListener {
	private EditText mExtensionEdit;
	private EditText mLargerSizeEdit;
	private EditText mSmallerSizeEdit;
	private TextView mSearchPathText;
	private CheckBox mSearchDirectoryCheck;
	private CheckBox mSearchRegex;
	private CheckBox mSearchSecure;
	private CheckBox mSearchSubdirectoryCheck;
	/**
	 * Null until onLoad accepts a directory, and passed into each rule that getRule builds.
	 */
	private ExplorerEntry mRootDirectory = null;
	private RuleEditorListener mListener;

	private SearchRuleDialog(final Context base) {
		super(base);
	}

	private void fillInfo(final SearchFilter filter) {
		// The keyword is shown in the path field only until onLoad below replaces it with the root
		// path, which happens when the filter's root is a directory.
		mSearchPathText.setText(TextUtils.isEmpty(filter.mKeyword) ? "" : filter.mKeyword);
		mSearchDirectoryCheck.setChecked(filter.mSearchDirectory);
		mSearchSubdirectoryCheck.setChecked(filter.mSearchSubDirectory);
		mSearchRegex.setChecked(filter.mIsRegex);
		mSearchSecure.setChecked(filter.mSearchSecure);
		// A -1 in either size bound shows as an empty field, which matches how getRule reads empty
		// text back as -1.
		mLargerSizeEdit.setText(filter.mLargerOrEqualKB == -1 ? "" : String.valueOf(filter.mLargerOrEqualKB));
		mSmallerSizeEdit.setText(filter.mSmallerOrEqualKB == -1 ? "" : String.valueOf(filter.mSmallerOrEqualKB));
		mExtensionEdit.setText(filter.mExtension);
		onLoad(filter.mRootDirectory);
	}
	
	private SearchFilter getRule() {
		final boolean searchDirectory = mSearchDirectoryCheck.isChecked();
		final boolean searchSubdirectory = mSearchSubdirectoryCheck.isChecked();
		final boolean isRegex = mSearchRegex.isChecked();
		final boolean searchSecure = mSearchSecure.isChecked();
		final String extension = mExtensionEdit.getText().toString();
		String largerSize = mLargerSizeEdit.getText().toString();
		
		int largerOrEqualKB = -1;
		// Text that is not all digits falls back to -1, meaning no bound. All-digit text beyond
		// the int range, such as "9999999999", also falls back to -1.
		if(!TextUtils.isEmpty(largerSize) && TextUtils.isDigitsOnly(largerSize)) {
			try {
				largerOrEqualKB = Integer.parseInt(largerSize);
			} catch(NumberFormatException e) {
				largerOrEqualKB = -1;
			}
		}
		
		String smallerSize = mSmallerSizeEdit.getText().toString();
		int smallerOrEqualKB = -1;
		if(!TextUtils.isEmpty(smallerSize) && TextUtils.isDigitsOnly(smallerSize)) {
			try {
				smallerOrEqualKB = Integer.parseInt(smallerSize);
			} catch(NumberFormatException e) {
				smallerOrEqualKB = -1;
			}
		}
		
		// The keyword is always passed as empty and the literal false argument never varies; only
		// the widget values, mRootDirectory and this wrapper as context change.
		final SearchFilter result = new SearchFilter(
				SearchRuleDialog.this,
				mRootDirectory, searchSubdirectory, searchSecure, false, 
				searchDirectory, "", isRegex, extension, 
				largerOrEqualKB, smallerOrEqualKB);

		return result;
	}
	
	private View inflateView() {
		final View contentView = ResourceHelper.getInflater(SearchRuleDialog.this).inflate(R.layout.dialog_search_rule, null);
		mSearchPathText = (TextView)contentView.findViewById(R.id.text_search_dir);
		mSearchDirectoryCheck = (CheckBox)contentView.findViewById(R.id.check_search_directory);
		mSearchSubdirectoryCheck = (CheckBox)contentView.findViewById(R.id.check_search_subdirectory);
		mSearchRegex = (CheckBox)contentView.findViewById(R.id.check_search_regex);
		mSearchSecure = (CheckBox)contentView.findViewById(R.id.check_search_secure);
		mLargerSizeEdit = (EditText)contentView.findViewById(R.id.edit_size_larger);
		mSmallerSizeEdit = (EditText)contentView.findViewById(R.id.edit_size_smaller);
		mExtensionEdit = (EditText)contentView.findViewById(R.id.edit_extension);
		// Only this button gets a click handler, and it routes to onClick(View).
		contentView.findViewById(R.id.btn_change_dir).setOnClickListener(this);
		return contentView;
	}
	
	public static void showSearchRuleDialog(final Context context, final SearchFilter filter, final RuleEditorListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final SearchRuleDialog dialog = new SearchRuleDialog(context);
		dialog.mListener = listener;
		builder.setView(dialog.inflateView());
		builder.setTitle(R.string.search);
		
		builder.setPositiveButton(android.R.string.ok, dialog);
		builder.setNeutralButton(R.string.save_rule, dialog);
		builder.setNegativeButton(android.R.string.cancel, dialog);
		
		builder.show();
		
		// filter must be non-null, since fillInfo reads its fields directly.
		dialog.fillInfo(filter);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel matches no case and calls nothing. OK and save each build a fresh rule from the
		// current widgets, so mListener must already be set, as showSearchRuleDialog does.
		switch(which) {
		case DialogInterface.BUTTON_NEUTRAL:
			mListener.onSaved(getRule());
			break;
		case DialogInterface.BUTTON_POSITIVE:
			mListener.onSelected(getRule());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_change_dir) {
			// The picker opens at the current root and is limited by FilterOnDeviceOnly and
			// FilterOnlyLocal. It reports the choice to DirectoryConsumer, which checks it before
			// calling onLoad.
			final Consumable<ExplorerEntry> listener = new DirectoryConsumer(this);
			
			DestinationDialog.showDialog(this, 
					getString(R.string.directory), 
					mRootDirectory, 
					new FileUtils.FilterOnDeviceOnly(this), 
					new FileUtils.FilterOnlyLocal(this), 
					listener);
		}
	}

	@Override
	public void onLoad(ExplorerEntry rootDirectory) {
		// Null and non-directory entries are ignored, so the path text keeps the last accepted
		// root.
		if(rootDirectory != null && rootDirectory.isDirectory()) {
			mRootDirectory = rootDirectory;
			mSearchPathText.setText(mRootDirectory.getPath());
		}
	}

	/**
	 * onSelected receives the rule built on OK and onSaved receives the rule built on the save
	 * button.
	 */
	public interface RuleEditorListener {
		public abstract void onSelected(SearchFilter filter);
		public abstract void onSaved(SearchFilter filter);
	}

}
