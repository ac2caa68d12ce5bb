/*
 * Shows one layout slot that starts empty, takes a fragment dropped onto it by drag and drop, and
 * can be emptied again. The ViewSwitcher shows child 0 while empty and child 1 while holding a
 * fragment. The host's own layout params switch to match: MiscUtils.genLayoutParams(1) when empty,
 * the fragment's own params when filled. setupDragDrop must be called before any drop can arrive;
 * its drop handler feeds setFragment, and clearFragment undoes that, including showing the view
 * the fragment was dragged from.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.ui.fragment.FragmentInfo;
import com.mivavan.explorer.ui.fragment.FragmentInfo.InfoArgs;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.GestureTempView;
import com.mivavan.explorer.ui.gesture.dragdrop.DragDropObverser;
import com.mivavan.explorer.ui.gesture.listener.GestureInOutListener.LazyGestureInOutListener;
import com.mivavan.explorer.ui.gesture.listener.GestureListener.LazyGestureListener;
import com.mivavan.explorer.ui.gesture.widget.GestureTextView;
import com.mivavan.explorer.utils.ResourceHelper;

public class LayoutConfigHostView extends LinearLayout {

	private FragmentInfo mCurrentFragment;
	private ViewSwitcher mSwitcher;
	private TextView mName;
	/**
	 * View the current fragment was dragged from, hidden while the fragment sits here and made
	 * visible again by clearFragment; null when the slot is empty or the fragment's tag is
	 * "ExplorerFragment".
	 */
	private View mSourceView;
	
	GestureTextView mEmptyView;
	
	Drawable mEmptyDrawable ;
	private Drawable mNormalDrawable;
	Drawable mHoverDrawable;
	
	public LayoutConfigHostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = ResourceHelper.getInflater(context);
		inflater.inflate(R.layout.view_layout_config_host, this, true);
		
		mSwitcher = (ViewSwitcher) findViewById(R.id.switcher_layout_config_host);
		mEmptyView = (GestureTextView) findViewById(R.id.gesture_text_host);
		mName = (TextView) findViewById(R.id.text_name);
		
		findViewById(R.id.btn_clear).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				clearFragment();
			}
		});
		
		mEmptyDrawable =  getResources().getDrawable(R.drawable.layout_config_slot_bg_emty) ;
		mNormalDrawable = getResources().getDrawable(ResourceHelper.Themes.getThemeResourceId(getContext(), R.attr.cardBg));
		// The hover background is a flat colour from the theme's highlightBgColor, set on the
		// empty view only while a drag is inside it.
		mHoverDrawable = new ColorDrawable(ResourceHelper.Themes.getThemeColor(getContext(), R.attr.highlightBgColor));
		mEmptyView.setBackgroundDrawable(mEmptyDrawable);
		findViewById(R.id.layout_fragment_slot).setBackgroundDrawable(mNormalDrawable);
	}
	
	public void clearFragment(){
		// Resets the displayed child and the size, then shows the hidden source view again, so a
		// fragment removed from this slot reappears where it was dragged from.
		mCurrentFragment = null;
		mSwitcher.setDisplayedChild(0);
		setLayoutParams(MiscUtils.genLayoutParams(1));
		if (mSourceView != null){
			mSourceView.setVisibility(View.VISIBLE);
			mSourceView = null;
		}
	}

	public FragmentInfo getFragment() {
		// Never returns null: an empty slot reports FragmentInfo.EmptyFragment() instead.
		return mCurrentFragment != null ? mCurrentFragment : FragmentInfo.EmptyFragment();
	}

	public void setFragment(FragmentInfo currentFragment , View sourceView) {
		// A fragment tagged "EMPTY" is a request to clear the slot and is not stored.
		if (currentFragment.tag.equals("EMPTY")){
			clearFragment();
			return;
		}
		
		// Clearing an occupied slot first shows the previous fragment's source view again, before
		// the new one is hidden.
		if (mCurrentFragment != null){
			clearFragment();
		}
		
		mCurrentFragment = currentFragment;
		mName.setText(mCurrentFragment.getName(getContext()));
		mName.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(mCurrentFragment.getIconRedId()), null, null);
		// Only fragments not tagged "ExplorerFragment" hide their source view, so sourceView must
		// be non-null for them.
		if (!mCurrentFragment.tag.equals("ExplorerFragment")){
			mSourceView = sourceView;
			mSourceView.setVisibility(View.INVISIBLE);
		} else {
			mSourceView = null;
		}
		
		mSwitcher.setDisplayedChild(1);
		setLayoutParams(currentFragment.genLayoutParams());
	}
	
	public void setupDragDrop(DragDropObverser observer){
		// Registers the empty view as a drop target; a drop fills the slot only when its args are
		// InfoArgs and its source is a View, and any other drop is ignored.
		observer.addDroppable(mEmptyView);
		mEmptyView.setGestureListener(new LazyGestureListener(){
			@Override
			public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
				if (args instanceof InfoArgs && source instanceof View){
                    setFragment(((InfoArgs) args).fragmentInfo, (View) source);
                }
			}
		});
		mEmptyView.setGestureInOutListener(new LazyGestureInOutListener(){
			@Override
			public void onEnter(GestureSource source, GestureTarget target, int previousX, int previousY, int desX,
                            int desY, GestureTempView tempView, GestureArgs args) {
				mEmptyView.setBackgroundDrawable(mHoverDrawable);
			}
			@Override
			public void onExit(GestureSource source, GestureTarget target, int previousX, int previousY, int desX,
                           int desY, GestureTempView tempView, GestureArgs args) {
				mEmptyView.setBackgroundDrawable(mEmptyDrawable);
			}
		});
	}

}
