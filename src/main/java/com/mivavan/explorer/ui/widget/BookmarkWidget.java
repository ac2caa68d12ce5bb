/*
 * Fills a home-screen widget with up to eight bookmark shortcuts read from the bookmark database,
 * each opening the main activity at that bookmark's path. onUpdate builds one RemoteViews per
 * widget id, fills the used slots, hides the rest, wires two fixed buttons and then pushes the
 * views to the AppWidgetManager. update lets other code refresh every placed widget by calling
 * onUpdate on a fresh instance. checkSupport turns the provider component on or off depending on
 * whether the device hosts widgets.
 */
package com.mivavan.explorer.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.activity.ExplorerMainActivity;
import com.mivavan.explorer.utils.ComponentUtil;

import java.util.ArrayList;

public class BookmarkWidget extends AppWidgetProvider{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int i : appWidgetIds) {
			RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.widget_bookmark);
			// The bookmark list is read again for each widget id, so every placed widget shows the
			// same first eight entries.
			ArrayList<ExplorerEntry> bookmarks = DbHelper.getInstance(context).getBookmarks();
			// Copies at most the first eight entries into a new list; with 3 bookmarks the sublist
			// covers indices 0 to 2 and the other slots stay empty.
			bookmarks = new ArrayList<ExplorerEntry>(bookmarks.subList(0, Math.min(8, bookmarks.size())));
			
			// The three id arrays are parallel: index j names the container, label and icon of the
			// same slot, so all three must keep eight entries that match the layout.
			int[] layouts = new int[]{R.id.layout_bookmark_1, R.id.layout_bookmark_2, R.id.layout_bookmark_3, R.id.layout_bookmark_4,
					R.id.layout_bookmark_5, R.id.layout_bookmark_6, R.id.layout_bookmark_7, R.id.layout_bookmark_8,};
			int[] texts = new int[]{R.id.text_bookmark_1, R.id.text_bookmark_2, R.id.text_bookmark_3, R.id.text_bookmark_4,
					R.id.text_bookmark_5, R.id.text_bookmark_6, R.id.text_bookmark_7, R.id.text_bookmark_8,};
			int[] images = new int[]{R.id.image_bookmark_1, R.id.image_bookmark_2, R.id.image_bookmark_3, R.id.image_bookmark_4,
					R.id.image_bookmark_5, R.id.image_bookmark_6, R.id.image_bookmark_7, R.id.image_bookmark_8,};

			int j;
			for (j = 0; j < bookmarks.size(); j++) {
				ExplorerEntry b = bookmarks.get(j);
				updateView.setTextViewText(texts[j], b.getName());
				updateView.setImageViewResource(images[j], b.getIconResId());
				
				Intent intent = new Intent(context, ExplorerMainActivity.class);
				intent.putExtra("com.mivavan.filemanager/path", b.getPath());
				
				// The slot index j is the request code, which keeps the eight PendingIntents
				// distinct; with one shared code, FLAG_UPDATE_CURRENT would give every slot the
				// last bookmark's path, since extras are not compared when PendingIntents are
				// matched.
				updateView.setOnClickPendingIntent(layouts[j], PendingIntent
						.getActivity(context, j, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			
				updateView.setViewVisibility(layouts[j], View.VISIBLE);
			}
			
			// Unused slots are set INVISIBLE rather than GONE, so they keep their space; with 3
			// bookmarks, indices 3 to 7 are hidden.
			for(j=bookmarks.size(); j<texts.length; j++){
				updateView.setViewVisibility(layouts[j], View.INVISIBLE);
			}

			Intent intent = new Intent(context, ExplorerMainActivity.class);

			// Request codes 9 and 10 lie outside the 0 to 7 used by the slots, so these two
			// intents never replace a bookmark's intent.
			updateView.setOnClickPendingIntent(R.id.image_widget_icon, PendingIntent.getActivity(context, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT));

			intent = new Intent(context, ExplorerMainActivity.class);
			intent.putExtra("com.mivavan.filemanager/path", "mivavan://bookmarks");
			updateView.setOnClickPendingIntent(R.id.image_widget_icon_bookmark, PendingIntent.getActivity(context, 10, intent , PendingIntent.FLAG_UPDATE_CURRENT));

			appWidgetManager.updateAppWidget(i, updateView);
		}
	}
	
	public static void update(Context context){
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BookmarkWidget.class));
		// Nothing is done when no widget of this provider is placed.
		if(appWidgetIds.length > 0){
			BookmarkWidget bookmark = new BookmarkWidget();
			bookmark.onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}

	/**
	 * The widget is offered only where the device has a home screen that hosts widgets.
	 */
	public static void checkSupport(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS))
			ComponentUtil.enableComponent(context, BookmarkWidget.class);
		else
			ComponentUtil.disableComponent(context, BookmarkWidget.class);
	}
}
