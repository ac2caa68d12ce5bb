/*
 * Holds at most one FragmentInfo: one dragged onto the empty view fills it, and the clear button
 * empties it. Filling switches the ViewSwitcher to the child showing the fragment's name and icon,
 * hides the dragged source view and resizes this view with the fragment's layout params. Clearing
 * reverses each of those steps. setupDragDrop must be called before any drop can reach the empty
 * view.
 */
package com.mivavan.filemanager.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.ui.fragment.FragmentInfo;
import com.mivavan.filemanager.utils.CommonUtils;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;
import vn.lmchanh.lib.widget.gesture.widget.GestureTextView;

public class LayoutConfigHostView extends LinearLayout {

    private ViewSwitcher mSwitcher;
    private TextView mName;
    private GestureTextView mEmptyView;
    private FragmentInfo mCurrentFragment;
    /**
     * The view the current fragment was dragged from, kept so clearing can make it visible again;
     * null when no source is hidden.
     */
    private View mSourceView;

    public LayoutConfigHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_layout_config_host, this);
        mSwitcher = (ViewSwitcher) findViewById(R.id.switcher_layout_config_host);
        mEmptyView = (GestureTextView) findViewById(R.id.gesture_text_host);
        mName = (TextView) findViewById(R.id.text_name);
        findViewById(R.id.btn_clear).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFragment();
            }
        });
    }

    public void setupDragDrop(DragDropObverser dragdrop) {
        dragdrop.addDroppable(mEmptyView);

        mEmptyView.setGestureListener(new GestureListener.LazyGestureListener() {

            @Override
            public void onGestureExcute(GestureSource source, int pinX, int pinY, GestureArgs gestureArg,
                    GestureTarget target) {
                // Only drops with FragmentInfo arguments from a View source fill the slot; other
                // gestures are ignored.
                if ((gestureArg instanceof FragmentInfo.InfoArgs) && (source instanceof View)) {
                    setFragment(((FragmentInfo.InfoArgs) gestureArg).fragmentInfo, (View) source);
                }
            }
        });

        mEmptyView.setGestureInOutListener(new GestureInOutListener.LazyGestureInOutListener() {

            @Override
            public void onEnter(GestureSource source, GestureTarget target, int x, int y, int offx, int offy,
                    GestureTempView tempSource, GestureArgs gestureArgs) {
                // The hover background marks the slot while a drag is over it, and onExit puts
                // back the dashed border.
                mEmptyView.setBackgroundResource(R.drawable.layout_config_slot_bg_hover);
            }

            @Override
            public void onExit(GestureSource source, GestureTarget target, int x, int y, int offx, int offy,
                    GestureTempView tempSource, GestureArgs gestureArgs) {
                mEmptyView.setBackgroundResource(R.drawable.dashline_border_bg);
            }

        });
    }

    public void setFragment(FragmentInfo info, View source) {
        // Dropping the EMPTY fragment clears the slot instead of filling it.
        if (info.tag.equals("EMPTY")) {
            clearFragment();
        } else {
            // Clearing first makes the previous source visible again before the new one is hidden,
            // so replacing a fragment never leaves two sources hidden.
            if (mCurrentFragment != null) {
                clearFragment();
            }
            mCurrentFragment = info;
            mName.setText(info.getName(getContext()));
            mName.setCompoundDrawablesWithIntrinsicBounds(0, info.getIconRedId(), 0, 0);
            // An ExplorerFragment source stays visible and is not remembered, so a later clear
            // leaves it alone.
            if (info.tag.equals("ExplorerFragment")) {
                mSourceView = null;
            } else {
                mSourceView = source;
                mSourceView.setVisibility(INVISIBLE);
            }
            // Child 1 shows the filled slot; clearFragment goes back to child 0, the empty drop
            // target.
            mSwitcher.setDisplayedChild(1);
            setLayoutParams(info.genLayoutParams());
        }
    }

    public void clearFragment() {
        mCurrentFragment = null;
        mSwitcher.setDisplayedChild(0);
        if (mSourceView != null) {
            mSourceView.setVisibility(VISIBLE);
            mSourceView = null;
        }
        // Replaces the size set from the fragment's params with the params from
        // CommonUtils.genLayoutParams(1).
        setLayoutParams(CommonUtils.genLayoutParams(1));
    }

    public FragmentInfo getFragment() {
        // Callers never receive null: an empty slot reports EmptyFragment.
        return mCurrentFragment != null ? mCurrentFragment : FragmentInfo.EmptyFragment();
    }
}
