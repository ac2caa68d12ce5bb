/*
 * Shows the entries collected in the shared temp box and lets the user add to it, clear it or
 * remove from it. The adapter is filled from the TempBoxHolder singleton when the activity is
 * created. Changes are requested through the ActionExcutorFragment found by tag, and the adapter
 * updates only when that fragment calls back into onAction. When the preference allows it, drops
 * from other views add entries, and the views are highlighted for the length of each drag. The
 * more button opens a quick-action menu for selection and removal.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerDragArgs;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.IOnActionListener;
import com.mivavan.filemanager.android.engine.TempBoxHolder;
import com.mivavan.filemanager.android.ui.adapter.TempFilesAdapter;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.view.ExplorerListView;
import com.mivavan.filemanager.utils.ResourceHelper;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;
import vn.lmchanh.lib.widget.gesture.widget.GestureTextView;
import vn.lmchanh.lib.widget.quickaction.gallery.ActionItem;
import vn.lmchanh.lib.widget.quickaction.gallery.QuickAction;

public class TemporaryFragment extends CollapsibleFragment implements
		IOnActionListener, View.OnClickListener {
	public static final String FRAGMENT_TAG = "TemporaryFragment";
	/**
	 * Found by tag in onActivityCreated; it runs the add, clear and remove actions this fragment
	 * asks for and reports them back through onAction.
	 */
	private ActionExcutorFragment mExcutorFragment;
	private ExplorerListView mTempsList;
	private TempFilesAdapter mTempAdapter;
	/**
	 * Retained fragment that opens an entry when it is tapped in the list.
	 */
	private ExplorerRetainFragment mExplorerRetainer;
	/**
	 * Empty view of the list; it is also a drop target, so a drop can land while the list shows
	 * nothing, and during drags it switches between a hint and the empty text.
	 */
	private GestureTextView mEmptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_temporary, null);
		mTempsList = (ExplorerListView) root.findViewById(R.id.list_temp_files);
		mEmptyText = (GestureTextView) root
				.findViewById(R.id.text_empty_temporary);
		// The list hides itself and shows this text whenever the adapter has no entries.
		mTempsList.setEmptyView(mEmptyText);

		root.findViewById(R.id.btn_more).setOnClickListener(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sibling fragments are looked up by tag, so they must already be added to the same
		// fragment manager by now; the executor is used at once.
		mExplorerRetainer = (ExplorerRetainFragment) getFragmentManager()
				.findFragmentByTag("ExplorerRetainFragment");

		mExcutorFragment = (ActionExcutorFragment) getFragmentManager()
				.findFragmentByTag("ActionExcutorFragment");
		// Registering here is what routes action results back into onAction.
		mExcutorFragment.addActionListener(this);

		mTempAdapter = new TempFilesAdapter(getActivity());
		// Seeds the adapter with the entries the shared holder already has, so a recreated
		// fragment shows what was collected earlier.
		mTempAdapter.addAll(TempBoxHolder.getInstance().getAll());
		mTempAdapter.setAdapterView(mTempsList);
		mTempsList.setAdapter(mTempAdapter);

		mTempsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View item,
					int position, long id) {
				// Tapping an entry opens it through the retained explorer fragment.
				mExplorerRetainer.load(mTempAdapter.getFile(position));
			}

		});

		// --==== Setup toggle ===--
		mToggleHelper = new ToggleHelper();
		mToggleHelper.setup(getView());
	}
	
	@Override
	public void postSetup() {
		// Drag-and-drop is wired here rather than in onActivityCreated; DragDropFragment is looked
		// up by tag, so it must be present by this call.
		setupDragDrop();
	}

	private void setupDragDrop() {
		// When the preference is off nothing is registered, and the list and empty text behave as
		// plain views.
		if (ExplorerPreference.getInstance().isEnableDragAndDrop()) {
			// Three backgrounds: transparent when idle, a theme indicator while a foreign drag is
			// running, and a theme hover colour while it is over a target.
			final int normalResId = R.color.transparent;
			final int dragDropIndicResId = ResourceHelper.getThemeResourceId(
					getActivity(), R.attr.dragDropIndicBackground);
			final int hoverResId = ResourceHelper.getThemeResourceId(
					getActivity(), R.attr.itemHoverBackground);
			final DragDropFragment dragDropFragment = (DragDropFragment) getFragmentManager()
					.findFragmentByTag("DragDropFragment");
			GestureListener gestureListener = new GestureListener.LazyGestureListener() {

				@Override
				public void onGestureExcute(GestureSource view, int x, int y,
						GestureArgs args, GestureTarget vTarget) {
					// Only drops that carry explorer entries count, and a drag that started in
					// this list is ignored, so entries are not added again. The add goes through
					// the executor, and the list grows only when onAction hears back.
					if (args instanceof ExplorerDragArgs) {
						ExplorerEntry[] srcFiles = ((ExplorerDragArgs) args)
								.getFiles();
						if (view != mTempsList)
							mExcutorFragment.doAction(R.id.action_add_to_temp,
									srcFiles);
					}
				}
			};

			GestureInOutListener.LazyGestureInOutListener inOutListener = new GestureInOutListener.LazyGestureInOutListener() {

				@Override
				public void onEnter(GestureSource dragView,
						GestureTarget dropView, int vx, int vy, int x, int y,
						GestureTempView vTempview, GestureArgs args) {
					// onExit puts back the indicator background set at drag start, not the
					// transparent one, because the drag is still running.
					if (dragView != mTempsList)
						((View) dropView).setBackgroundResource(hoverResId);
				}

				@Override
				public void onExit(GestureSource dragView,
						GestureTarget dropView, int vx, int vy, int x, int y,
						GestureTempView vTempview, GestureArgs args) {
					if (dragView != mTempsList)
						((View) dropView)
								.setBackgroundResource(dragDropIndicResId);
				}

			};
			mTempsList.setGestureInOutListener(inOutListener);
			mEmptyText.setGestureInOutListener(inOutListener);

			// Both views join the shared observer as drop targets, so either can receive the
			// gesture.
			DragDropObverser obverser = dragDropFragment.getObverser();
			obverser.addDroppable(mTempsList);
			obverser.addDroppable(mEmptyText);
			dragDropFragment.addGestureListener(new GestureListener.LazyGestureListener() {

				@Override
				public void onGestureStart(GestureSource view, int x, int y,
						GestureArgs obj) {
					// For drags from elsewhere, both drop areas are marked for the whole gesture
					// and the empty text shows a hint; onGestureEnd undoes both.
					if (view != mTempsList) {
						mTempsList.setBackgroundResource(dragDropIndicResId);
						mEmptyText.setBackgroundResource(dragDropIndicResId);
						mEmptyText.setText(R.string.temp_box_hint);
					}
				}

				@Override
				public void onGestureEnd(GestureSource view) {
					if (view != mTempsList) {
						mTempsList.setBackgroundResource(normalResId);
						mEmptyText.setBackgroundResource(normalResId);
						mEmptyText.setText(R.string.empty);
					}
				}

			});

			mTempsList.setGestureObserver(obverser);
			mTempsList.setGestureListener(gestureListener);
			mEmptyText.setGestureListener(gestureListener);
		}
	}

	protected void showAction(final View anchor) {
		QuickAction quick = new QuickAction(getActivity());
		quick.addActionItem(new ActionItem(getString(R.string.select_all)));
		quick.addActionItem(new ActionItem(getString(R.string.unselect_all)));
		quick.addActionItem(new ActionItem(getString(R.string.select_reverse)));
		quick.addActionItem(new ActionItem.DividerItem());
		quick.addActionItem(new ActionItem(getString(R.string.clear_temps)));
		quick.addActionItem(new ActionItem(getString(R.string.remove_selection)));
		quick.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(int pos) {

				// Positions follow the order in which items were added: 0 select all, 1 unselect
				// all, 2 invert, 3 the divider with no branch, 4 clear, 5 remove selection.
				switch (pos) {
				case 0:
					int selected;
					mTempAdapter.selectAll();
					// The toast reports the count after the change; for example, selecting all in
					// a list of 7 shows the plural form for 7.
					selected = mTempAdapter.getSelectedCount();
					DialogUtil.showToast(getActivity(), getActivity()
							.getResources().getQuantityString(
									R.plurals.item_selected, selected, selected));
					break;
				case 1:
					mTempAdapter.unselectAll();
					break;
				case 2:
					mTempAdapter.selectInverse();
					selected = mTempAdapter.getSelectedCount();
					DialogUtil.showToast(getActivity(), getActivity()
							.getResources().getQuantityString(
									R.plurals.item_selected, selected, selected));
					break;
				case 4:
					mTempAdapter.unselectAll();
					mExcutorFragment.doAction(R.id.action_clear_temp,
							mTempAdapter.getSelected());
					break;
				case 5:
					// getSelected() is read before unselectAll(), so the executor receives the
					// entries that were selected.
					mExcutorFragment.doAction(R.id.action_remove_temp,
							mTempAdapter.getSelected());
					mTempAdapter.unselectAll();
					break;
				}
			}
		});
		quick.show(anchor);
	}

	@Override
	public void onAction(int action, ExplorerEntry... files) {
		// The adapter changes only here, after the executor reports the action; a clear empties
		// the whole list whatever files are passed.
		if (action == R.id.action_add_to_temp) {
			mTempAdapter.add(files);
			mTempAdapter.notifyDataSetChanged();
		} else if (action == R.id.action_clear_temp) {
			mTempAdapter.clear();
			mTempAdapter.notifyDataSetChanged();
		} else if (action == R.id.action_remove_temp) {
			mTempAdapter.remove(files);
			mTempAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_more) {
			showAction(v);
		}
	}
}
