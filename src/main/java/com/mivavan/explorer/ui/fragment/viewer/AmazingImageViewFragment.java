/*
 * Displays images in a RenderView driven by a GridLayer, with a Gallery thumbnail strip and a name
 * overlay drawn on top. onLoad builds the image list, and showImages hands its paths to the
 * GridLayer as an ImageDataSource. setupImageList then links gallery selection and GridLayer image
 * changes through a local Handler that shows and auto-hides the overlay. The lifecycle callbacks
 * forward pause, resume, stop, low-memory and shutdown to the App, RenderView and GridLayer
 * created in onCreateView.
 */
package com.mivavan.explorer.ui.fragment.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivavan.common.dialog.DialogUtil;
import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ThumbGenerator;
import com.mivavan.explorer.ui.adapter.ExplorerBaseAdapter;
import com.mivavan.explorer.ui.fragment.ViewerFragment;
import com.mivavan.explorer.ui.theme.ThemedContext;
import com.mivavan.explorer.ui.view.imageview.App;
import com.mivavan.explorer.ui.view.imageview.GridLayer;
import com.mivavan.explorer.ui.view.imageview.GridLayoutInterface;
import com.mivavan.explorer.ui.view.imageview.ImageDataSource;
import com.mivavan.explorer.ui.view.imageview.RenderView;
import com.mivavan.explorer.utils.LazyListeners;
import com.mivavan.explorer.utils.ViewAnimator;
import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.ArrayList;
import java.util.Collection;

public class AmazingImageViewFragment extends ViewerFragment {

	private GridLayer mGridLayer;
	private RenderView mRenderView = null;
	private App mApp = null;
	private ArrayList<ExplorerEntry> mImages;
	private View mExtraInfoLayout;
	private Gallery mImageGallery;
	private TextView mInfoText;
	private ProgressBar mLoadingProgress;

	/**
	 * Message codes for the overlay Handler in setupImageList.
	 */
	private final int SHOW = 0;
	private final int HIDE = 1;
	private final int SETFOCUS = 2;
	/**
	 * Milliseconds the overlay stays visible after the last selection before it is hidden.
	 */
	private final int DELAY = 3000;
	/**
	 * Cleared while the gallery selection is set from a GridLayer change, so that selection is not
	 * pushed back into the GridLayer.
	 */
	private boolean shouldUpdate = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Clears the window background, so only the fragment's own views draw behind the content.
		activity.getWindow().setBackgroundDrawable(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mApp = new App(getActivity());
		mRenderView = new RenderView(getActivity());
		// Layer cells are 96 by 72 density-independent units; at a density of 2.0 that is 192 by
		// 144 pixels.
		mGridLayer = new GridLayer(getActivity(), (int) (96 * App.PIXEL_DENSITY),
				(int) (72 * App.PIXEL_DENSITY), new GridLayoutInterface(4), mRenderView);
		mRenderView.setRootLayer(mGridLayer);

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_viewer_image, null);
		// Inserting at index 0 draws the render view first, beneath the gallery, name text and
		// progress bar from the layout.
		rootView.addView(mRenderView, 0);

		mExtraInfoLayout = find(rootView, R.id.layout_image_viewer_extra);
		mImageGallery = (Gallery) find(rootView, R.id.gallery_image_viewer);
		mInfoText = (TextView) find(rootView, R.id.text_image_name);
		mLoadingProgress = (ProgressBar) find(rootView, R.id.progress_image_viewer);

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mGridLayer != null) {
			mGridLayer.shutdown();
		}
		if (mRenderView != null) {
			mRenderView.shutdown();
			mRenderView = null;
		}

		mGridLayer = null;
		// mApp is not null-checked here, so onCreateView must have run before detach.
		mApp.shutdown();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mRenderView != null) {
			mRenderView.onResume();
		}

		// The App is resumed only if it was actually paused.
		if (mApp.isPaused()) {
			mApp.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mRenderView != null) {
			mRenderView.onPause();
		}
		mApp.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mGridLayer != null) {
			mGridLayer.stop();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mRenderView != null) {
			mRenderView.handleLowMemory();
		}
	}

	@Override
	public void onLoad(ExplorerEntry file) {
		if (file != null) {
			mCurrentFile = file;
			// The old list is dropped before a new single-entry list is built, so only the chosen
			// file is shown.
			mImages = null;
			loadList(file);
		} else {
			DialogUtil.showToast(getActivity(), R.string.err_open_file);
		}
	}

	private void loadList(ExplorerEntry file) {
		mImages = new ArrayList<ExplorerEntry>();
		mImages.add(file);
		showImages(mImages, 0);
	}

	private void showImages(ArrayList<ExplorerEntry> files, final int index) {
		ArrayList<String> paths = new ArrayList<String>();
		for (ExplorerEntry explorerEntry : files) {
			paths.add(explorerEntry.getPath());
		}
		mGridLayer.setDataSource(new ImageDataSource(getActivity(), paths));

		if (mImageGallery != null) {

			setupImageList(files, index);
			// With one image or none, the strip is hidden and the layer shows image 0 directly.
			if (files.size() <= 1) {
				mImageGallery.setVisibility(View.GONE);
				mGridLayer.setSingleImage(0);
			} else {
				// The selection is posted to mHandler so that it runs on a later message-loop
				// pass, after the adapter has just been set.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mImageGallery.setSelection(index);
					}
				});
			}
		}
	}

	private void setupImageList(final ArrayList<ExplorerEntry> files, final int index) {
		if (files == null || files.size() < 0) {
			return;
		}

		ThumbAdapter adapter = new ThumbAdapter(getThemedContext());
		adapter.addAll(files);
		adapter.setAdapterView(mImageGallery);
		mImageGallery.setAdapter(adapter);

		final Handler animationHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case SHOW:
						mExtraInfoLayout.setVisibility(View.VISIBLE);
						break;

					case HIDE:
						ViewAnimator.hide(getActivity(), mExtraInfoLayout, ViewAnimator.DIRECTION.BOTTOM);
						break;

					case SETFOCUS:
						mExtraInfoLayout.setVisibility(View.VISIBLE);
						shouldUpdate = false;
						// The programmatic selection can fire onItemSelected, and the cleared flag
						// keeps that callback from calling setSingleImage again.
						mImageGallery.setSelection(msg.arg1, true);
						shouldUpdate = true;
						// Removing any pending HIDE restarts the 3-second timer, so the overlay
						// hides 3 seconds after the latest change.
						removeMessages(HIDE);
						sendEmptyMessageDelayed(HIDE, DELAY);
						break;
				}
			}
		};

		// manipulate extrainfo
		LazyListeners.ItemSelectedListener galleryListener = new LazyListeners.ItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// The name text is updated on every selection, including selections made from
				// SETFOCUS.
				mInfoText.setText(files.get(pos).getDisplayName());
				if (shouldUpdate) {
					mGridLayer.setSingleImage(pos);

					if (!mGridLayer.isHidden()) {
						// For example, two selections made one second apart hide the overlay 3
						// seconds after the second one.
						animationHandler.removeMessages(HIDE);
						animationHandler.sendEmptyMessageDelayed(HIDE, DELAY);
					}
				}
			}
		};

		// animate the extrainfo on callback of image
		GridLayer.OnImageChangeListener imageChangeListener = new GridLayer.OnImageChangeListener() {

			@Override
			public void onChanged(int index) {
				Message msg = new Message();
				msg.what = SETFOCUS;
				msg.arg1 = index;

				// Only the newest index is kept when image changes arrive faster than the Handler
				// runs.
				animationHandler.removeMessages(SETFOCUS);
				animationHandler.sendMessage(msg);
			}
		};

		// Only paths beginning with "http" get the loading listener, so the progress bar is driven
		// only for those lists.
		if (files.get(0).getPath().startsWith("http")) {
			GridLayer.OnLoadingStateChangeListener loadingListener = new GridLayer.OnLoadingStateChangeListener() {

				@Override
				public void onChange(final boolean loading) {
					// The visibility change is posted to mHandler instead of being applied in the
					// callback itself.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mLoadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
						}
					});

				}
			};
			mGridLayer.setLoadingStateChangeListener(loadingListener);
		}
		mImageGallery.setOnItemSelectedListener(galleryListener);
		mGridLayer.setImageFocusChangeListener(imageChangeListener);
	}

	private static class ViewHolder {

		ImageView mImage;
	}

	private static class ThumbAdapter extends ExplorerBaseAdapter {

		@Override
		public void addAll(Collection<? extends ExplorerEntry> collection) {
			super.addAll(collection);
			// Thumbnail generation starts only after the entries have been added, so the generator
			// has items to work on.
			startGerenatingThumb();
		}

		public ThumbAdapter(ThemedContext context) {
			super(context);
			int thumb_size = getContext().getResources().getDimensionPixelSize(R.dimen.thumb_size);
			setupThumbGenerator(true, thumb_size, new ThumbGenerator.OnThumbLoadListener() {

				@Override
				public void onLoad(final ThumbGenerator.FileThumbPair fileThumb) {

					int firstPos = getAdapterView().getFirstVisiblePosition();
					int lastPos = getAdapterView().getLastVisiblePosition();

					int pos = getPosition(fileThumb.getName());

					// Only rows on screen are updated. For example, with first visible position 5,
					// position 7 maps to child 2; rows off screen pick up the thumbnail in getView
					// later.
					if (pos >= firstPos && pos <= lastPos) {
						ViewHolder holder = (ViewHolder) getAdapterView().getChildAt(pos - firstPos).getTag();
						holder.mImage.setImageBitmap(fileThumb.getValue());
					}

				}

				@Override
				public void onFinish() {
				}
			});
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder;
			if (view == null) {
				ImageView img = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.gallery_item_image_viewer,
						null);
				holder = new ViewHolder();
				holder.mImage = img;
				view = img;
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			ExplorerEntry file = getItem(position);

			Bitmap thumb = mThumbGenegator.getThumb(file);
			// Before a thumbnail is ready, the file's icon is shown instead.
			if (thumb == null) {
				holder.mImage.setImageDrawable(getIcon(file));
			} else {
				holder.mImage.setImageBitmap(thumb);
			}

			return view;
		}
	}
}
