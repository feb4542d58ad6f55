/*
 * Binds featured home-screen items into rows of a load-more list, each showing a background image,
 * a name, tune-in text, an optional network logo and an optional call-to-action with a play or
 * lock icon. createItemViewHolder builds the rows. Their view holder reports clicks on its
 * container by adapter position back to the adapter, which looks the item up and hands it to the
 * listener given to the constructor. Binding sets text and visibilities at once and posts two
 * runnables to the UI handler, which load the image and resize the row from measured widths.
 * getItemViewType refines the base type 100 by the kind of content model.
 */
package com.veltavo.discoverygo.adapters;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.adapters.types.ContentTypeEnum;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.controls.views.CustomImageView;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.HomeFeaturedAdapterListener;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.FeaturedItem;
import com.veltavo.discoverygo.models.api.Manual;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.util.ColorHelper;

@SuppressWarnings("deprecation")
public final class HomeFeaturedAdapter extends LoadMoreAdapter<FeaturedItem> {
    /**
     * Height-to-width ratio applied to every featured row, whatever the device form: a 900 px wide
     * background yields a 600 px tall row.
     */
    private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 2f / 3f;
    /**
     * Receives the item for each click and is called without a null check, so it must be set
     * before any row is clicked.
     */
    private HomeFeaturedAdapterListener mHomeFeaturedAdapterListener;

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_featured, parent, false);
        return new FeaturedViewHolder(v, new FeaturedClickListener() {
            @Override
            public final void onItemClick(int position) {
                // Looks the item up at click time rather than capturing it at creation, because
                // one holder is reused for many positions; a null item is ignored.
                FeaturedItem item = getItem(position);
                if (item != null) {
                    mHomeFeaturedAdapterListener.onFeaturedClick(item);
                }
            }
        });
    }

    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null item leaves the holder showing whatever it was last bound with.
        FeaturedItem item = getItem(position);
        if (item == null) {
            return;
        }

        final FeaturedViewHolder featuredViewHolder = (FeaturedViewHolder) holder;
        final IContentModel model = item.getItem();
        // Deferred through the UI handler so the background's width is read when the runnable runs
        // rather than mid-bind; that width picks the image size requested from the model.
        getUiHandler().post(new Runnable() {
            @Override
            public final void run() {
                int targetWidth = featuredViewHolder.mFeatureBackground.getWidth();
                // Phones get the square image and placeholder and other forms the 3:2 ones, so the
                // requested rel and the placeholder always match.
                int loadingDrawableId = isPhone() ? R.drawable.loading_1_x_1 : R.drawable.loading_3_x_2;
                RelEnum relEnum = isPhone() ? RelEnum.IMAGE_1x1 : RelEnum.IMAGE_3x2;
                String imageHref = model.getImageHref(relEnum, targetWidth);
                ImageLoader.loadInto(featuredViewHolder.itemView.getContext(), imageHref, featuredViewHolder.mFeatureBackground, loadingDrawableId);

                // The logo is shown only when no network is currently selected, the model has a
                // primary network and several providers exist; every other path falls through to
                // GONE, which clears a logo left by an earlier bind of a recycled holder.
                if (NetworkManager.getRequests().getCurrentNetwork() == null && model.getPrimaryNetwork() != null) {
                    DiscoveryApplication.getInstance();
                    if (DiscoveryApplication.hasMultipleProviders()) {
                        featuredViewHolder.mNetworkLogo.setVisibility(View.VISIBLE);
                        ImageLoader.loadIntoView(featuredViewHolder.itemView.getContext(), model.getPrimaryNetwork().getLogoColorUrl(), featuredViewHolder.mNetworkLogo);
                        return;
                    }
                }
                featuredViewHolder.mNetworkLogo.setVisibility(View.GONE);
            }
        });

        getUiHandler().post(new Runnable() {
            @Override
            public final void run() {
                float newWidth = featuredViewHolder.itemView.getWidth();
                // Row height comes from the background's width, not the row's: a 900 px background
                // gives 900 * 2/3 = 600 px, truncated by the int cast.
                float newHeight = featuredViewHolder.mFeatureBackground.getWidth() * THUMBNAIL_IMAGE_RATIO_TABLET;

                ViewGroup.LayoutParams params = featuredViewHolder.itemView.getLayoutParams();
                // A view that is not yet attached may have no layout params, so fresh RecyclerView
                // params are built with the same size.
                if (params == null) {
                    params = new RecyclerView.LayoutParams((int) newWidth, (int) newHeight);
                } else {
                    params.width = (int) newWidth;
                    params.height = (int) newHeight;
                }

                featuredViewHolder.itemView.setLayoutParams(params);
            }
        });

        featuredViewHolder.mFeatureNameTextView.setText(model.getName());
        featuredViewHolder.mTuneInText.setText(item.getTunein());
        featuredViewHolder.mTuneInText.setTextColor(ColorHelper.getThemeColor());

        String callToAction = item.getCallToAction();
        // isEmpty covers both null and an empty string, so either one hides the whole
        // call-to-action block.
        if (TextUtils.isEmpty(callToAction)) {
            featuredViewHolder.mCallToActionView.setVisibility(View.GONE);
        } else {
            featuredViewHolder.mCallToActionView.setVisibility(View.VISIBLE);
            // Tints the existing background with the theme color instead of replacing it, so its
            // shape is kept.
            Drawable backgroundDrawable = featuredViewHolder.mCallToActionView.getBackground();
            featuredViewHolder.mCallToActionView.setBackground(ColorHelper.tintDrawable(backgroundDrawable, ColorHelper.getThemeColor()));

            TextView textView = featuredViewHolder.mCallToActionView.findViewById(R.id.txt_call_to_action);
            textView.setText(callToAction);

            View imageContainer = featuredViewHolder.mCallToActionView.findViewById(R.id.img_call_to_action_container);
            // Only video models get the play/lock icon container; other models hide it so a
            // recycled row does not keep a stale icon.
            if (!(model instanceof IVideoContentModel)) {
                imageContainer.setVisibility(View.GONE);
            } else {
                imageContainer.setVisibility(View.VISIBLE);

                ImageView playImage = imageContainer.findViewById(R.id.img_call_to_action_play);
                ImageView lockImage = imageContainer.findViewById(R.id.img_call_to_action_lock);

                playImage.setImageDrawable(ColorHelper.tintDrawable(playImage.getDrawable(), ContextCompat.getColor(featuredViewHolder.itemView.getContext(), R.color.white)));

                // A play link means the video can be played now, so the play icon is shown and the
                // lock hidden; both visibilities are set in each branch because the holder may
                // carry the opposite state from an earlier bind.
                if (((IVideoContentModel) model).getPlayLinkHref() != null) {
                    playImage.setVisibility(View.VISIBLE);
                    lockImage.setVisibility(View.GONE);
                } else {
                    Drawable lockDrawable;

                    // Without a play link the lock drawable depends on whether an affiliate is
                    // signed in (no_authz when signed in, no_auth otherwise), and it is then
                    // tinted white like the play icon.
                    if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(featuredViewHolder.itemView.getContext()) != null) {
                        lockDrawable = featuredViewHolder.itemView.getContext().getResources().getDrawable(R.drawable.button_lock_cta_no_authz);
                    } else {
                        lockDrawable = featuredViewHolder.itemView.getContext().getResources().getDrawable(R.drawable.button_lock_cta_no_auth);
                    }
                    lockImage.setImageDrawable(ColorHelper.tintDrawable(lockDrawable, ContextCompat.getColor(featuredViewHolder.itemView.getContext(), R.color.white)));
                    playImage.setVisibility(View.GONE);
                    lockImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        int itemViewType = super.getItemViewType(position);
        if (itemViewType != 100) {
            //Any type other than 100 is returned as is.
            return itemViewType;
        }

        // VIDEO is the default, and it also covers a null item and any model that is not a Show,
        // Manual or Curatedlist.
        int contentTypeEnum = ContentTypeEnum.VIDEO;
        FeaturedItem item = getItem(position);

        if (item != null) {
            IContentModel contentModel = item.getItem();
            if (contentModel instanceof Show) {
                contentTypeEnum = ContentTypeEnum.SHOW;
            } else if (contentModel instanceof Manual){
                contentTypeEnum = ContentTypeEnum.MANUAL;
            } else if (contentModel instanceof Curatedlist) {
                contentTypeEnum = ContentTypeEnum.CURATEDLIST;
            }
        }

        // The chosen content-type constant is returned less one.
        return contentTypeEnum - 1;
    }

    public HomeFeaturedAdapter(DeviceForm deviceForm, HomeFeaturedAdapterListener featuredAdapterListener) {
        super(deviceForm);
        mHomeFeaturedAdapterListener = featuredAdapterListener;
    }

    /**
     * Lets the holder report a click by position without knowing the adapter's items.
     */
    interface FeaturedClickListener {
        void onItemClick(int position);
    }

    final class FeaturedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FeaturedClickListener mHomeFeaturedViewHolderClickListener;

        private ViewGroup mContainer;

        CustomImageView mFeatureBackground;

        TextView mFeatureNameTextView;

        View mCallToActionView;

        TextView mTuneInText;

        ImageView mNetworkLogo;

        public FeaturedViewHolder(View itemView, FeaturedClickListener featuredClickListener) {
            super(itemView);
            mHomeFeaturedViewHolderClickListener = featuredClickListener;
            mContainer = itemView.findViewById(R.id.container);
            // Clicks are taken on the inner container rather than on the whole row view.
            mContainer.setOnClickListener(this);
            mFeatureNameTextView = itemView.findViewById(R.id.txt_feature_name);
            mCallToActionView = itemView.findViewById(R.id.view_call_to_action);
            mTuneInText = itemView.findViewById(R.id.txt_tune_in);
            mNetworkLogo = itemView.findViewById(R.id.img_network_logo);
            mFeatureBackground = itemView.findViewById(R.id.img_feature_bg);
        }

        //| OnClickListener Methods ----------

        @Override
        public final void onClick(View view) {
            // Passes the holder's current adapter position, so a row that has moved since binding
            // still resolves to the item now at that spot.
            mHomeFeaturedViewHolderClickListener.onItemClick(getAdapterPosition());
        }
    }
}
