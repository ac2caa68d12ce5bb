/*
 * Provides a file search panel in which the user picks a root directory, keyword and filter
 * options, runs a search through SearchAdapter, and sees matches stream into a result list; named
 * search rules are saved in ExplorerDatabase and listed on the first page of a ViewSwitcher, with
 * results on the second. onCreateView binds the views, onActivityCreated finds the sibling retain
 * and action fragments and wires adapters and listeners, and the Search button turns the form into
 * a SearchFilter with getRule and hands it to the adapter, whose SearchCallback updates the count
 * and status. The isSearching flag is shared across the class: while it is true, onLoad keeps the
 * root directory fixed and onAction leaves the results alone. The canNotifyList flag, driven by
 * scroll state, decides whether each reported match refreshes the list.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.common.menuinflater.SimpleMenu;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerDragArgs;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.IOnActionConfirmListener;
import com.mivavan.filemanager.android.engine.IOnActionListener;
import com.mivavan.filemanager.android.engine.IOnFileLoadListener;
import com.mivavan.filemanager.android.engine.database.ExplorerDatabase;
import com.mivavan.filemanager.android.engine.task.SearchTask.SearchFilter;
import com.mivavan.filemanager.android.ui.adapter.SearchAdapter;
import com.mivavan.filemanager.android.ui.dialog.DestinationDialog;
import com.mivavan.filemanager.android.ui.dialog.DestinationDialog.IOnDestinationPickListener;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.dialog.InputDialog;
import com.mivavan.filemanager.android.ui.dialog.InputDialog.OnInputListener;
import com.mivavan.filemanager.android.ui.view.ExplorerListView;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.filemanager.utils.FileUtils.FilterOnDeviceOnly;
import com.mivavan.filemanager.utils.FileUtils.FilterOnlyLocal;
import com.mivavan.filemanager.utils.ResourceHelper;

import java.io.IOException;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener.LazyGestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener.LazyGestureListener;

public class SearchFragment extends CollapsibleFragment implements
        OnClickListener, OnItemClickListener, OnItemLongClickListener, OnScrollListener, IOnFileLoadListener, IOnActionListener {

    public static final String FRAGMENT_TAG = "SearchFragment";

    private SearchAdapter mSearchAdapter;

    private ViewSwitcher mSearchSwitcher;
    private ListView mSearchRuleList;
    private TextView mSearchStatusText;

    private EditText mSearchKeyEdit;
    private EditText mSearchPathEdit;
    private ScrollView mConfigScroll;

    private CheckBox mSearchDirectoryCheck;
    private CheckBox mSearchSubdirectoryCheck;
    private CheckBox mSearchRegex;
    private CheckBox mSearchSecure;
    private EditText mLargerSizeEdit;
    private EditText mSmallerSizeEdit;
    private EditText mExtensionEdit;

    /**
     * Root of the next search; null until onLoad receives a directory, and it is the only method
     * that assigns it, so the Search click checks it with FileUtils.searchable before starting.
     */
    private ExplorerEntry mRootDirectory = null;

    private Button mSearchBtn;
    private ImageButton mGoAdvanceBtn;
    private ExplorerRetainFragment mExplorerRetainer;
    private ActionExcutorFragment mActionExcutor;
    private ProgressBar mProgressCirle;
    /**
     * Number of matches in the current search: reset to 0 on each Search click, incremented once
     * per onReport, and shown in the status text.
     */
    private int mNumOfResult = 0;

    private ExplorerListView mSearchListView;

    /**
     * False while the result list is being touched or flung and true when it is idle; onReport
     * skips the adapter refresh and status update while it is false, though the count still grows.
     */
    private Boolean canNotifyList = true;

    /**
     * True from the Search click until doFinalize runs on success or failure.
     */
    boolean isSearching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, null);
        mSearchSwitcher = (ViewSwitcher) v.findViewById(R.id.search_switcher);
        mSearchRuleList = (ListView) v.findViewById(R.id.list_search_rule);
        mSearchStatusText = (TextView) v.findViewById(R.id.text_search_status);

        mSearchKeyEdit = (EditText) v.findViewById(R.id.edit_search_input);
        mSearchPathEdit = (EditText) v.findViewById(R.id.edit_search_path);
        mConfigScroll = (ScrollView) v.findViewById(R.id.scroll_search_config);
        mSearchDirectoryCheck = (CheckBox) v.findViewById(R.id.check_search_directory);
        mSearchSubdirectoryCheck = (CheckBox) v.findViewById(R.id.check_search_subdirectory);
        mSearchRegex = (CheckBox) v.findViewById(R.id.check_search_regex);
        mSearchSecure = (CheckBox) v.findViewById(R.id.check_search_secure);
        mLargerSizeEdit = (EditText) v.findViewById(R.id.edit_size_larger);
        mSmallerSizeEdit = (EditText) v.findViewById(R.id.edit_size_smaller);
        mExtensionEdit = (EditText) v.findViewById(R.id.edit_extension);

        // With TYPE_NULL the soft keyboard does not edit the path field, so the path changes only
        // through onLoad, either directly or from the change-directory dialog.
        mSearchPathEdit.setInputType(InputType.TYPE_NULL);

        mSearchBtn = (Button) v.findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(this);
        mGoAdvanceBtn = (ImageButton) v.findViewById(R.id.btn_more);
        mGoAdvanceBtn.setOnClickListener(this);

        // The change-directory, save-rule and search-again buttons share onClick with the search
        // and advanced buttons, which tells them apart by view id.
        v.findViewById(R.id.btn_change_dir).setOnClickListener(this);

        mSearchListView = (ExplorerListView) v.findViewById(R.id.list_search_result);

        mProgressCirle = (ProgressBar) v.findViewById(R.id.progress_searching);

        v.findViewById(R.id.btn_save_rule).setOnClickListener(this);
        v.findViewById(R.id.btn_search_again).setOnClickListener(this);
        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Either sibling fragment may be absent; then this fragment gets no file-load or action
        // events, and open does nothing.
        mExplorerRetainer = (ExplorerRetainFragment) findFragmentByTag("ExplorerRetainFragment");
        mActionExcutor = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
        if (mExplorerRetainer != null) {
            mExplorerRetainer.addFileLoadListener(this);
        }
        if (mActionExcutor != null) {
            mActionExcutor.addActionListener(this);
        }

        registerForContextMenu(mSearchListView);
        registerForContextMenu(mSearchRuleList);

        // The adapter is built here because SearchCallback reads a string resource when it is
        // constructed, which needs the fragment attached to its activity.
        mSearchAdapter = new SearchAdapter(getActivity());
        mSearchAdapter.setSearchCallback(new SearchCallback());
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setOnItemClickListener(this);
        mSearchListView.setOnScrollListener(this);

        // SearchRuleAdapter reads every saved filter from the database once, in its constructor,
        // so the code sets a new adapter after each insert or delete to refresh the list.
        mSearchRuleList.setAdapter(new SearchRuleAdapter(getActivity()));
        // Both lists share onItemClick, which compares the AdapterView it receives against each
        // list.
        mSearchRuleList.setOnItemClickListener(this);

        // child 0 holds the saved rules, child 1 the search results
        mSearchSwitcher.setDisplayedChild(0);

        // setup collapsible
        mToggleHelper = new ToggleHelper();
        // The view must already exist here, and onActivityCreated runs after onCreateView has
        // returned it.
        mToggleHelper.setup(getView());
    }

    @Override
    public void postSetup() {
        // Drag and drop is wired separately from onActivityCreated; setupDragDrop needs the
        // DragDropFragment to be found whenever the preference is on.
        setupDragDrop();
    }

    /**
     * This only forwards the stop request to the adapter while a search is running; isSearching
     * itself is cleared only in doFinalize.
     */
    protected void stopSearch() {
        if (isSearching) {
            mSearchAdapter.stopSearch();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        // Both registered views are ListViews, so the menu info is an AdapterContextMenuInfo; the
        // method fills nothing into the ContextMenu and shows a dialog menu through DialogUtil
        // instead.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        int pos = info.position;
        if (view == mSearchListView) {
            // searched files list
            final ExplorerEntry file = mSearchAdapter.getFile(pos);
            showSearchResultContextMenu(file);
        } else if (view == mSearchRuleList){
            final SearchFilter filter =  (SearchFilter) mSearchRuleList.getItemAtPosition(pos);
            showSearchFilterContextMenu(filter);
        }
    }

    private void showSearchResultContextMenu(final ExplorerEntry file) {

        // Only action_browse_parent is handled: it loads the entry's parent into the explorer, and
        // an IOException from getParent is shown as an error dialog.
        DialogUtil.showMenu(getActivity(), file.getName(), R.menu.context_menu_search_file,
                new IOnActionConfirmListener() {
                    public void onAction(int actionId) {
                        if (actionId == R.id.action_browse_parent) {
                            try {
                                open(file.getParent());
                            } catch (IOException e) {
                                DialogUtil.showError(getActivity(), e.getMessage());
                            }
                        }
                    }
                });
    }

    private void showSearchFilterContextMenu(final SearchFilter filter) {
        DialogUtil.showMenu(getActivity(),
                getString(R.string.search),
                SimpleMenu.inflate(getActivity(), R.menu.context_menu_search_filter),
                new IOnActionConfirmListener() {
                    public void onAction(int actionID) {
                        if (actionID == R.id.action_edit_filter) {
                            fillInfo(filter);
                            // btn_more toggles the advanced section, so it is clicked only when
                            // the section is hidden; clicking it while the section is open would
                            // collapse it.
                            if (mConfigScroll.getVisibility() != View.VISIBLE) {
                                mGoAdvanceBtn.performClick();
                            }
                        } else if (actionID == R.id.action_remove_filter) {
                            // The rule is removed from the database, and then a fresh adapter
                            // reloads the remaining rules.
                            ExplorerDatabase.getInstance().deleteSearchRule(filter);
                            mSearchRuleList
                                    .setAdapter(new SearchRuleAdapter(
                                    getActivity()));
                        }
                    }
                });
    }

    /**
     * Registers the result list with the shared drag-drop observer both as a gesture source and as
     * a drop target. A gesture that starts from this list and carries ExplorerDragArgs opens the
     * result menu for its first file, and entering or leaving the list toggles a hover background.
     */
    private void setupDragDrop() {
        if (ExplorerPreference.getInstance().isEnableDragAndDrop()) {
            DragDropFragment dragDropFragment = (DragDropFragment)
                    getFragmentManager().findFragmentByTag("DragDropFragment");

            DragDropObverser observer = dragDropFragment.getObverser();
            mSearchListView.setGestureObserver(observer);
            observer.addDroppable(mSearchListView);

            mSearchListView.setGestureListener(new LazyGestureListener() {
                @Override
                public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args,
                                            GestureTarget target) {
                    if (args instanceof ExplorerDragArgs
                            && source == mSearchListView) {
                        // Only the first entry of the dragged files is used, even if the args
                        // carry several.
                        ExplorerEntry file = ((ExplorerDragArgs) args).getFiles()[0];
                        showSearchResultContextMenu(file);
                    }
                }
            });

            mSearchListView.setGestureInOutListener(new LazyGestureInOutListener() {
                @Override
                public void onEnter(GestureSource source, GestureTarget target, int x, int y,
                                    int touchX, int touchY, GestureTempView tempView, GestureArgs args) {
                    mSearchListView.setBackgroundResource(ResourceHelper
                            .getThemeResourceId(getActivity(),
                            R.attr.itemHoverBackground));
                }

                @Override
                public void onExit(GestureSource source, GestureTarget target, int x, int y,
                                   int touchX, int touchY, GestureTempView tempView, GestureArgs args) {
                    // Fully transparent color, which clears the hover highlight that onEnter set.
                    mSearchListView.setBackgroundColor(0x00000000);
                }
            });
        }
    }

    /**
     * Works as the inverse of getRule: a size of -1 means no limit and is shown as an empty field.
     * The root goes through onLoad, so it is not applied while a search runs or when the saved
     * root is not a directory.
     */
    private void fillInfo(SearchFilter filter) {
        onLoad(filter.mRootDirectory);
        // TextUtils.isEmpty is true for both null and "", so a null keyword becomes an empty
        // field.
        String search = TextUtils.isEmpty(filter.mKeyword) ? "" : filter.mKeyword;
        mSearchKeyEdit.setText(search);

        mSearchDirectoryCheck.setChecked(filter.mSearchDirectory);
        mSearchSubdirectoryCheck.setChecked(filter.mSearchSubDirectory);
        mSearchRegex.setChecked(filter.mIsRegex);
        mSearchSecure.setChecked(filter.mSearchSecure);

        mLargerSizeEdit.setText(filter.mLargerOrEqualKB == -1 ? "" : String
                .valueOf(filter.mLargerOrEqualKB));
        mSmallerSizeEdit.setText(filter.mSmallerOrEqualKB == -1 ? "" : String
                .valueOf(filter.mSmallerOrEqualKB));
        mExtensionEdit.setText(filter.mExtension);
    }

    /**
     * Reads the form into a new SearchFilter; the hidden-files flag comes from the preference, not
     * from the form. A size field is parsed only when it is non-empty and all digits, and
     * otherwise it becomes -1: "512" gives 512, while "5.5" or "" gives -1. A digit string outside
     * int range makes parseInt throw NumberFormatException.
     */
    private SearchFilter getRule() {
        String search = mSearchKeyEdit.getText().toString();

        boolean searchDir = mSearchDirectoryCheck.isChecked();
        boolean searchSub = mSearchSubdirectoryCheck.isChecked();
        boolean searchRegex = mSearchRegex.isChecked();
        boolean searchSecure = mSearchSecure.isChecked();
        boolean searchHidden = ExplorerPreference.getInstance().getShowHidden();
        String extension = mExtensionEdit.getText().toString();

        String largerSizeS = mLargerSizeEdit.getText().toString();
        int largerS = -1;
        if (!TextUtils.isEmpty(largerSizeS)
                && TextUtils.isDigitsOnly(largerSizeS)) {
            largerS = Integer.parseInt(largerSizeS);
        }
        String smallerSizeS = mSmallerSizeEdit.getText().toString();
        int smallerS = -1;
        if (!TextUtils.isEmpty(smallerSizeS)
                && TextUtils.isDigitsOnly(smallerSizeS)) {
            smallerS = Integer.parseInt(smallerSizeS);
        }

        final SearchFilter rule = new SearchFilter(mRootDirectory, searchSub,
                searchSecure, searchHidden, searchDir, search, searchRegex, extension,
                largerS, smallerS);

        return rule;
    }

    /**
     * Called as the retain fragment's file-load listener, by fillInfo and by the destination
     * picker. Non-directories are ignored, and the root stays fixed while a search runs.
     */
    public void onLoad(ExplorerEntry file) {
        if (file.isDirectory() && !isSearching) {
            mRootDirectory = file;
            mSearchPathEdit.setText(mRootDirectory.getPath());
        }
    }

    public void onClick(View v) {
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for every button this listener handles, before the click is
        // dispatched.
        imm.hideSoftInputFromWindow(mSearchKeyEdit.getWindowToken(), 0);

        if (v.getId() == R.id.btn_search) {
            if (!FileUtils.searchable(mRootDirectory)) {
                DialogUtil.showToast(getActivity(), R.string.invalid_search_directory);
            } else {
                mNumOfResult = 0;
                mProgressCirle.setVisibility(View.VISIBLE);
                mSearchStatusText.setText(String.format(
                        getString(R.string.searching_num_result_found), mNumOfResult));
                // isSearching is set before search starts, so file loads arriving during the
                // search cannot change the root that is shown.
                isSearching = true;
                // Shows the results page at once, so matches appear as they are reported.
                mSearchSwitcher.setDisplayedChild(1);
                mSearchAdapter.search(getRule());
            }
        } else if (v.getId() == R.id.btn_more) {
            // Toggles the advanced options and swaps the icon to match: visible goes to GONE with
            // the expand icon, hidden goes to VISIBLE with the collapse icon.
            boolean isShowing = mConfigScroll.getVisibility() == View.VISIBLE;
            mConfigScroll.setVisibility(isShowing ? View.GONE : View.VISIBLE);
            ((ImageButton) v).setImageResource(isShowing ? R.drawable.btn_expand : R.drawable.btn_collapse);
        } else if (v.getId() == R.id.btn_change_dir) {
            IOnDestinationPickListener callback = new IOnDestinationPickListener() {

                public void onPick(Dialog dialog, ExplorerEntry destination) {
                    // The picked entry is validated again before use, and the dialog is dismissed
                    // whether or not the entry is accepted.
                    if (FileUtils.searchable(destination)) {
                        onLoad(destination);
                    } else {
                        String message = String.format(
                                getString(R.string.invalid_directory),
                                destination.getName());
                        DialogUtil.showToast(getActivity(), message);
                    }

                    dialog.dismiss();
                }
            };

            // The picker opens at the current root and applies the two FileUtils filters to the
            // entries it offers.
            DestinationDialog.showDialog(getActivity(), mRootDirectory, new FilterOnDeviceOnly(),
                    new FilterOnlyLocal(), callback);
        } else if (v.getId() == R.id.btn_search_again) {
            // Empties the result list and returns to the saved-rules page.
            mSearchAdapter.clear();
            mSearchSwitcher.setDisplayedChild(0);
        } else if (v.getId() == R.id.btn_save_rule) {
            // The rule is captured when the button is clicked, so edits made to the form while the
            // name dialog is open are not saved; the name entered in the dialog is added to it
            // afterwards.
            final SearchFilter rule = getRule();
            OnInputListener listener = new OnInputListener() {

                public void onInput(String intput) {
                    rule.mName = intput;
                    ExplorerDatabase.getInstance().insertSearchRule(rule);
                    mSearchRuleList
                            .setAdapter(new SearchRuleAdapter(getActivity()));
                }
            };
            InputDialog.showDialog(getActivity(), R.string.search, listener);
        }
    }

    public void onItemClick(AdapterView<?> lv, final View view, int pos, long id) {
        if (lv == mSearchListView) {
            // searched files list
            ExplorerEntry file = (ExplorerEntry) lv.getItemAtPosition(pos);
            // A tapped match is handed to the explorer through open.
            open(file);
        } else if (lv == mSearchRuleList) {
            final SearchFilter filter = (SearchFilter) mSearchRuleList.getItemAtPosition(pos);
            fillInfo(filter);
            // A tapped rule refills the form and runs at once through the Search button, so it
            // passes the same searchable check as a manual search.
            mSearchBtn.performClick();
        }
    }

    public boolean onItemLongClick(AdapterView<?> lv,
                                   View view, int pos, long id) {

        final SearchFilter filter = (SearchFilter) mSearchRuleList
                .getItemAtPosition(pos);

        DialogUtil.showMenu(getActivity(),
                getString(R.string.search),
                SimpleMenu.inflate(getActivity(),
                        R.menu.context_menu_search_filter),
                new IOnActionConfirmListener() {
                    public void onAction(int actionID) {
                        if (actionID == R.id.action_edit_filter) {
                            fillInfo(filter);
                            if (mConfigScroll.getVisibility() != View.VISIBLE) {

                            } else {

                            }
                        } else if (actionID == R.id.action_remove_filter) {

                        }
                    }
                });

        // The form is filled with the rule as soon as the long press happens, before any menu
        // action is chosen.
        fillInfo(filter);

        // Returning true marks the long press as consumed.
        return true;
    }


    /**
     * Loads the entry through the retain fragment; if that fragment was not found, nothing
     * happens.
     */
    protected void open(ExplorerEntry file) {
        if (mExplorerRetainer != null) {
            mExplorerRetainer.load(file);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * When scrolling stops, refreshes resume with the next report; because the count kept growing
     * during the fling, the status then jumps to the full total.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                synchronized (canNotifyList) {
                    canNotifyList = true;
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case OnScrollListener.SCROLL_STATE_FLING:
                synchronized (canNotifyList) {
                    canNotifyList = false;
                }
                break;
        }
    }

    public void onAction(int actionId, ExplorerEntry... files) {
        // Delete, cut and rename drop the affected entries from the results, but only when no
        // search is running; other actions leave the results unchanged.
        if (!isSearching && (actionId == R.id.action_delete || actionId == R.id.action_cut || actionId == R.id.action_rename)) {
            mSearchAdapter.remove(files);
        }
    }

    /**
     * Each callback checks isDetached before touching views, so reports that arrive after the
     * fragment is detached are ignored.
     */
    private class SearchCallback implements TaskCallBack<ExplorerEntry, Void> {

        /**
         * The format string is resolved once, when the callback is created, and reused for every
         * report.
         */
        private String reportString = getString(R.string.searching_num_result_found);

        /**
         * Shared by the success and failure paths; its final notifyDataSetChanged shows any rows
         * whose refresh was skipped during scrolling.
         */
        private void doFinalize() {
            mProgressCirle.setVisibility(View.GONE);
            mSearchAdapter.notifyDataSetChanged();
            isSearching = false;
            mSearchStatusText.setText(getString(R.string.search_done_num_result_found, mNumOfResult));
        }

        public void onSuccess(Void result) {
            if (!isDetached()) {
                doFinalize();
                DialogUtil.showToast(getActivity(),
                        getString(R.string.search_done_num_result_found, mNumOfResult));
            }
        }

        public void onReport(ExplorerEntry report) {
            if (!isDetached()) {
                // The count grows for every report: with 3 reports during a fling, mNumOfResult
                // becomes 3 while the list and status still show the older state until the next
                // refresh.
                mNumOfResult++;
                synchronized (canNotifyList) {
                    if (canNotifyList) {
                        mSearchAdapter.notifyDataSetChanged();
                        mSearchStatusText.setText(String.format(reportString, mNumOfResult));
                    }
                }
            }
        }

        public void onFail(Throwable exception) {
            if (!isDetached()) {
                // Failure finalizes the same way as success, then shows the exception message in
                // an error dialog.
                doFinalize();
                DialogUtil.showError(getActivity(), exception.getMessage());
            }
        }
    }

    /**
     * Lists saved rules by mName; the resource id -1 is passed to ArrayAdapter because getView
     * inflates its own row.
     */
    private class SearchRuleAdapter extends ArrayAdapter<SearchFilter> {

        public SearchRuleAdapter(Context context) {
            super(context, -1, ExplorerDatabase.getInstance().getAllFilters());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView;

            // Inflates a new row only when there is no recycled view to reuse.
            if (convertView == null) {
                textView = (TextView) LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item_search_rule, null);
            } else {
                textView = (TextView) convertView;
            }

            textView.setText(getItem(position).mName);

            return textView;
        }
    }
}
