package com.mivavan.explorer.ui.fragment;

import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.local.utils.LocalContentUtils;
import com.mivavan.explorer.core.util.Consumable;

/**
 * Creates a media playlist with the name the user typed.
 */
class ActionExcutorFragment$20 implements Consumable {
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$20(ActionExcutorFragment actionExcutorFragment) {
        this.fragment = actionExcutorFragment;
    }

    @Override
    public boolean consume(Object obj) {
        return consume((String) obj);
    }

    public boolean consume(String name) {
        ActionExcutorFragment$ModifierCallBack callBack = new ActionExcutorFragment$ModifierCallBack(this.fragment);
        // An empty or null name fails before the content resolver is touched.
        if (TextUtils.isEmpty(name)) {
            callBack.onFail(new Throwable(this.fragment.getActivity().getString(R.string.err_empty_file_name)));
        } else if (LocalContentUtils.createNewPlaylist(this.fragment.getActivity().getContentResolver(), name) > 0) {
            callBack.onSuccess(null);
        } else {
            callBack.onFail(new Throwable(this.fragment.getString(R.string.err_cannot_create_playlist)));
        }
        // Always returns true, including when the playlist fails.
        return true;
    }
}
