/*
 * Shows a directory picker that opens at a given entry, or at the SD card through show(). The user
 * can tap entries to open them, go up, or jump to another root through RootEntriesDialog. OK
 * passes the current directory to the listener only when the select filter accepts it. browse is
 * the single entry point: it resolves links and network profiles, then updates the adapter, the
 * path label and the root button label. The adapter loads each listing asynchronously and drops
 * results that belong to a directory the user has already left.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.explorercore.util.filter.AbsFileFilter;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.IOnFileLoadListener;
import com.mivavan.filemanager.android.engine.filesystem.special.CloudProfileEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.CloudRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.filemanager.android.engine.task.BrowseTask;
import com.mivavan.filemanager.android.ui.adapter.ExplorerBaseAdapter;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.remote.cloud.CloudEntry;
import com.mivavan.remote.model.RemoteEntry;

import java.util.ArrayList;

import vn.lmchanh.lib.drawable.SizedDrawable;

public class DestinationDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button mSwitchProfileBtn;
	private ListView mExplorerList;
	private ExplorerDirectoryAdapter mExplorerAdapter;
	private TextView mPath;
	private AbsFileFilter mFilterToSelect;
	private AbsFileFilter mFilterToBrowse;
	private IOnDestinationPickListener mPickListener;

	/**
	 * The constructor is private, so this is the only way to create the dialog, and it wires the
	 * filters and listener before the first browse.
	 */
	public static void showDialog(Context context, ExplorerEntry defaultDirectory, AbsFileFilter filterToBrowse, AbsFileFilter filterToSelect, IOnDestinationPickListener listener) {
		DestinationDialog mFSDialog = new DestinationDialog(context, listener, filterToBrowse, filterToSelect);
		mFSDialog.show(defaultDirectory);
	}
	
	private DestinationDialog(Context context, IOnDestinationPickListener listener, AbsFileFilter filterToBrowse, AbsFileFilter filterToSelect) {
		super(context);
		// This must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_destination);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		mFilterToBrowse = filterToBrowse;
		mFilterToSelect = filterToSelect;
		
		mExplorerList = (ListView) findViewById(R.id.list_directory);
		mExplorerAdapter = new ExplorerDirectoryAdapter(context);
		mExplorerList.setAdapter(mExplorerAdapter);
		mExplorerList.setOnItemClickListener(this);

		mPath = (TextView) findViewById(R.id.text_path);
		mSwitchProfileBtn = (Button) findViewById(R.id.btn_switch_samba);
		mSwitchProfileBtn.setOnClickListener(this);
		mPickListener = listener;
		
		// The filter is set before any browse so that even the first listing is filtered.
		mExplorerAdapter.setFilter(mFilterToBrowse);
		findViewById(R.id.btn_up).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	private void browse(ExplorerEntry directory) {
	    // Follows the link chain to its final target. A null anywhere in the chain ends the browse
	    // with the view unchanged.
	    while(directory != null && directory.isLink())
	        directory = directory.getSrcLink();
		if (directory == null)
			return;
		// A network profile is first resolved asynchronously, and success re-enters browse with
		// the resolved entry. The listing therefore appears only after that callback, and a
		// failure shows an error while leaving the previous directory in place.
		if (directory instanceof NetworkProfileEntry) {
			((NetworkProfileEntry) directory).getEntryAsync(new MasterFactory.OnEntryCreatedListener() {

				@Override
				public void onSuccess(ExplorerEntry result) {
					browse(result);
				}

				@Override
				public void onFail(Throwable exception) {
					DialogUtil.showError(DestinationDialog.this.getContext(), exception.getMessage());
				}
				
			});
		} else {
			mExplorerAdapter.SetCurrentDirectory(directory);
			mPath.setText(directory.getDisplayPath());
			// The switch button label names the family of the current location: network, cloud, or
			// device for anything else.
			if (directory instanceof RemoteEntry
					|| directory instanceof NetworkRootDirectory
					|| directory instanceof NetworkProfileEntry) {
				mSwitchProfileBtn.setText(R.string.network);
			} else if (directory instanceof CloudEntry
					|| directory instanceof CloudProfileEntry
					|| directory instanceof CloudRootEntry) {
				mSwitchProfileBtn.setText(R.string.cloud);
			} else 
				mSwitchProfileBtn.setText(R.string.device);
		}
	}

	public void show(ExplorerEntry defaultDirectory) {
		// Browsing starts before the dialog appears, so the listing task is already running when
		// the window shows.
		browse(defaultDirectory);
		super.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> list, View item, int pos, long id) {
		// A tapped entry goes straight to browse, so links and profiles are resolved the same way
		// as the starting directory.
		ExplorerEntry file = mExplorerAdapter.getFile(pos);
		browse(file);
	}

	@Override
	public void show() {
		show(FileUtils.getSDCardEntry());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_switch_samba) {
			// The root picker receives the browse filter, and its chosen entry flows back through
			// browse.
			RootEntriesDialog.showDialog(getContext(),
					new IOnFileLoadListener() {

						@Override
						public void onLoad(ExplorerEntry file) {
							browse(file);
						}

					}, mFilterToBrowse);
		} 
		else if (v.getId() == R.id.btn_ok) {
			ExplorerEntry selected = mExplorerAdapter.getCurrentDirectory();
			// The select filter checks the directory currently shown, not a tapped row. If it
			// fails, a toast names the directory and the dialog stays open.
			if (mFilterToSelect.isValid(selected)) {
				mPickListener.onPick(this, mExplorerAdapter.getCurrentDirectory());
				dismiss();
			} else {
				DialogUtil.showToast(getContext(), getContext().getString(R.string.invalid_directory, selected.getName()));
			}
		} 
		else if (v.getId() == R.id.btn_up) {
			// The parent is looked up asynchronously. A null result, as at a root, leaves the view
			// unchanged.
			FileUtils.getParentAsync(getContext(),
					mExplorerAdapter.getCurrentDirectory(),
					new TaskCallBack.SimpleTaskCallback<ExplorerEntry>() {

						@Override
						public void onSuccess(ExplorerEntry result) {
							if (result != null)
								browse(result);
						}

						@Override
						public void onFail(Throwable exception) {
							DialogUtil.showError(DestinationDialog.this.getContext(), exception.getMessage());
							exception.printStackTrace();
						}

					});
		} else if (v.getId() == R.id.btn_cancel) {
			dismiss();
		}
	}

	static class ExplorerDirectoryAdapter extends ExplorerBaseAdapter {
		int iconSize = -1;
		private int mBrowseGeneration;

		public ExplorerDirectoryAdapter(Context context) {
			super(context);
			mCurrentSortType = 101;
			disableThumb();
			iconSize = (int) context.getResources().getDimension(
					R.dimen.thumb_size_small);
		}

		@Override
		public void SetCurrentDirectory(ExplorerEntry file) {
			super.SetCurrentDirectory(file);
			// Each call bumps the generation, and only the callback holding the latest value may
			// add rows. For example, if A is opened (generation 1) and then B (generation 2), a
			// late result for A compares 1 with 2 and is dropped.
			final int generation = ++mBrowseGeneration;
			TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>> callback = new TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>>() {

				@Override
				public void onSuccess(ArrayList<ExplorerEntry> result) {
					if (generation == mBrowseGeneration)
						ExplorerDirectoryAdapter.this.addAll(result);
				}

				@Override
				public void onFail(Throwable exception) {
					// Failures are not checked against the generation, so an error from an earlier
					// listing still reaches handleException.
					ExplorerDirectoryAdapter.this.handleException(exception);
				}
			};

			// Clearing before the task starts removes the old rows at once, before the new listing
			// arrives.
			clear();
			BrowseTask.browse(getContext(), file, showHidden, true, callback);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item_simple_small, null);
				holder = new ViewHolder();
				holder.mFileName = (TextView) convertView
						.findViewById(R.id.list_item_file_name);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			final ExplorerEntry file = getFile(position);
			// The icon is wrapped at the small thumbnail size on every bind, so all rows line up
			// whatever the drawable's own size.
			Drawable icon = new SizedDrawable(getResources().getDrawable(
					file.getIconResId()), iconSize, iconSize);
			holder.mFileName.setText(file.getName());
			holder.mFileName.setCompoundDrawables(icon, null, null, null);
			return convertView;
		}
	
	}

	private static class ViewHolder {
		TextView mFileName;
	}

	/**
	 * onPick receives the dialog and the accepted directory, and the dialog dismisses itself right
	 * after this call returns.
	 */
	public interface IOnDestinationPickListener {
		void onPick(Dialog dialog, ExplorerEntry file);
	}
}
