package com.veltavo.discoverygo.controls.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.ErrorCode;

/**
 * Error View Helper class to manage/fill out common error view
 * layouts
 */
public final class ErrorView {
	/**
	 * Any of these may be null if the layout lacks that id. Each setter skips views that are
	 * missing.
	 */
	private View mRootView;
	private TextView mMessageTextView;
	private TextView mDetailedMessageTextView;
	private TextView mMoreDetailsMessageTextView;
	private Button mButton1;
	private Button mButton2;
	private ImageView mIconImageView;

	/**
	 * Creates a new ErrorView instance and parses views from the parent
	 * view
	 *
	 * @param rootView Parent view object to pull sub-views from
	 */
	public ErrorView(View rootView) {
		mRootView = rootView;
		mMessageTextView = (TextView) mRootView.findViewById(R.id.txt_error_message);
		mDetailedMessageTextView = (TextView) mRootView.findViewById(R.id.txt_error_detail_message);
		mMoreDetailsMessageTextView = (TextView) mRootView.findViewById(R.id.txt_error_moredetail_message);
		mButton1 = (Button) mRootView.findViewById(R.id.btn_error_button1);
		mButton2 = (Button) mRootView.findViewById(R.id.btn_error_button2);
		mIconImageView = (ImageView) mRootView.findViewById(android.R.id.icon);
	}

	/**
	 * Configures a button object with appropriate text, click event, and visibility status
	 *
	 * @param button   Button object reference to configure
	 * @param text     Text to set into the button
	 * @param listener Click listener to associate with the button
	 */
	private static void configureButton(Button button, String text, View.OnClickListener listener) {
		// Null or empty text hides the button and also clears its text and listener, so a hidden
		// button keeps no stale click handler.
		if (button != null) {
			if (text != null && !text.isEmpty()) {
				button.setVisibility(View.VISIBLE);
				button.setText(text);
				button.setOnClickListener(listener);
			} else {
				button.setVisibility(View.GONE);
				button.setText(null);
				button.setOnClickListener(null);
			}
		}
	}

	/**
	 * Clears all previous configurations and sets the error view in
	 * 'generic fatal error' mode.
	 *
	 * @return ErrorView instance
	 */
	public final ErrorView showUnknownError() {
		// Hides the root first, so callers must call show() afterwards. The null arguments hide
		// every text view and both buttons, and the icon falls back to the general one.
		return hide()
				.setErrorType(ErrorCode.UNKNOWN_APPLICATION_ERROR)
				.setMessage(null)
				.setDetailedMessage(null)
				.setButton1(null, null)
				.setButton2(null, null)
				.setMoreDetailsMessage(null);
	}

	/**
	 * Configures the iconography to set based on error type
	 *
	 * @param errorType ErrorCode enum type
	 * @return ErrorView instance
	 */
	public final ErrorView setErrorType(ErrorCode errorType) {
		// configure icon drawable
		if (mIconImageView != null) {
			int iconResId;

			// Only network and minimum-version errors have their own icons. Every other code,
			// including null, uses the general icon.
			if (errorType == ErrorCode.NETWORK_CONNECTION_ERROR) {
				iconResId = R.drawable.ic_error_network_connection;
			} else if (errorType == ErrorCode.MINIMUM_VERSION_ERROR) {
				iconResId = R.drawable.ic_error_upgrade_required;
			} else {
				iconResId = R.drawable.ic_error_general;
			}

			mIconImageView.setImageDrawable(mIconImageView.getResources().getDrawable(iconResId));
		}

		return this;
	}

	/**
	 * Set the Error Message
	 *
	 * @param message Error text String
	 * @return ErrorView instance
	 */
	public final ErrorView setMessage(String message) {
		// configure message text
		if (mMessageTextView != null) {
			// Unlike buttons, a hidden message view keeps its previous text; only its visibility
			// changes.
			if (message != null && !message.isEmpty()) {
				mMessageTextView.setText(message);
				mMessageTextView.setVisibility(View.VISIBLE);
			} else {
				mMessageTextView.setVisibility(View.GONE);
			}
		}

		return this;
	}

	/**
	 * Set the Error Detail Message
	 *
	 * @param message Error Detail text String
	 * @return ErrorView instance
	 */
	public final ErrorView setDetailedMessage(String message) {
		// configure detail message text
		if (mDetailedMessageTextView != null) {
			if (message != null && !message.isEmpty()) {
				mDetailedMessageTextView.setText(message);
				mDetailedMessageTextView.setVisibility(View.VISIBLE);
			} else {
				mDetailedMessageTextView.setVisibility(View.GONE);
			}
		}

		return this;
	}

	/**
	 * Set the More Detail Message
	 *
	 * @param message More details text String
	 * @return ErrorView instance
	 */
	public final ErrorView setMoreDetailsMessage(String message) {
		// configure more details message text
		if (mMoreDetailsMessageTextView != null) {
			if (message != null && !message.isEmpty()) {
				mMoreDetailsMessageTextView.setText(message);
				mMoreDetailsMessageTextView.setVisibility(View.VISIBLE);

				// Hides button 1, so setButton1 must run before this or it shows the button again;
				// showUnknownError keeps that order. Clearing the message later does not bring
				// button 1 back.
				if (mButton1 != null) {
					mButton1.setVisibility(View.GONE);
				}
			} else {
				mMoreDetailsMessageTextView.setVisibility(View.GONE);
			}
		}

		return this;
	}

	/**
	 * Configures the first available button in the error view
	 *
	 * @param text     Text to set into the button
	 * @param listener Click listener to associate with the button
	 * @return ErrorView instance
	 */
	public final ErrorView setButton1(String text, View.OnClickListener listener) {
		configureButton(mButton1, text, listener);

		return this;
	}

	/**
	 * Configures the second available button in the error view
	 *
	 * @param text     Text to set into the button
	 * @param listener Click listener to associate with the button
	 * @return ErrorView instance
	 */
	public final ErrorView setButton2(String text, View.OnClickListener listener) {
		configureButton(mButton2, text, listener);

		return this;
	}

	/**
	 * Shows the entire error block of elements
	 *
	 * @return ErrorView instance
	 */
	public final ErrorView show() {
		// show and hide only toggle the root. Child configuration is kept between them.
		if (mRootView != null) {
			mRootView.setVisibility(View.VISIBLE);
		}

		return this;
	}

	/**
	 * Hides the entire error block of elements
	 *
	 * @return ErrorView instance
	 */
	public final ErrorView hide() {
		if (mRootView != null) {
			mRootView.setVisibility(View.GONE);
		}

		return this;
	}
}
