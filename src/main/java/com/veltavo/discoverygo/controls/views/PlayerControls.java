/*
 * Binds a player control overlay's views to a listener and sets their visibility from a mode
 * (video or ad) and an ad countdown. The constructor looks up each view by id, skips any the
 * layout lacks, and routes the back button, the back/logo layout and the network logo to
 * onBackClick. setMode stores the mode, zeroes the countdown and calls refreshUi, which sets the
 * button and ad-title visibility and then shows or hides the whole root view. mAdCountdownTime is
 * public, so a value written to it appears only on the next refreshUi call.
 */
package com.veltavo.discoverygo.controls.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.models.api.Affiliate;

public final class PlayerControls {
	/**
	 * AD hides the share and info buttons; VIDEO shows them.
	 */
	public enum PlayerMode { VIDEO, AD }

	/**
	 * Each callback fires from a click handler built in the constructor, and only when its view
	 * exists in the layout.
	 */
	public interface PlayerControlsListener {
		void onBackClick();

		void onShareClick();

		void onInfoClick();

		/**
		 * Receives the tapped affiliate logo view itself.
		 */
		void onAffiliateClick(ImageView affiliateLogo);
	}

	private PlayerMode mMode;

	// UI
	public View mRootView;

	public TextView mAdCountdownTextView;
	public TextView mShowNameTextView;
	public ImageView mNetworkLogo;
	public ImageButton mInfoButton;
	public ImageButton mShareButton;
	public LinearLayout mAdTitleContainerLayout;
	public MediaRouteButton mMediaRouteButton;
	public ImageView mAffiliateImageView;

	/**
	 * Shown as text only while above 0, and every setMode call resets it to 0.
	 */
	public long mAdCountdownTime;

	/**
	 * The listener is captured by every click handler, so it must not be null.
	 */
	public PlayerControls(View rootView, @NonNull final PlayerControlsListener listener) {
		// Back button.
		ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.btn_video_back);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onBackClick();
				}
			});
		}
		// Back arrow and network logo layout.
		LinearLayout backImgLayout = (LinearLayout) rootView.findViewById(R.id.back_arrow_network_logo_layout);
		if (backImgLayout != null) {
			backImgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onBackClick();
				}
			});
		}
		// Network logo image.
		mNetworkLogo = (ImageView) rootView.findViewById(R.id.img_network_logo);
		if (mNetworkLogo != null) {
			mNetworkLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onBackClick();
				}
			});
		}
		// Share button.
		mShareButton = (ImageButton) rootView.findViewById(R.id.btn_video_share);
		if (mShareButton != null) {
			mShareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onShareClick();
				}
			});
		}
		// Info button.
		mInfoButton = (ImageButton) rootView.findViewById(R.id.btn_video_info);
		if (mInfoButton != null) {
			mInfoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onInfoClick();
				}
			});
		}
		// Ad title layout.
		mAdTitleContainerLayout = (LinearLayout) rootView.findViewById(R.id.layout_ad_title_container);
		if (mAdTitleContainerLayout != null) {
			// Both text views are searched inside the ad container, so they stay null when the
			// container is missing.
			mAdCountdownTextView = (TextView) mAdTitleContainerLayout.findViewById(R.id.txt_ad_countdown);
			mShowNameTextView = (TextView) mAdTitleContainerLayout.findViewById(R.id.txt_show_name);
		}
		// MediaRouteButton
		mMediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.btn_media_router);
		mAffiliateImageView = (ImageView) rootView.findViewById(R.id.img_affiliate);

		if (mAffiliateImageView != null) {
			// The affiliate is read once here, so a sign-in change after construction does not
			// update the logo.
			Affiliate affiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(rootView.getContext());
			if (affiliate != null) {
				ImageLoader.loadIntoView(rootView.getContext(), affiliate.getLogoWhiteUrl(), mAffiliateImageView);
				mAffiliateImageView.setVisibility(View.VISIBLE);
				mAffiliateImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onAffiliateClick(mAffiliateImageView);
					}
				});
			} else {
				mAffiliateImageView.setVisibility(View.GONE);
			}
		}

		// mRootView is still null here, so the show() and hide() calls made through refreshUi do
		// nothing, and the root view keeps its inflated visibility while only child views are
		// updated.
		setMode(PlayerMode.VIDEO);
		refreshUi();

		mRootView = rootView;
	}

	public final void setMode(PlayerMode mode) {
		mMode = mode;
		mAdCountdownTime = 0;
		refreshUi();
	}

	/**
	 * Changes visibility only when the root exists and is not already visible.
	 */
	public final void show() {
		if (mRootView != null && !isShown()) {
			mRootView.setVisibility(View.VISIBLE);
		}
	}

	public final void hide() {
		if (mRootView != null && isShown()) {
			mRootView.setVisibility(View.GONE);
		}
	}

	public final boolean isShown() {
		return mRootView != null && mRootView.getVisibility() == View.VISIBLE;
	}

	/**
	 * For example, AD with a countdown of 5 hides share and info, shows "5 " in the ad title and
	 * shows the root; AD with 0 hides the ad title and the whole root.
	 */
	public final void refreshUi() {
		if (mMode == PlayerMode.AD) {
			if (mShareButton != null) {
				mShareButton.setVisibility(View.GONE);
			}
			if (mInfoButton != null) {
				mInfoButton.setVisibility(View.GONE);
			}
		} else {
			if (mShareButton != null) {
				mShareButton.setVisibility(View.VISIBLE);
			}
			if (mInfoButton != null) {
				mInfoButton.setVisibility(View.VISIBLE);
			}
		}

		if (mAdCountdownTime > 0) {
			if (mAdCountdownTextView != null) {
				mAdCountdownTextView.setText(String.valueOf(mAdCountdownTime));
				// The countdown is written as the number followed by one space.
				mAdCountdownTextView.append(" ");
			}
			if (mAdTitleContainerLayout != null) {
				mAdTitleContainerLayout.setVisibility(View.VISIBLE);
			}
		} else if (mAdTitleContainerLayout != null) {
			mAdTitleContainerLayout.setVisibility(View.GONE);
		}

		// VIDEO always shows the controls, while AD shows them only during a running countdown.
		if (mMode == PlayerMode.VIDEO || (mAdCountdownTime > 0 && mMode == PlayerMode.AD)) {
			show();
		} else {
			hide();
		}
	}
}
