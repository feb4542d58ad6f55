/*
 * Base row holder for items that can be added to or removed from a watchlist, or opened for
 * details. The constructor looks up the row's optional overlay, add/remove checkbox, info button
 * and video progress bar, tints them with the theme colour and wires the clicks. A checkbox click
 * shows a labelled overlay during a fade animation and passes the adapter position to
 * onWatchlistAdd or onWatchlistRemove, while an info click goes to onInfoClick. As an Unbindable,
 * it is reset by LoadMoreAdapter.onViewRecycled, which stops the overlay animation and hides the
 * overlay.
 */
package com.veltavo.discoverygo.adapters.base;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.interfaces.Unbindable;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public abstract class WatchlistViewHolder extends RecyclerView.ViewHolder implements Unbindable
{
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Optional overlay holding the add/remove label, hidden until a checkbox click animates it.
     */
    View mOverlayLayout;
    protected CheckBox mAddRemoveButton;
    protected ImageButton mInfoButton;
    protected ProgressBar mVideoProgressBar;

    public WatchlistViewHolder(View itemView) {

        super(itemView);

        mOverlayLayout = itemView.findViewById(R.id.layout_watchlist_overlay);

        if(mOverlayLayout != null) {

            // Starts hidden so a fresh row shows no confirmation.
            mOverlayLayout.setVisibility(View.GONE);
        }

        mAddRemoveButton = (CheckBox) itemView.findViewById(R.id.chk_watchlist_add_remove);
        mInfoButton = (ImageButton) itemView.findViewById(R.id.img_home_info_button);

        if(mAddRemoveButton != null) {

            mAddRemoveButton.setBackground(ColorHelper.tintDrawable(mAddRemoveButton.getBackground(), ColorHelper.getThemeColor()));
            mAddRemoveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A CheckBox toggles its state before onClick runs, so isChecked gives the new
                    // state: checked means the item is being added.
                    boolean shouldAdd = ((CheckBox)v).isChecked();

                    ((TextView)mOverlayLayout.findViewById(R.id.txt_watchlist_add_remove_label)).setText(itemView.getResources().getString(shouldAdd ? R.string.added_to_my_watchlist : R.string.removed_from_my_watchlist));

                    // The overlay shows while the fade animation runs and is hidden again in
                    // onAnimationEnd.
                    Animation animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.watchlist_overlay_fade_in_out);
                    // Keep the overlay shown only while the fade animation runs
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                            mOverlayLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            mOverlayLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // Also made visible right away, so the overlay shows before the animation's
                    // start callback fires.
                    mOverlayLayout.setVisibility(View.VISIBLE);
                    mOverlayLayout.startAnimation(animation);

                    if(shouldAdd) {

                        // getAdapterPosition is read at click time, so the hook receives the row's
                        // current position.
                        onWatchlistAdd(getAdapterPosition());

                    } else {

                        onWatchlistRemove(getAdapterPosition());
                    }
                }
            });
        } else if(mInfoButton != null) {

            // Info clicks are wired only when the row has no add/remove checkbox.
            mInfoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onInfoClick(getAdapterPosition());
                }
            });
        }

        mVideoProgressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar_video);

        if(mVideoProgressBar != null) {

            // The progress drawable is cast to a LayerDrawable; its layers get the theme colour
            // and two greys.
            LayerDrawable progressDrawable = (LayerDrawable) mVideoProgressBar.getProgressDrawable();

            ColorHelper.tintLayers(progressDrawable, ColorHelper.getThemeColor(), ContextCompat.getColor(itemView.getContext(), R.color.grey444), ContextCompat.getColor(itemView.getContext(), R.color.grey666));
        }
    }

    @Override
    public final void unbind(int adapterPosition) {

        if(mOverlayLayout != null) {

            // Logs each unbind of a row that has an overlay, along with its adapter position.
            CrashlyticsLogger.logError(String.format("unbind(%d)", adapterPosition));
            // Stops any running fade so onAnimationEnd no longer decides visibility, then hides
            // the overlay so the recycled row starts clean.
            mOverlayLayout.clearAnimation();
            mOverlayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Subclass hooks that receive the adapter position at click time; they run after the overlay
     * animation has started.
     */
    protected abstract void onWatchlistAdd(int adapterPosition);

    protected abstract void onWatchlistRemove(int adapterPosition);

    protected abstract void onInfoClick(int adapterPosition);

    /**
     * Hides the overlay but, unlike unbind, does not clear its animation.
     */
    protected final void hideOverlay() {

        if(mOverlayLayout != null) {

            mOverlayLayout.setVisibility(View.GONE);
        }
    }
}
