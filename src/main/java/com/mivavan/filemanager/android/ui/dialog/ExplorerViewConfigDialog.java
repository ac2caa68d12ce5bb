/*
 * Shows a dialog where the user chooses how a file listing is displayed (one of five view styles,
 * one of four sort keys, ascending order, hidden files) and whether that choice should be
 * remembered. The listener has to be set through setConfigChangeListener before the dialog
 * appears, because it both seeds the controls through getOriginalConfig and receives the edited
 * config when OK is pressed. setConfig turns the config's numeric codes into checked radio
 * buttons, and getConfig turns the checked buttons back into the same codes. The layout and theme
 * buttons close this dialog and hand control to another screen.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerConfig;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.ui.activity.LayoutConfigActivity;

public class ExplorerViewConfigDialog extends Dialog implements View.OnClickListener{

	private RadioButton mViewByList;
	private RadioButton mViewByDetail;
	private RadioButton mViewByCompact;
	private RadioButton mViewByGrid;
	private RadioButton mViewByThumb;
	
	private RadioButton mSortByName;
	private RadioButton mSortBySize;
	private RadioButton mSortByTime;
	private RadioButton mSortByType;
	
	private CheckBox mSortAscCheck;
	private CheckBox mShowHiddenCheck;
	private CheckBox mSaveConfigCheck;
	
	private IConfigChangedListener mConfigChangeListener;
	
	/**
	 * Kept as an Activity rather than a plain Context because startActivityForResult is an
	 * Activity method.
	 */
	private Activity mCaller;	
	
	/**
	 * The listener is attached before show so the controls already reflect the current config when
	 * the dialog appears; touching outside closes it without notifying the listener.
	 */
	public static void showDialog(Activity context, IConfigChangedListener configChangeListener){
		ExplorerViewConfigDialog dialog = new ExplorerViewConfigDialog(context);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setConfigChangeListener(configChangeListener);
		dialog.show();
	}
	
	public ExplorerViewConfigDialog(Activity context) {
		super(context);
		mCaller = context;
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_explorer_view_config);
		// Both -2 values are WRAP_CONTENT, so the window sizes itself to the layout.
		getWindow().setLayout(-2, -2);
		
		mViewByList = (RadioButton) findViewById(R.id.radio_view_by_list);
		mViewByDetail = (RadioButton) findViewById(R.id.radio_view_by_detail_list);
		mViewByCompact = (RadioButton) findViewById(R.id.radio_view_by_compact_list);
		mViewByGrid = (RadioButton) findViewById(R.id.radio_view_by_grid);
		mViewByThumb = (RadioButton) findViewById(R.id.radio_view_by_thumb);
		
		mSortByName = (RadioButton) findViewById(R.id.radio_sort_by_name);
		mSortBySize = (RadioButton) findViewById(R.id.radio_sort_by_size);
		mSortByTime = (RadioButton) findViewById(R.id.radio_sort_by_time);
		mSortByType = (RadioButton) findViewById(R.id.radio_sort_by_type);
		
		mSortAscCheck = (CheckBox) findViewById(R.id.check_sort_asc);
		mShowHiddenCheck = (CheckBox) findViewById(R.id.check_show_hidden);
		mSaveConfigCheck = (CheckBox) findViewById(R.id.check_remember_config);
		
		findViewById(R.id.btn_layout_config).setOnClickListener(this);
		findViewById(R.id.btn_change_theme).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}
	
	/**
	 * The listener must be non-null, because getOriginalConfig is called at once and overwrites
	 * every control's state.
	 */
	public void setConfigChangeListener(IConfigChangedListener listener){
		mConfigChangeListener = listener;
		setConfig(listener.getOriginalConfig());
	}
	
	/**
	 * A code outside the listed values matches no case, which leaves that radio group as the
	 * layout set it.
	 */
	private void setConfig(ExplorerConfig newConfig){
		// view types: 201 list, 202 detail, 203 compact, 204 grid, 205 thumbnail
		switch (newConfig.viewType) {
		case 201:
			mViewByList.setChecked(true);
			break;
		case 202:
			mViewByDetail.setChecked(true);
			break;
		case 203:
			mViewByCompact.setChecked(true);
			break;
		case 204:
			mViewByGrid.setChecked(true);
			break;
		case 205:
			mViewByThumb.setChecked(true);
			break;		
		}
		
		// sort types: 101 name, 102 type, 103 size, 104 last edit time
		switch (newConfig.sortType) {
		case 101:
			mSortByName.setChecked(true);
			break;
		case 102:
			mSortByType.setChecked(true);
			break;
		case 103:
			mSortBySize.setChecked(true);
			break;
		case 104:
			mSortByTime.setChecked(true);
		}
		
		mSortAscCheck.setChecked(newConfig.sortAsc);
		mShowHiddenCheck.setChecked(newConfig.showHidden);		
		// The remember box is read from the stored preference rather than from the config passed
		// in.
		mSaveConfigCheck.setChecked(ExplorerPreference.getInstance().getRememberConfig());
	}
	
	/**
	 * Builds a fresh config from the controls, using the same codes as setConfig. For example, the
	 * time button gives 104, which setConfig maps back to the time button, so a round trip keeps
	 * the value. If no button in a group is checked, that field keeps whatever ExplorerConfig's
	 * constructor sets.
	 */
	private ExplorerConfig getConfig(){
		ExplorerConfig config = new ExplorerConfig();
		if(mViewByList.isChecked()){
			config.viewType = 201;
		}else if(mViewByDetail.isChecked()){
			config.viewType = 202;
		}else if(mViewByCompact.isChecked()){
			config.viewType = 203;
		}else if(mViewByGrid.isChecked()){
			config.viewType = 204;
		}else if(mViewByThumb.isChecked()){
			config.viewType = 205;
		}
		
		if(mSortByName.isChecked()){
			config.sortType = 101;
		}else if(mSortBySize.isChecked()){
			config.sortType = 103;
		}else if(mSortByTime.isChecked()){
			config.sortType = 104;
		}else if(mSortByType.isChecked()){
			config.sortType = 102;
		}
		
		config.sortAsc = mSortAscCheck.isChecked();
		config.showHidden = mShowHiddenCheck.isChecked();		
		return config;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_ok){
			dismiss();
			// getConfig still reads the views after dismiss, because dismissing hides them without
			// destroying them.
			mConfigChangeListener.onConfigChange(getConfig(), mSaveConfigCheck.isChecked());
		}else if(v.getId() == R.id.btn_cancel){
			dismiss();
		}else if(v.getId() == R.id.btn_layout_config){
			dismiss();
			// Request code 207 lets the caller's onActivityResult recognise the result coming from
			// the layout screen.
			mCaller.startActivityForResult(new Intent(getContext(), LayoutConfigActivity.class), 207);
		}else if(v.getId() == R.id.btn_change_theme){
			dismiss();
			ThemeSelectorDialog.showDialog(getContext(), new ThemeSelectorDialog.OnThemeSelectedListener() {
				@Override
				public void onThemeSelected(int newTheme) {
					// The theme is only saved to preferences, and a restart message is shown
					// instead of applying it now.
					ExplorerPreference.getInstance().setTheme(newTheme);
					DialogUtil.showMessage(getContext(), R.string.theme, R.string.require_restart);
				}
			});
		}
	}

	public static interface IConfigChangedListener{
		void onConfigChange(ExplorerConfig config, boolean remember);
		ExplorerConfig getOriginalConfig();
	}
}
