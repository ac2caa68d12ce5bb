/*
 * Binds a list of PlayingPlayable items to now-playing rows. Each row shows its 1-based position,
 * a title, an artist filled in asynchronously and an icon for the item's state. getView inflates a
 * row only once and caches its views in an ItemHolder kept in the row's tag, then lets the holder
 * fill the row. The holder remembers which item it is bound to, so a late lookup result for a
 * recycled row is dropped. goAwesome changes the artist text color on every row, and set replaces
 * the whole list with a single refresh.
 */
package com.mivavan.explorer.ui.view.music.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.utils.ResourceHelper;

import java.util.ArrayList;

public class PlaylistAdapter extends ArrayAdapter<PlayingPlayable> {
	/**
	 * The value -1 means no override color is set and the theme color is used. Because -1 is also
	 * opaque white as an int, passing -1 to goAwesome restores the theme color.
	 */
	private int mAwesomeTextColor = -1;
	/**
	 * Every path goes through the two-argument constructor, which replaces this literal with the
	 * theme's secondary text color.
	 */
	private int mBoringTextColor = 0xffeeeeee;

	public PlaylistAdapter(Context context) {
		this(context, new ArrayList<PlayingPlayable>());
	}

	public PlaylistAdapter(Context context, ArrayList<PlayingPlayable> items) {
		// The resource and text-view ids are 0 because getView inflates and fills its own rows.
		super(context, 0, 0, items);
		mBoringTextColor = ResourceHelper.Themes.getThemeColor(context, android.R.attr.textColorSecondary);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// A recycled row already carries its ItemHolder in the tag, so findViewById runs only once
		// for each inflated row.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = ResourceHelper.getInflater(getContext()).inflate(R.layout.now_playing_item, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.mIndex = (TextView) convertView.findViewById(R.id.tvIndex);
			holder.mArtist = (TextView) convertView.findViewById(R.id.tvArtist);
			holder.mState = (ImageView) convertView.findViewById(R.id.ivState);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		final PlayingPlayable file = getItem(position);
		// Positions are zero-based, so position 0 is shown as "1".
		holder.mIndex.setText(String.valueOf(position + 1));
		holder.fillInfo(file, getContext());

		if(mAwesomeTextColor == -1) {
			holder.mArtist.setTextColor(mBoringTextColor);
		} else {
			holder.mArtist.setTextColor(mAwesomeTextColor);
		}
		return convertView;
	}

	public void goAwesome(int color) {
		mAwesomeTextColor = color;
		notifyDataSetChanged();
	}

    public void set(ArrayList<PlayingPlayable> list) {
        // Notification is turned off so that clear and each add do not refresh the list one by
        // one. After the loop, one notifyDataSetChanged redraws it once.
        setNotifyOnChange(false);
        clear();
        for(PlayingPlayable p : list) {
            add(p);
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    public static class ItemHolder {
		public TextView mTitle;
		public TextView mIndex;
		public TextView mArtist;
		public ImageView mState;
		private PlayingPlayable mBoundPlayable;

		/**
		 * The name is shown at once and the artist is cleared, so a reused row never shows the
		 * previous item's artist while the lookup runs.
		 */
		public void fillInfo(final PlayingPlayable playable, Context context) {
            mBoundPlayable = playable;
            mTitle.setText(playable.getName());
            mArtist.setText("");
            playable.getInfosAsync(context, new TaskCallBack.SimpleTaskCallback<SongDetail>() {

                public void onSuccess(SongDetail result) {
                    if(mBoundPlayable != playable) {
                        // The row has been reused for another item since this lookup started.
                        return;
                    }
                    // A null detail is replaced by a phantom detail built from the playable's
                    // name, so the title still gets set.
                    if(result == null) {
                        result = SongDetail.Phantom(playable.getName());
                    }
                    mTitle.setText(result.getTitle());
                    mArtist.setText(result.getArtist());
                }

                public void onFail(Throwable throwable) {

                }
            });

			// The state icon is set right away and does not wait for the lookup. States without an
			// icon use INVISIBLE, which keeps the icon's space in the layout.
			switch (playable.getState()) {
			case PLAYING:
				mState.setVisibility(View.VISIBLE);
				mState.setImageResource(R.drawable.state_play);
				break;
			case PAUSED:
				mState.setVisibility(View.VISIBLE);
				mState.setImageResource(R.drawable.state_paused);
				break;
			case ERROR:
				mState.setVisibility(View.VISIBLE);
				mState.setImageResource(R.drawable.state_error);
				break;
			default:
				mState.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
}
