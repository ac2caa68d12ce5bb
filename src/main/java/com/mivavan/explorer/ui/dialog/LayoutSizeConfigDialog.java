/*
 * Shows a parsed layout string as three named fragments, each with a seek bar and a percentage
 * label for its share of slots. setup converts each fragment's slot count to a percentage of the
 * total, and for empty fragments it disables the bar and shows N/A. onProgressChanged keeps the
 * labels in step with the bars. Only showDialog can create the dialog, so setup always runs before
 * show.
 */
package com.mivavan.explorer.ui.dialog;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.fragment.FragmentInfo;

import java.util.ArrayList;

public class LayoutSizeConfigDialog extends BaseDialog implements
		SeekBar.OnSeekBarChangeListener {

	public static void showDialog(Context context, String layout) {
		LayoutSizeConfigDialog dialog = new LayoutSizeConfigDialog(context);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setup(layout);
		dialog.show();
	}

	private TextView mName1, mName2, mName3;
	private TextView mSize1, mSize2, mSize3;
	private SeekBar mSeek1, mSeek2, mSeek3;

	private LayoutSizeConfigDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(inflateDialog(R.layout.dialog_layout_size_config));
		getWindow().setLayout(
				context.getResources().getDimensionPixelSize(
						R.dimen.dialog_width), LayoutParams.WRAP_CONTENT);
		mName1 = find(R.id.text_layout_name_1);
		mName2 = find(R.id.text_layout_name_2);
		mName3 = find(R.id.text_layout_name_3);

		mSize1 = find(R.id.text_layout_size_1);
		mSize2 = find(R.id.text_layout_size_2);
		mSize3 = find(R.id.text_layout_size_3);

		mSeek1 = find(R.id.seek_layout_1);
		mSeek2 = find(R.id.seek_layout_2);
		mSeek3 = find(R.id.seek_layout_3);

		mSeek1.setOnSeekBarChangeListener(this);
		mSeek2.setOnSeekBarChangeListener(this);
		mSeek3.setOnSeekBarChangeListener(this);
	}

	private void setup(String layout) {
		ArrayList<FragmentInfo> frg = FragmentInfo.parse(layout);
		// setup reads indexes 0 to 2, so the parsed list must hold at least three fragments.
		int sum = frg.get(0).numOfSlot + frg.get(1).numOfSlot
				+ frg.get(2).numOfSlot;
		if (frg.get(0).isEmpty()) {
			mSeek1.setEnabled(false);
			mSize1.setText("N/A");
		} else
			mSeek1.setProgress(frg.get(0).numOfSlot * 100 / sum);
		if (frg.get(1).isEmpty()) {
			mSeek2.setEnabled(false);
			mSize2.setText("N/A");
		} else
			mSeek2.setProgress(frg.get(1).numOfSlot * 100 / sum);
		if (frg.get(2).isEmpty()) {
			mSeek3.setEnabled(false);
			mSize3.setText("N/A");
		} else
			mSeek3.setProgress(frg.get(2).numOfSlot * 100 / sum);
		mName1.setText(frg.get(0).getName(getContext()));
		mName2.setText(frg.get(1).getName(getContext()));
		mName3.setText(frg.get(2).getName(getContext()));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// A progress change made by setup also arrives here with fromUser false, which is how
		// non-empty fragments get their first label.
		if (seekBar == mSeek1)
			mSize1.setText(progress + "%");
		else if (seekBar == mSeek2)
			mSize2.setText(progress + "%");
		else if (seekBar == mSeek3)
			mSize3.setText(progress + "%");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
