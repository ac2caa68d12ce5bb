/*
 * Describes one pane of the screen by a tag string. The tag decides the pane's width in slots, its
 * icon, its display name and which BaseFragment subclass is built for it. parse splits a
 * comma-separated string into a list of these, and the static toString joins a list back with
 * commas. A null or empty tag is stored as "EMPTY", which takes no slots.
 */
package com.mivavan.explorer.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.MiscUtils;

import java.util.ArrayList;
import com.mivavan.explorer.ui.gesture.GestureArgs;

public class FragmentInfo {
	public FragmentInfo(String tag) {
		this.tag = TextUtils.isEmpty(tag) ? "EMPTY" : tag;
		// ExplorerFragment takes two slots, an empty pane none and every other tag one. For
		// example, "BookmarkFragment" gives 1. This match is case-sensitive, while instantiate
		// ignores case.
		if ("ExplorerFragment".equals(tag))
			numOfSlot = 2;
		else
			numOfSlot = isEmpty() ? 0 : 1;
	}

	public static FragmentInfo EmptyFragment() {
		return new FragmentInfo("EMPTY");
	}

	/**
	 * Splits on every comma without trimming. For example, "ExplorerFragment,,BookmarkFragment"
	 * gives three entries, and the middle one becomes EMPTY. An empty input gives one EMPTY entry,
	 * and a null input throws.
	 */
	public static ArrayList<FragmentInfo> parse(String tag) {
		String[] tags = tag.split(",");

		ArrayList<FragmentInfo> fragments = new ArrayList<FragmentInfo>();

		for (String s : tags) {
			fragments.add(new FragmentInfo(s));
		}

		return fragments;
	}

	public static String toString(ArrayList<FragmentInfo> fragmentInfos) {
		// The size check keeps substring(1) from running on an empty builder, which would throw.
		if (fragmentInfos.size() == 0)
			return "";
		StringBuilder sb = MiscUtils.getStringBuilder();
		for (FragmentInfo info : fragmentInfos) {
			// Each tag gets a leading comma, and the first one is dropped. For example, [A, B]
			// builds ",A,B" and returns "A,B".
			sb.append(',').append(info.tag);
		}
		return sb.substring(1);
	}

	public String tag;

	public int numOfSlot;

	/**
	 * The width comes only from numOfSlot, through MiscUtils. getLayoutParams below does the same.
	 */
	public LinearLayout.LayoutParams genLayoutParams() {
		return MiscUtils.genLayoutParams(numOfSlot);
	}

	/**
	 * Returns 0 for any tag without an icon, including EMPTY and the Overview and Search tags that
	 * instantiate still handles.
	 */
	public int getIconRedId() {
		if ("ExplorerFragment".equals(tag))
			return R.drawable.frag_ico_explorer;
		if ("BookmarkFragment".equals(tag))
			return R.drawable.frag_ico_bookmark;
		if ("ParentExplorerFragment".equals(tag))
			return R.drawable.frag_ico_hierarchy;
		if ("TemporaryFragment".equals(tag))
			return R.drawable.frag_ico_temporary;
		return 0;
	}

	public LinearLayout.LayoutParams getLayoutParams() {
		return MiscUtils.genLayoutParams(numOfSlot);
	}

	/**
	 * Tags not listed here, EMPTY included, fall back to the empty-name string.
	 */
	public String getName(Context context) {

		if ("ExplorerFragment".equals(tag))
			return context.getString(R.string.fragment_explorer);
		if ("BookmarkFragment".equals(tag))
			return context.getString(R.string.fragment_bookmark);
		if ("ParentExplorerFragment".equals(tag))
			return context.getString(R.string.fragment_parent);
		if ("TemporaryFragment".equals(tag))
			return context.getString(R.string.fragment_temp);
		return context.getString(R.string.empty);
	}

	/**
	 * Matches the tag ignoring case, and OverviewFragment builds a SideMenuFragment. Unknown and
	 * EMPTY tags return null.
	 */
	public BaseFragment instantiate() {

		if ("OverviewFragment".equalsIgnoreCase(tag)) {
			return new SideMenuFragment();
		} else if ("ExplorerFragment".equalsIgnoreCase(tag)) {
			return new ExplorerFragment();
		} else if ("ParentExplorerFragment".equalsIgnoreCase(tag)) {
			return new ParentExplorerFragment();
		} else if ("BookmarkFragment".equalsIgnoreCase(tag)) {
			return new BookmarkFragment();
		} else if ("SearchFragment".equalsIgnoreCase(tag)) {
			return new SearchFragment();
		} else if ("TemporaryFragment".equalsIgnoreCase(tag)) {
			return new TemporaryFragment();
		}
		return null;
	}

	public boolean isEmpty() {
		// Also true for a tag that differs from "EMPTY" only in case.
		return TextUtils.isEmpty(tag) || "EMPTY".equalsIgnoreCase(tag);
	}

    /**
     * Carries a FragmentInfo as the arguments of a gesture.
     */
    public static class InfoArgs implements GestureArgs {

    	public FragmentInfo fragmentInfo;

    	public InfoArgs(FragmentInfo info) {
    		fragmentInfo = info;
    	}
    }
}
