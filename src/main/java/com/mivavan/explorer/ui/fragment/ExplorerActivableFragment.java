/*
 * Abstract base for explorer panes that switch between normal and multi-selection modes, open
 * per-file context menus and supply the quick-action panel. Mode requests go through onModeChange
 * to a MultiChoiceHelper, which switches the IMultichoice model and swaps a normal view for a
 * selected-count label. getMultiChoiceActions builds the actions offered for the current
 * selection, adding music actions when a plain sound file is selected. The helper and collaborator
 * fragments are not assigned here: mMultichoiceHelper must be set before getCurrentMode or
 * onModeChange runs, and mExcutorFragment before a context-menu action fires.
 */
package com.mivavan.explorer.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivavan.common.dialog.DialogUtil;
import com.mivavan.explorer.ExplorerConst.ExplorerMode;
import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.IConfigChangedListener;
import com.mivavan.explorer.engine.IMultichoice;
import com.mivavan.explorer.engine.IOnActionListener;
import com.mivavan.explorer.engine.IOnExplorerModeChangedListener;
import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorer.ui.view.TouchLinearLayout.OnActiveListener;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel.IQuickActionCreatable;
import com.mivavan.explorer.utils.ExplorerDialogUtil;
import com.mivavan.explorer.utils.ViewAnimator;
import com.mivavan.explorer.utils.ViewAnimator.DIRECTION;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.ActionSet;

public abstract class ExplorerActivableFragment extends ExplorerBaseFragment implements
		IConfigChangedListener, IOnExplorerModeChangedListener, IQuickActionCreatable, OnActiveListener, IOnActionListener {
	
	protected ActionExcutorFragment mExcutorFragment;
	protected MultiChoiceHelper mMultichoiceHelper;
	protected DragDropFragment mDragDropFragment;
	protected ExplorerRetainFragment mExplorerRetainer;
		
	public static boolean MULTI_INSTANCE = false;

	protected boolean isActive = false;
	
	public ExplorerMode getCurrentMode() {
		return mMultichoiceHelper.getCurrentMode();
	}

	@Override
	public void onModeChange(ExplorerMode newMode) {
		// For example, if the current mode is MULTI and MULTI is requested, NORMAL is passed on.
		// If the current mode is NORMAL and MULTI is requested, MULTI is passed on unchanged.
		ExplorerMode mode = newMode;
		if (mMultichoiceHelper.getCurrentMode() == newMode
				&& newMode == ExplorerMode.MULTI) {
			// requesting multi mode again switches back to normal
			mode = ExplorerMode.NORMAL;
		} 
		mMultichoiceHelper.onModeChange(mode);

	}			

	
	protected void showContextMenu(ExplorerEntry file) {		
		ExplorerDialogUtil.showContextMenu(file, getActivity(), new IOnActionListener() {						
			@Override
			public void onAction(int actionId, ExplorerEntry... files) {
				// Only files[0] is forwarded because the menu is opened for the single file passed
				// to showContextMenu.
				mExcutorFragment.doAction(actionId, files[0]);
			}
		});				
	}
	
	/**
	 * Six base actions are always present. The play-related pair is appended at most once, after
	 * them.
	 */
	protected static ActionSet getMultiChoiceActions(Context context, IMultichoice<ExplorerEntry> multichoice) {
		ActionSet mActions = new ActionSet();
				
		mActions.add(R.string.copy, R.drawable.copy, R.id.action_copy_to);
		mActions.add(R.string.cut, R.drawable.cut, R.id.action_cut_to);
		mActions.add(R.string.delete, R.drawable.ic_delete, R.id.action_delete);
		mActions.add(R.string.zip, R.drawable.zip, R.id.action_zip_to);
		mActions.add(R.string.add_bookmark, R.drawable.ico_bookmark, R.id.action_add_bookmark);
		mActions.add(R.string.send, R.drawable.ico_share, R.id.action_send);
		
		if (multichoice.getSelectedCount() > 0) {
			for (ExplorerEntry file : multichoice.getSelected()) {
				// Compressed entries are skipped even when they are sound files. For example, a
				// selection of an image and a plain mp3 entry adds the pair, but a selection whose
				// only sound file is inside an archive does not.
				if (!(file instanceof CompressedEntry) && file.getType() == FileType.SOUND) {
					mActions.add(R.string.add_to_playlist, R.drawable.ico_play, R.id.action_add_to_playlist, 0);
					mActions.add(R.string.play_music, R.drawable.ico_play, R.id.action_play_music, 0);
					// Stops after the first match so the pair is added once, however many sound
					// files are selected.
					break;
				}
			}
		}
	    
		return mActions;
	}
	
	
	
	protected class MultiChoiceHelper implements
			IOnExplorerModeChangedListener {
		/**
		 * The model that owns both the current mode and the selection. The helper only mirrors it
		 * in views.
		 */
		private IMultichoice<ExplorerEntry> mMultiChoice;
		private TextView mNumOfFileText = null;
		private View mNormalView = null;
		
		public MultiChoiceHelper(
				IMultichoice<ExplorerEntry> multiChoice) {
			mMultiChoice = multiChoice;
		}
		
		/**
		 * Either view may be null. onModeChange and refreshText check each one before using it.
		 */
		public void setMultiView(View normalView, TextView multiText) {
			mNormalView = normalView;
			mNumOfFileText = multiText;
		}

		@Override
		public ExplorerMode getCurrentMode() {
			return mMultiChoice.getCurrentMode();
		}
		
		@Override
		public void onModeChange(ExplorerMode newMode) {		
			// Does nothing when the mode is already current, so views are not toggled or
			// re-animated on a repeated request.
			if (newMode != mMultiChoice.getCurrentMode()) {
				// The model is switched before the content check. On empty content in MULTI, the
				// views stay as they are and a toast is shown.
				mMultiChoice.changeMode(newMode);
				switch (newMode) {
				case MULTI:
					if (!mMultiChoice.isContentEmpty()) {
						if (mNormalView != null) {
							mNormalView.setVisibility(View.GONE);
						}
						if (mNumOfFileText != null) {
							mNumOfFileText.setVisibility(View.VISIBLE);
							refreshText();
							ViewAnimator.show(getActivity(), mNumOfFileText, DIRECTION.LEFT);
						}
					} else {
						DialogUtil.showToast(getActivity(), R.string.err_multichoice_empty);
					}
					break;
				case NORMAL:
					if (mNumOfFileText != null) {
						mNumOfFileText.setVisibility(View.GONE);									
					}
					if (mNormalView != null) {
						mNormalView.setVisibility(View.VISIBLE);
						refreshText();
						ViewAnimator.show(getActivity(), mNormalView, DIRECTION.LEFT);
					}
					break;
				}
			}
		}	
		
		
		/**
		 * count both selects the plural form of item_selected and fills its number placeholder.
		 */
		protected void refreshText() {	
			if (mNumOfFileText != null) {
				int count = mMultiChoice.getSelectedCount();
				mNumOfFileText.setText(getResources().getQuantityString(
						R.plurals.item_selected, count, count));
			}
		}
		
		public void selectAll() {
			// Select-all is skipped on empty content. unselectAll has no such guard and always
			// refreshes the label.
			if (!mMultiChoice.isContentEmpty()) {
				mMultiChoice.selectAll();
				refreshText();
			}
		}
		
		public void unselectAll() {
			mMultiChoice.unselectAll();	
			refreshText();
		}
		
		public boolean isSelectedAll() {
			// Compares selected and total counts, so empty content with nothing selected gives 0
			// == 0 and returns true.
			return mMultiChoice.getSelectedCount() == mMultiChoice.getCount();
		}		
	}
}
