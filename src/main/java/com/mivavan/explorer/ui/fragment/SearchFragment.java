/*
 * Shows a two-page search screen: page 0 has a keyword field and a list of saved search rules,
 * page 1 shows results as they stream in. performSearch copies the keyword into the current rule
 * mRule, switches to page 1 and hands the rule to SearchAdapter; the SearchCallback created in
 * onActivityCreated then updates mNumOfResult, isSearching and the status views until the search
 * ends. Rules are stored through DbHelper and can be picked, edited, saved under a name or
 * removed. From the results page, the selected entries' paths and a chosen action are returned to
 * the hosting activity as a result intent. onCreateView must bind the views before
 * onActivityCreated wires adapters and listeners to them.
 */
package com.mivavan.explorer.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivavan.explorer.Analytics;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.filter.SearchFilter;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.ui.adapter.SearchAdapter;
import com.mivavan.explorer.ui.dialog.ExplorerDialogUtil;
import com.mivavan.explorer.ui.dialog.InputDialog;
import com.mivavan.explorer.ui.dialog.SearchRuleDialog;
import com.mivavan.explorer.ui.view.ExplorerListView;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.ResourceHelper;
import com.mivavan.explorer.utils.SuperToast;

import java.io.IOException;
import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ExplorerListView mSearchListView;
    /**
     * Package-visible so SearchCallback can add results to it and refresh it.
     */
    SearchAdapter mSearchAdapter;
    private Button mSearchBtn;
    ProgressBar mProgressCirle;
    private ViewSwitcher mSearchSwitcher;
    private EditText mSearchKeyEdit;

    /**
     * Lists saved rules on page 0; after every insert or delete it gets a new SearchRuleAdapter,
     * because an adapter reads the database only when constructed.
     */
    ListView mSearchRuleList;
    TextView mSearchStatusText;
    /**
     * Rule used by the next search; replaced when a saved rule is picked or opened for editing,
     * and its keyword is overwritten by performSearch.
     */
    SearchFilter mRule;
    View mSearchActionBtn;


    /**
     * If still null when the activity is created, it falls back to the SD card entry before the
     * default rule is built.
     */
    protected ExplorerEntry mRootDirectory = null;
    /**
     * Reset to 0 at the start of each search and raised by the callback as results arrive.
     */
    int mNumOfResult = 0;
    /**
     * True from performSearch until the callback finishes or stopSearch runs; the result action
     * panel opens only while it is false.
     */
    boolean isSearching = false;

    final void performSearch() {
        // Validity is checked on mRootDirectory; if it fails, an error toast is shown and nothing
        // else changes.
        if (FileUtils.searchable(mRootDirectory)) {

            Analytics.sendAnalytics(getActivity(), "USAGE",
                    "Perform SEARCH");

            mNumOfResult = 0;
            // An empty keyword is accepted here; onClick asks for confirmation before calling this
            // with an empty field.
            mRule.mKeyword = mSearchKeyEdit.getText().toString();

            mProgressCirle.setVisibility(View.VISIBLE);
            mSearchActionBtn.setVisibility(View.GONE);

            mSearchStatusText.setText(String.format(
                    getString(R.string.searching_num_result_found), mNumOfResult));

            isSearching = true;

            // Child 1 is the result page; child 0 is the input page with the rule list.
            mSearchSwitcher.setDisplayedChild(1);
            mSearchAdapter.search(mRule);
        } else {
            SuperToast.showError(getActivity(), R.string.err_invalid_search_directory);
        }
    }

    /**
     * Opens the rule dialog; on save it asks for a name, assigns it to the dialog's filter,
     * inserts that filter into the database and rebuilds the rule list. Selecting without saving
     * does nothing here.
     */
    final void showRuleEditor(final SearchFilter filter) {

        Analytics.sendAnalytics(getActivity(), "USAGE",
                "Save SEARCH RULE");

        SearchRuleDialog.showSearchRuleDialog(getActivity(), filter, new SearchRuleDialog.RuleEditorListener() {

            @Override
            public void onSaved(SearchFilter filter) {

                Consumable<String> o = new Consumable<String>() {
                    @Override
                    public boolean consume(String mName) {
                        filter.mName = mName;

                        DbHelper.getInstance(getActivity()).insertSearchRule(filter);

                        mSearchRuleList.setAdapter(new SearchRuleAdapter(getActivity()));

                        return true;
                    }
                };

                InputDialog.showDialog(getActivity(), R.string.search, o);


            }

            @Override
            public void onSelected(SearchFilter filter) {
                // DO NOTHING
            }
        });
    }

    /**
     * Item indexes follow the array order: 0 is Edit, 1 is Remove.
     */
    private void showSearchFilterContextMenu(final SearchFilter filter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(new String[]{getString(R.string.edit),
                getString(R.string.remove)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        // Editing also makes the rule current, so the next search uses it.
                        mRule = filter;
                        showRuleEditor(filter);
                        break;
                    }
                    case 1: {
                        DbHelper.getInstance(getActivity()).deleteSearchRule(filter);
                        mSearchRuleList.setAdapter(new SearchRuleAdapter(getActivity()));
                        break;
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * The menu has a single entry, so whatever action is chosen opens the entry's parent through
     * open().
     */
    private void showSearchResultContextMenu(final ExplorerEntry entry) {
        ArrayList<ACTION> menu = new ArrayList<ACTION>();
        menu.add(ACTION.BROWSE_PARENT);

        ExplorerDialogUtil.showMenu(getActivity(), entry.getName(), menu,
                new Consumable<ACTION>() {
                    @Override
                    public boolean consume(ACTION action) {

                        try {
                            // getQuickParent can throw IOException, whose message is shown in an
                            // error dialog.
                            open(entry.getQuickParent(getActivity()));
                        } catch (IOException e) {
                            DialogUtil.showError(getActivity(), e.getMessage());
                        }

                        return true;
                    }
                });

    }

    public boolean isSearching() {
        return isSearching;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both lists get context menus; onCreateContextMenu tells them apart by the view passed
        // in.
        registerForContextMenu(mSearchListView);
        registerForContextMenu(mSearchRuleList);

        // One callback serves as both the adapter's search callback and the list's scroll
        // listener, which is what lets scrolling pause live insertion.
        SearchCallback callback = new SearchCallback(this);

        mSearchAdapter = new SearchAdapter(getActivity());
        mSearchAdapter.setSearchCallback(callback);

        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setOnItemClickListener(this);
        mSearchListView.setOnScrollListener(callback);

        // create seeds the default rules once before loading, unlike the plain constructor used
        // for later refreshes.
        mSearchRuleList.setAdapter(SearchRuleAdapter.create(getActivity()));
        mSearchRuleList.setOnItemClickListener(this);

        mSearchSwitcher.setDisplayedChild(0);

        if (mRootDirectory == null)
            mRootDirectory = FileUtils.getSDCardEntry(getActivity());

        // Built after the root fallback so the fresh, unnamed rule with an empty keyword is rooted
        // at the resolved directory.
        mRule = new SearchFilter(getActivity(), mRootDirectory, true,
                false, false, true, "", false, "", -1, -1);
    }

    @Override
    public void onClick(View view) {
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on every click, before the click is dispatched by view id.
        imm.hideSoftInputFromWindow(mSearchKeyEdit.getWindowToken(), 0);

        if (view.getId() == R.id.text_title) {
            getActivity().onBackPressed();

        } else if (view.getId() == R.id.btn_search) {

            // With an empty keyword, a dialog offers OK to search anyway, Edit search rule to open
            // the editor, or Cancel, which has no case and just closes.
            if (TextUtils.isEmpty(mSearchKeyEdit.getText().toString())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.search);
                builder.setMessage(R.string.confirm_keyword_empty);
                DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                performSearch();
                                break;
                            }

                            case DialogInterface.BUTTON_NEUTRAL: {
                                showRuleEditor(mRule);
                                break;
                            }
                        }

                    }
                };

                builder.setPositiveButton(android.R.string.ok, o);
                builder.setNegativeButton(android.R.string.cancel, o);
                builder.setNeutralButton(R.string.edit_search_rule, o);
                builder.show();

            } else {
                performSearch();
            }
        } else if (view.getId() == R.id.btn_more) {

            showRuleEditor(mRule);

        } else if (view.getId() == R.id.btn_search_again) {

            // Stops a running search, clears the results and returns to the input page.
            if (isSearching())
                stopSearch();
            // Results are cleared and the page switched back even when no search was running.
            mSearchAdapter.clear();
            mSearchSwitcher.setDisplayedChild(0);

        } else if (view.getId() == R.id.btn_result_more) {
            // The action panel is offered only once the search has finished or been stopped.
            if (!isSearching()) {
                QuickActionPanel panel = new QuickActionPanel(getActivity());

                // The first action toggles between select all and unselect all depending on the
                // current selection.
                if (mSearchAdapter.getSelectedCount() > 0)
                    panel.addAction(R.string.unselect_all, R.drawable.ic_action_select_none);
                else
                    panel.addAction(R.string.select_all, R.drawable.ic_action_select_all);

                panel.addAction(ACTION.DELETE);
                panel.addAction(ACTION.COPY);
                panel.addAction(ACTION.CUT);
                panel.addAction(ACTION.ADD_BOOKMARK);
                panel.addAction(ACTION.ADD_TO_TEMP);

                panel.setOnActionItemClickListener(new QuickActionPanel.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Positions follow the order of the addAction calls: 0 is the select
                        // toggle, then 1 delete, 2 copy, 3 cut, 4 bookmark, 5 add to temp;
                        // reordering the actions means updating this switch.
                        if (position == 0) { // SELECT/UNSELECT ALL
                            if (mSearchAdapter.getSelectedCount() > 0)
                                mSearchAdapter.unselectAll();
                            else
                                mSearchAdapter.selectAll();

                        } else {
                            ACTION actionSelected = null;
                            switch (position) {
                                case 1:
                                    actionSelected = ACTION.DELETE;
                                    break;
                                case 2:
                                    actionSelected = ACTION.COPY;
                                    break;
                                case 3:
                                    actionSelected = ACTION.CUT;
                                    break;
                                case 4:
                                    actionSelected = ACTION.ADD_BOOKMARK;
                                    break;
                                case 5:
                                    actionSelected = ACTION.ADD_TO_TEMP;
                                    break;
                            }

                            // Positions outside 1 to 5 leave everything unchanged.
                            if (actionSelected == null)
                                return;

                            if (isSearching())
                                stopSearch();

                            // Return the selected paths and action to the caller
                            ExplorerEntry[] entryList = mSearchAdapter.getSelected();
                            // Example: two selected entries give a two-element path array in the
                            // order getSelected returns them.
                            String[] paths = new String[entryList.length];
                            for (int i = 0; i < entryList.length; i++) {
                                paths[i] = entryList[i].getPath();
                            }

                            Intent data = new Intent();
                            // The action travels as the enum's name string, so the receiver must
                            // match it against ACTION names.
                            data.putExtra("com.mivavan.filemanager/action", actionSelected.name());
                            data.putExtra("com.mivavan.filemanager/paths", paths);
                            getActivity().setResult(Activity.RESULT_OK, data);
                            // Finishing closes the hosting activity, which delivers the result set
                            // above.
                            getActivity().finish();
                        }
                    }
                });

                panel.show(view);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Both registered views are adapter-backed lists, so the menu info is an
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        if (v == mSearchListView) {
            showSearchResultContextMenu(mSearchAdapter.getItem(position));

        } else if (v == mSearchRuleList) {
            showSearchFilterContextMenu((SearchFilter) mSearchRuleList.getItemAtPosition(position));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // If building the themed inflater throws, the stack trace is printed and the original
            // inflater is used.
            ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(),
                    ExplorerPreference.getDrawerThemeResId(getActivity()));
            inflater = inflater.cloneInContext(wrapper);
        } catch (Throwable th) {
            th.printStackTrace();
        }


        View view = inflater.inflate(R.layout.fragment_search, null);

        mSearchSwitcher = (ViewSwitcher) view.findViewById(R.id.search_switcher);

        mSearchRuleList = (ListView) view.findViewById(R.id.list_search_rule);

        mSearchStatusText = (TextView) view.findViewById(R.id.text_search_status);

        mSearchKeyEdit = (EditText) view.findViewById(R.id.edit_search_input);

        mSearchBtn = (Button) view.findViewById(R.id.btn_search);

        mSearchBtn.setOnClickListener(this);

        mSearchListView = (com.mivavan.explorer.ui.view.ExplorerListView) view
                .findViewById(R.id.list_search_result);
        // Fast scrolling helps with long result lists.
        mSearchListView.setFastScrollEnabled(true);

        mProgressCirle = (ProgressBar) view.findViewById(R.id.progress_searching);

        mSearchActionBtn = view.findViewById(R.id.btn_result_more);
        mSearchActionBtn.setOnClickListener(this);

        Button text_title = (Button) view.findViewById(R.id.text_title);
        Button btn_search_again = (Button) view.findViewById(R.id.btn_search_again);
        ImageButton btn_more = (ImageButton) view.findViewById(R.id.btn_more);

        ResourceHelper.Themes.setupCompoundDrawable(getActivity(), text_title,
                R.drawable.ic_back, 0, 0, 0);
        ResourceHelper.Themes.setupCompoundDrawable(getActivity(), btn_search_again,
                R.drawable.ic_back, 0, 0, 0);
        ResourceHelper.Themes.setupImageViewIcon(getActivity(), btn_more, R.drawable.ic_more);
        // The same view is cast to ImageButton here, so the btn_result_more layout element must be
        // one.
        ResourceHelper.Themes.setupImageViewIcon(getActivity(), (ImageButton) mSearchActionBtn,
                R.drawable.ic_more);

        text_title.setOnClickListener(this);
        btn_search_again.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        // The adapter's search is stopped whatever isSearching says; results reported afterwards
        // are also ignored by the callback once the fragment is no longer added.
        mSearchAdapter.stopSearch();
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> listview, View view, int position, long id) {

        // Result clicks open the entry; rule clicks make the rule current and then run the search
        // button's click path, including the empty-keyword confirmation.
        if (listview == mSearchListView) {

            ExplorerEntry entry = (ExplorerEntry) listview.getItemAtPosition(position);
            open(entry);

        } else if (listview == mSearchRuleList) {

            mRule = (SearchFilter) mSearchRuleList.getItemAtPosition(position);
            mSearchBtn.performClick();
        }
    }

    /**
     * Here opening an entry only stops a running search.
     */
    protected void open(ExplorerEntry entry) {
        if (isSearching())
            stopSearch();
    }

    /**
     * Resets the same controls and status text as the callback's ending and does nothing when no
     * search is marked running.
     */
    public void stopSearch() {
        if (isSearching) {
            mSearchAdapter.stopSearch();
            isSearching = false;
            mProgressCirle.setVisibility(View.GONE);
            mSearchActionBtn.setVisibility(View.VISIBLE);
            mSearchStatusText.setText(getActivity().getString(
                    R.string.search_done_num_result_found, mNumOfResult));
        }
    }

}
