/*
 * Describes one pane of the screen layout by a tag, usually a fragment class name. It maps the tag
 * by exact string match to a display name, an icon resource, a width in slots and a new fragment
 * instance. A layout is stored as comma-joined tags with toString and rebuilt with parse. InfoArgs
 * carries a single entry through gesture events.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.CommonUtils;

import java.util.ArrayList;

import vn.lmchanh.lib.widget.gesture.GestureArgs;

public class FragmentInfo {
    /**
     * Marks an unused pane; a null class name is turned into this tag.
     */
    public static final String EMPTY = "EMPTY";
    public String tag;
    public boolean showIcon;
    public Drawable mIcon;
    /**
     * Width weight given to CommonUtils.genLayoutParams: 2 for ExplorerFragment and 1 for every
     * other tag, EMPTY included.
     */
    public int numOfSlot;

    public FragmentInfo(String clazzName) {
        this.tag = clazzName == null ? EMPTY : clazzName;
        if ("ExplorerFragment".equals(this.tag))
            numOfSlot = 2;
        else
            numOfSlot = 1;
    }

    /**
     * Unknown tags, EMPTY included, fall back to R.string.empty.
     */
    public String getName(Context context) {
        return "OverviewFragment".equals(tag) ? context.getString(R.string.fragment_overview)
                : "ExplorerFragment".equals(tag) ? context.getString(R.string.fragment_explorer)
                        : "BookmarkFragment".equals(tag) ? context.getString(R.string.fragment_bookmark)
                                : "ParentExplorerFragment".equals(tag) ? context.getString(R.string.fragment_parent)
                                        : "SearchFragment".equals(tag) ? context.getString(R.string.fragment_search)
                                                : "TemporaryFragment".equals(tag) ? context.getString(R.string.fragment_temp)
                                                        : context.getString(R.string.empty);
    }

    /**
     * Returns 0 for an unknown tag, which is not a drawable id, so callers must check before using
     * it.
     */
    public int getIconRedId() {
        return "OverviewFragment".equals(tag) ? R.drawable.frag_ico_overview
                : "ExplorerFragment".equals(tag) ? R.drawable.frag_ico_explorer
                        : "BookmarkFragment".equals(tag) ? R.drawable.frag_ico_bookmark
                                : "ParentExplorerFragment".equals(tag) ? R.drawable.frag_ico_hierarchy
                                        : "SearchFragment".equals(tag) ? R.drawable.frag_ico_search
                                                : "TemporaryFragment".equals(tag) ? R.drawable.frag_ico_temporary
                                                        : 0;
    }

    public LinearLayout.LayoutParams genLayoutParams() {
        return CommonUtils.genLayoutParams(numOfSlot);
    }

    public static FragmentInfo EmptyFragment() {
        return new FragmentInfo(EMPTY);
    }

    /**
     * EMPTY still gets one slot from the constructor, so it is rejected by its tag; a zero slot
     * count can only come from reassigning the public field.
     */
    public static boolean isValid(FragmentInfo info) {
        return (info != null && info.numOfSlot != 0 && !info.tag.equals(EMPTY));
    }

    /**
     * Null info, EMPTY and unknown tags all return null.
     */
    public static BaseFragment getFragment(FragmentInfo info) {
        CollapsibleFragment baseFragment = null;
        if (info == null)
            return (BaseFragment)baseFragment;
        if (info.tag.equals("OverviewFragment"))
            baseFragment = new OverviewFragment();
        else if (info.tag.equals("ExplorerFragment"))
            baseFragment = new ExplorerFragment();
        else if (info.tag.equals("ParentExplorerFragment"))
            baseFragment =  new ParentExplorerFragment();
        else if (info.tag.equals("BookmarkFragment"))
            baseFragment = new BookmarkFragment();
        else if (info.tag.equals("SearchFragment"))
            baseFragment =  new SearchFragment();
        else if (info.tag.equals("TemporaryFragment"))
            baseFragment = new TemporaryFragment();
        return (BaseFragment)baseFragment;
    }

    /**
     * Each tag is prefixed with a comma and the leading one is cut off, so tags "ExplorerFragment"
     * and "BookmarkFragment" give "ExplorerFragment,BookmarkFragment".
     */
    public static String toString(ArrayList<FragmentInfo> fragments) {
        if (fragments.size() == 0)
            return "";
        String ret = "";
        for (FragmentInfo info : fragments) {
            ret += "," + info.tag;
        }
        return ret.substring(1);
    }

    /**
     * Inverse of toString: "ExplorerFragment,BookmarkFragment" yields two entries. Trailing empty
     * parts are dropped by split, but "" yields one entry with an empty tag, which isValid
     * accepts.
     */
    public static ArrayList<FragmentInfo> parse(String frag) {
        String[] frags = frag.split(",");
        ArrayList<FragmentInfo> ret = new ArrayList<FragmentInfo>();
        for (String tag : frags) {
            ret.add(new FragmentInfo(tag));
        }
        return ret;
    }

    /**
     * ExplorerFragment names include the current file's display name, so that fragment must
     * already have a current file; types not listed return null.
     */
    public static String getName(Fragment collapsibleFragment) {
        if (collapsibleFragment instanceof OverviewFragment)
            return collapsibleFragment.getString(R.string.fragment_overview);
        else if (collapsibleFragment instanceof ExplorerFragment)
            return collapsibleFragment.getString(R.string.fragment_explorer_short) + " - " + ((ExplorerFragment) collapsibleFragment).getCurrentFile().getDisplayName();
        else if (collapsibleFragment instanceof BookmarkFragment)
            return collapsibleFragment.getString(R.string.fragment_bookmark);
        else if (collapsibleFragment instanceof ParentExplorerFragment)
            return collapsibleFragment.getString(R.string.fragment_parent);
        else if (collapsibleFragment instanceof SearchFragment)
            return collapsibleFragment.getString(R.string.fragment_search);
        else if (collapsibleFragment instanceof TemporaryFragment)
            return collapsibleFragment.getString(R.string.fragment_temp);
        return null;
    }

    /**
     * Wraps one FragmentInfo so it can be passed as gesture arguments.
     */
    public static class InfoArgs extends GestureArgs {
        public FragmentInfo fragmentInfo;

        public InfoArgs(FragmentInfo info) {
            this.fragmentInfo = info;
        }
    }

}
