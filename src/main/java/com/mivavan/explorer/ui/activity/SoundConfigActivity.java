/*
 * Builds a settings screen of checkboxes and sliders for the music player's equalizer bands, bass
 * boost, virtualizer and reverb, reading each start value from the shared MusicSoundConfig
 * instance. Each widget's listener writes its change straight back through that config: checkboxes
 * on every toggle, sliders only when the finger lifts. The controls are stacked in one vertical
 * column in the order they are added, and that column is wrapped in a scroll view.
 */
package com.mivavan.explorer.ui.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.view.music.service.MusicSoundConfig;
import com.mivavan.explorer.ui.view.music.service.MusicSoundConfig.EQBand;

/**
 * The music player's audio effects: equalizer bands, bass boost, virtualizer and preset reverb.
 * Each change goes to the playing session through MusicSoundConfig, which also saves it.
 */
public class SoundConfigActivity extends BaseActivity {
    /**
     * The column every toggle and slider is appended to; addToggle and addSeekBar both write into
     * it, so it must exist before either is called.
     */
    private LinearLayout mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sound_config);
        final MusicSoundConfig config = MusicSoundConfig.instance(this);
        mHolder = new LinearLayout(this);
        mHolder.setOrientation(LinearLayout.VERTICAL);

        addToggle(R.string.equalizer, config.getEqualizerEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                config.setEqualizerEnabled(checked);
            }
        });
        // Each band's slider runs from 0 to maxLevel - minLevel and is offset by minLevel: with a
        // range of -1500 to 1500, max is 3000 and a level of 0 starts at progress 1500.
        for (final EQBand band : config.getEqBands()) {
            // A band the equalizer failed to report during setup stays empty.
            if (band == null)
                continue;
            // Frequencies are in milliHertz: 60000 shows "60Hz".
            addSeekBar(band.frequency / 1000 + "Hz", EQBand.maxLevel - EQBand.minLevel, band.level - EQBand.minLevel, new Progress() {
                @Override
                void onProgress(int progress) {
                    // Reverses the offset, so progress 2000 in that range sets level 500; the band
                    // object is changed first, then handed to the config to apply.
                    band.setLevel((short) (EQBand.minLevel + progress));
                    config.applyEqBand(band);
                }
            });
        }
        addToggle(R.string.bass_boost, config.getBassBoostEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                config.setBassBoostEnabled(checked);
            }
        });
        // Bass boost and virtualizer strengths run from 0 to 1000.
        addSeekBar(null, 1000, config.getBassBoostStrength(), new Progress() {
            @Override
            void onProgress(int progress) {
                config.setBassBoostStrength(progress);
            }
        });
        addToggle(R.string.virtualizer, config.getVirtualizerEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                config.setVirtualizerEnabled(checked);
            }
        });
        addSeekBar(null, 1000, config.getVirtualizerStrength(), new Progress() {
            @Override
            void onProgress(int progress) {
                config.setVirtualizerStrength(progress);
            }
        });
        // The reverb presets run from PRESET_NONE (0) to PRESET_PLATE (6); none turns it off.
        addSeekBar(getString(R.string.reverb), 6, config.getEnviromentReverbPreset(), new Progress() {
            @Override
            void onProgress(int progress) {
                // The enabled flag follows the preset, so dragging back to 0 switches reverb off
                // instead of leaving it on with no preset.
                config.setEnviromentReverbEnabled(progress > 0);
                config.setEnviromentReverbPreset(progress);
            }
        });

        // The scroll view lets the column run past the screen height when there are many bands.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(mHolder);
        setContentView(scroll);
    }

    /**
     * The saved state is set before the listener is attached, so filling in the start value does
     * not call back into the config.
     */
    private void addToggle(int label, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
        mHolder.addView(box);
    }

    /**
     * A null label adds no heading, so the strength sliders sit directly under their toggles; as
     * in addToggle, the start progress is set before the listener is attached.
     */
    private void addSeekBar(String label, int max, int progress, final Progress listener) {
        if (label != null) {
            TextView text = new TextView(this);
            text.setText(label);
            mHolder.addView(text);
        }
        SeekBar bar = new SeekBar(this);
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(listener);
        mHolder.addView(bar);
    }

    /**
     * Values are applied when the finger lifts, not on every step.
     */
    abstract static class Progress implements SeekBar.OnSeekBarChangeListener {
        /**
         * Receives the bar's position at the moment of release, from 0 to the max given to
         * addSeekBar.
         */
        abstract void onProgress(int progress);

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onProgress(seekBar.getProgress());
        }
    }
}
