/*
 * Shows the bookmark list in a drawer-themed panel and lets files be dragged onto it. onCreateView
 * inflates the layout and looks up the views, and onActivityCreated then builds the adapter, wires
 * drag and drop and loads the list, so onCreateView must run first. The list's root is a fresh
 * BookmarkRootEntry. Dropping files on a list item runs a drop action through
 * FileUtils.excuteDrop, and dropping on the hint text asks the executor fragment to add them as
 * bookmarks. onAction reloads the list whenever bookmarks change.
 */
package com.mivavan.explorer.ui.fragment;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.ExplorerDragArgs;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.explorer.ui.adapter.FilteredExplorerAdapter;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.dragdrop.DragDropObverser;
import com.mivavan.explorer.ui.gesture.listener.GestureListener.LazyGestureListener;
import com.mivavan.explorer.ui.gesture.widget.GestureTextView;
import com.mivavan.explorer.ui.view.ExplorerView;
import com.mivavan.explorer.ui.view.TouchLinearLayout;
import com.mivavan.explorer.utils.FileUtils;

public class BookmarkFragment extends BaseExplorerFragment {
    /**
     * Made visible while the panel is active and hidden otherwise; see onActiveChanged.
     */
    private View mActivedIndic;
    /**
     * Registered as a drop target with the shared observer; files dropped here become bookmarks.
     */
    GestureTextView mDropHint;
    private TextView mTitleText;

    public BookmarkFragment() {
    }

    private void loadBookmarks() {
        // Points the adapter at a new root entry on every call, so the list is rebuilt from the
        // current bookmarks; mAdapter must already exist.
        mAdapter.setCurrentDirectory(getCurrentFile());
    }

    private void setupDragDrop() {
        final LazyGestureListener dragListener = new LazyGestureListener() {
            @Override
            public void onGestureExcute(GestureSource gestureInfo, int x, int y,
                                        GestureArgs args, GestureTarget target) {
                // Assumes every gesture reaching this listener carries ExplorerDragArgs.
                final ExplorerEntry[] files = ((ExplorerDragArgs) args).getFiles();
                if (target == mExplorerView) {
                    final ExplorerEntry fileAt = mExplorerView.getFileAt(target, x, y);
                    // A drop on empty space inside the list, where no entry is found, does
                    // nothing.
                    if (fileAt != null) {
                        // Dropping a single item back onto itself opens its context menu
                        if (target == gestureInfo &&
                                files.length == 1 && files[0].equals(fileAt)) {
                            showContextMenu(mExplorerView.getView(x, y), fileAt);
                        } else {
                            // The chosen action is applied to the dragged files combined with the
                            // target through FileUtils.union, e.g. files a and b dropped on entry
                            // c give the union of a, b and c.
                            Consumable<ACTION> consumable = new Consumable<ACTION>() {
                                @Override
                                public boolean consume(final ACTION action) {
                                    ExplorerEntry[] entrys = FileUtils.union(files, fileAt);
                                    mExcutorFragment.doAction(action, entrys);
                                    return true;
                                }
                            };

                            // The callback above is what turns the action picked for this drop
                            // into an executor call.
                            FileUtils.excuteDrop(getActivity(), consumable, files, fileAt);
                        }
                    }
                } else if (target == mDropHint) {
                    mExcutorFragment.doAction(ACTION.ADD_BOOKMARK, files);
                }
            }
        };

        // Hint and title animation starts only for drags begun outside this list. isAdded guards
        // the case where the retained drag fragment still calls back after this fragment is
        // detached.
        mDragDropFragment.addGestureListener(new GestureViewAnimator() {
            @Override
            public void onGestureStart(GestureSource gestureSource, int x, int y, GestureArgs args) {
                if (!isAdded()) return;
                if (((ExplorerDragArgs) args).getAdapterView() != mExplorerView)
                    super.onGestureStart(gestureSource, x, y, args);
            }
        }.setup(getActivity(), mTitleText, mDropHint));

        DragDropObverser dragDropObverser = mDragDropFragment.getObverser();

        // The list and the hint share one listener; onGestureExcute tells them apart by the
        // target.
        mExplorerView.setupDragDrop(dragDropObverser, dragListener);

        mDropHint.setGestureListener(dragListener);
        mDropHint.setGestureInOutListener(new HoveringGestureInOutListener());
        dragDropObverser.addDroppable(mDropHint);
    }

    @Override
    public ExplorerEntry getCurrentFile() {
        return new BookmarkRootEntry(getActivity());
    }


    @Override
    public void onAction(ACTION action, ExplorerEntry... files) {
        switch (action) {
            case ADD_BOOKMARK:
            case REMOVE_BOOKMARK:
            case CLEAR_BOOKMARK:
                loadBookmarks();
                break;
            case REFRESH:
                // Expects at least one entry; only a refresh of a bookmark root reloads, and all
                // other refreshes are ignored.
                if (files[0] instanceof BookmarkRootEntry) {
                    loadBookmarks();
                }
                break;
        }
    }

    @Override
    public boolean onActiveChanged(boolean actived) {
        // The indicator changes only when the base class accepts the change, and its result is
        // passed on.
        if (super.onActiveChanged(actived)) {
            if (isAdded())
                mActivedIndic.setVisibility(actived ? View.VISIBLE : View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before setupDragDrop and loadBookmarks; onPostActivityCreated
        // runs last, after all wiring.
        mAdapter = new FilteredExplorerAdapter(getActivity());
        mAdapter.loadSetting();
        mAdapter.setAdapterView(mExplorerView);
        mExplorerView.setAdapter(mAdapter);

        mExplorerView.setOnItemClickListener(this);

        mMultichoiceHelper = new MultiChoiceHelper(mAdapter);

        setupDragDrop();

        loadBookmarks();

        super.onPostActivityCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // If the themed context cannot be built, the original inflater is kept and inflation
            // goes on unthemed.
            inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), ExplorerPreference.getDrawerThemeResId(getActivity())));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Inflated without a parent; the root must be a TouchLinearLayout so it can report
        // activation to this fragment.
        TouchLinearLayout rootView = (TouchLinearLayout) inflater.inflate(R.layout.fragment_bookmark, null);
        rootView.setOnActiveListener(this);

        mActivedIndic = find(rootView, R.id.layout_actived_indic);
        mTitleText = (TextView) find(rootView, R.id.text_title);
        mDropHint = (GestureTextView) find(rootView, R.id.text_drop_hint);
        mExplorerView = (ExplorerView) find(rootView, R.id.explorerview);
        mExplorerView.setEmptyView(find(rootView, R.id.text_empty));
        mTitleText.setText(R.string.bookmarks);
        mDropHint.setText(R.string.drop_to_bookmark);

        return rootView;
    }
}
