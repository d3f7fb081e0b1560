/*
 * A dialog preference whose seek bar sets the music stream volume through AudioManager. Binding
 * the dialog reads the current volume, which becomes both the seek position and the value to
 * restore. Releasing the thumb applies the new volume at once with a feedback sound. Closing keeps
 * the chosen volume on a positive result and restores the original otherwise.
 */
package net.quatenex.taxiclient2.view;

import android.content.Context;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import net.quatenex.taxiclient2.R;

/**
 * 音量设置视图
 * 
 */
public class VolumnBarPreference extends DialogPreference {
	private SeekBar seekBar;
	private int volumn;
	private int volumnOriginal;
	private final Context context;
	private final AudioManager audioManager;

	public VolumnBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		// onProgressChanged tracks every change, including the setProgress call below; only
		// onStopTrackingTouch writes to the stream.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				volumn = seekBar.getProgress();
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumn,
						AudioManager.FLAG_PLAY_SOUND);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				volumn = progress;
			}
		});
		// The bar's maximum is set to the stream's own maximum, so progress maps one-to-one onto
		// volume steps.
		int maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Saved so that closing the dialog with a negative result can put the volume back.
		volumnOriginal = volumn;
		seekBar.setProgress(volumn);
		seekBar.setMax(maxVolumn);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Either way the volume is written once more, with no flags, so no sound plays on close.
		if (!positiveResult) {
			volumn = volumnOriginal;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumn,
				0);
	}

}
