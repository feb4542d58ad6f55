/*
 * Binds a video player's control overlay (play toggle, volume, captions, time labels and a
 * tick-marked seek bar) and forwards user actions to a ControlsListener. Times pushed in by the
 * player drive the labels and the seek bar's 0 to 100 progress. A user drag turns progress back
 * into a time, which is reported when the drag ends. show can schedule an auto-hide on a Handler,
 * and hideControls only hides when the last show asked for one.
 */
package com.veltavo.discoverygo.controls.views;

import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;

public final class VideoControls {
	/**
	 * Seek bar maximum, so progress is a percentage of mEndTime.
	 */
	public static final int SEEK_BAR_MAX_RANGE = 100;
	/**
	 * Delay in milliseconds passed to Handler.postDelayed before auto-hidden controls are hidden.
	 */
	public static final int VIDEO_CONTROLS_AUTOHIDE_TIMEOUT = 3000;
	public CheckBox mPlayButton;
	public TextView mCurrentTimeTextView;
	public TextView mEndTimeTextView;
	public TickMarkedSeekBar mSeekBar;
	public ViewGroup mRootView;
	public long mCurrentTime;
	public boolean mIsAutoHide;
	Handler mAutoHideHandler;
	ControlsListener mListener;
	boolean mIsClosedCaptionEnabled;
	boolean mIsVolumeMuted;
	long mEndTime;
	private String TAG = CrashlyticsLogger.getTag(this.getClass());
	private Button mVolumeButton;
	private Button mClosedCaptionButton;
	private Runnable mAutoHideRunnable;

	public VideoControls(View rootView, @NonNull final ControlsListener listener) {
		mRootView = (ViewGroup) rootView;
		mListener = listener;

		mCurrentTimeTextView = (TextView) rootView.findViewById(R.id.current_time);
		mCurrentTimeTextView.setTextColor(ColorHelper.getThemeColor());

		mEndTimeTextView = (TextView) rootView.findViewById(R.id.end_time);

		mPlayButton = (CheckBox) rootView.findViewById(R.id.play);
		if (mPlayButton != null) {
			mPlayButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					CrashlyticsLogger.logDebug2("playButton.onTouch");
					// On ACTION_DOWN the CheckBox has not toggled yet, so the listener gets the
					// negation of the checked state from before the tap. Returning false lets the
					// CheckBox still handle the touch and toggle.
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						listener.onPlayPauseClicked(!mPlayButton.isChecked(), mCurrentTime);
					}
					return false;
				}
			});
		}

		mVolumeButton = (Button) rootView.findViewById(R.id.volume);
		if (mVolumeButton != null) {
			mVolumeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CrashlyticsLogger.logDebug2("volumeButton.onTouch");
					listener.onVolumeClicked();
				}
			});
		}

		mClosedCaptionButton = (Button) rootView.findViewById(R.id.captions);
		if (mClosedCaptionButton != null) {
			mClosedCaptionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CrashlyticsLogger.logDebug2("ccButton.onTouch");
					// Flip the flag, update the button background, then tell the listener the new
					// state.
					mIsClosedCaptionEnabled = !mIsClosedCaptionEnabled;
					setClosedCaptionEnabled(mIsClosedCaptionEnabled);
					listener.onClosedCaptionToggled(mIsClosedCaptionEnabled);
				}
			});
		}

		mSeekBar = (TickMarkedSeekBar) rootView.findViewById(R.id.seek_bar);
		ColorHelper.tintLayers((LayerDrawable) mSeekBar.getProgressDrawable(),
				ColorHelper.getThemeColor(),
				ContextCompat.getColor(mRootView.getContext(), R.color.grey444),
				ContextCompat.getColor(mRootView.getContext(), R.color.grey666));

		ColorHelper.tintDrawable(mSeekBar.getThumb(), ColorHelper.getThemeColor());

		if (mSeekBar != null) {
			mSeekBar.setMax(SEEK_BAR_MAX_RANGE);

			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Last position computed from a user drag, reported when the touch ends. It starts
				// at 0 and keeps its value between drags.
				long mSeekPosition;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						// Example: progress 25 of max 100 with mEndTime 120000 gives 30000, which
						// setCurrentTime shows and maps back to progress 25.
						mSeekPosition = (long) (((double) progress / (double) mSeekBar.getMax()) * (double) mEndTime);
						setCurrentTime(mSeekPosition);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					mListener.onSeekStarted();
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					mListener.onSeekCompleted(mSeekPosition, mEndTime);
				}
			});
		}

		// Controls start visible with auto-hide scheduled, so onControlsShown fires during
		// construction.
		show(true);
	}

	public final void release() {
		// After this, setters skip their view updates and show returns early on its null check.
		mRootView = null;
		mSeekBar = null;
		mPlayButton = null;
		mVolumeButton = null;
		mClosedCaptionButton = null;
		mCurrentTimeTextView = null;
		mEndTimeTextView = null;
	}

	public final void setPlayButtonVisible(boolean isVisible) {
		if (mPlayButton != null) {
			mPlayButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public final void setSeekBarEnabled(boolean isVisible) {
		if (mSeekBar != null) {
			// Alpha 0 hides the bar while keeping its layout space, and disabling it blocks drags.
			mSeekBar.setAlpha(isVisible ? 1 : 0);
			mSeekBar.setEnabled(isVisible);
		}
	}

	public final void setCurrentTimeVisible(boolean isVisible) {
		if (mCurrentTimeTextView != null) {
			mCurrentTimeTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public final void setEndTimeVisible(boolean isVisible) {
		if (mEndTimeTextView != null) {
			mEndTimeTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public final void setPaused(boolean isPaused) {
		if (mPlayButton != null) {
			// Checked means playing, so paused maps to unchecked.
			mPlayButton.setChecked(!isPaused);
		}
	}

	public final void setVolumeMuted(boolean isMuted) {
		if (mVolumeButton != null) {
			mIsVolumeMuted = isMuted;
			mVolumeButton.setBackground(mRootView.getResources().getDrawable(isMuted ? R.drawable.button_video_volume_mute : R.drawable.button_video_volume));
		}
	}

	public final void setClosedCaptionEnabled(boolean isEnabled) {
		if (mClosedCaptionButton != null) {
			mClosedCaptionButton.setBackground(mRootView.getResources().getDrawable(isEnabled ? R.drawable.button_video_closed_caption_on : R.drawable.button_video_closed_caption_off));
			mIsClosedCaptionEnabled = isEnabled;
		}
	}

	public final void setCurrentTime(long currentTime) {
		mCurrentTime = currentTime;
		if (mCurrentTimeTextView != null) {
			mCurrentTimeTextView.setText(DateTimeUtils.formatDuration(currentTime));
		}

		if (mEndTime > 0 && mSeekBar != null) {
			// Example: currentTime 30000 with mEndTime 120000 gives progress 25. While mEndTime is
			// 0 the bar is left unchanged, which avoids dividing by zero.
			int progress = Math.round((float) currentTime / mEndTime * (float) VideoControls.SEEK_BAR_MAX_RANGE);
			mSeekBar.setProgress(progress);
		}
	}

	public final void setEndTime(long endTime) {
		mEndTime = endTime;
		if (mEndTimeTextView != null) {
			mEndTimeTextView.setText(DateTimeUtils.formatDuration(endTime));
		}
	}

	public final void setBufferedProgress(long progress) {
		if (mSeekBar != null) {
			// The buffered value is scaled by 1.01 and rounded, so 50 becomes 51.
			mSeekBar.setSecondaryProgress(Math.round((float) progress * 1.01f));
		}
	}

	/**
	 * Shows the video controls view, optionally setting up an auto hide
	 *
	 * @param shouldAutoHide Should the controls fade out after a timeout
	 */
	public final void show(boolean shouldAutoHide) {
		if (mRootView == null) {
			return;
		}

		// cancel old scheduled fade out
		cancelAutoHide();

		// schedule control fade out
		if (shouldAutoHide) {
			// The cancel just above leaves at most one pending hide, so each show restarts the
			// full timeout.
			scheduleAutoHide();
		}

		mRootView.setVisibility(View.VISIBLE);
		mListener.onControlsShown();

		// Recorded last, and read by hideControls and toggleControls, so show(false) keeps the
		// controls up until a later show(true).
		mIsAutoHide = shouldAutoHide;
	}

	public final void hideControls() {
		if (mRootView != null && mRootView.getVisibility() != View.GONE) {
			// Controls shown without auto-hide are never hidden here.
			if (mIsAutoHide) {
				mRootView.setVisibility(View.GONE);

				mListener.onControlsHidden();
			}
		}
	}

	/**
	 * Hide the playback controls if they're visible and auto hiding, show them otherwise
	 */
	public final void toggleControls() {
		if (mRootView != null) {
			// Only visible, auto-hiding controls get hidden; in every other case show(true) makes
			// them visible and restarts the timer.
			if (mIsAutoHide && mRootView.getVisibility() == View.VISIBLE) {
				hideControls();
			} else {
				show(true);
			}
		}
	}

	/**
	 * Cancel upcoming scheduled auto hide of the controls
	 */
	private void cancelAutoHide() {
		if (mAutoHideHandler != null) {
			mAutoHideHandler.removeCallbacks(mAutoHideRunnable);
			// Clearing the handler marks no hide as pending, and the runnable checks it before
			// hiding.
			mAutoHideHandler = null;
		}
	}

	/**
	 * Schedule controls to hide after a pre-set interval time
	 */
	private void scheduleAutoHide() {
		mAutoHideRunnable = new Runnable() {
			@Override
			public void run() {
				if (mAutoHideHandler != null) {
					hideControls();
				}
			}
		};
		// A new Handler binds to the calling thread's Looper, so show must run on a thread that
		// has one, normally the UI thread.
		mAutoHideHandler = new Handler();
		mAutoHideHandler.postDelayed(mAutoHideRunnable, VIDEO_CONTROLS_AUTOHIDE_TIMEOUT);
	}

	public interface ControlsListener {
		void onClosedCaptionToggled(boolean isEnabled);

		void onVolumeClicked();

		/**
		 * pausedState is the negated checked state read on touch down, and seekPosition is
		 * mCurrentTime at that moment.
		 */
		void onPlayPauseClicked(boolean pausedState, long seekPosition);

		void onControlsShown();

		void onControlsHidden();

		void onSeekStarted();

		/**
		 * Called when a drag ends, with the dragged position and mEndTime.
		 */
		void onSeekCompleted(long seekPosition, long videoDuration);
	}
}
