/*
 * Callback that receives the music service binder once binding completes.
 */
package com.mivavan.explorer.ui.view.music.model;

import com.mivavan.explorer.ui.view.music.service.MusicService;

public interface IBindingListener {
	void onBound(MusicService.ServiceBinder binder);
}
