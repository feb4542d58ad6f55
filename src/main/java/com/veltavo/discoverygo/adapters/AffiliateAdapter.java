/*
 * Binds affiliates into a RecyclerView list whose hasFooter is fixed to true and whose hasHeader
 * is false unless a subclass overrides it. Each item row shows the affiliate name, and a tap turns
 * the holder's current position back into an affiliate for the AffiliateAdapterListener.
 * showAffiliates fills a separate grid of thumbnail ImageViews kept in mAffiliateThumbnails. This
 * class never assigns that array; header subclasses fill it when they create their header view
 * holder, so that must happen before showAffiliates is called. Thumbnail taps reach the same
 * listener as row taps.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.AffiliateAdapterListener;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.util.DeviceUtils;

import java.util.List;

public class AffiliateAdapter extends LoadMoreAdapter<Affiliate> {

    /**
     * Thumbnails per grid row on phones and tablets; showAffiliates uses the one for the current
     * device form to tell where a row starts.
     */
    private final static int NUM_PER_ROW_PHONE  = 3;
    private final static int NUM_PER_ROW_TABLET = 4;
    /**
     * Number of thumbnail slots in the header grid; mAffiliateThumbnails is sized by it, and
     * showAffiliates walks every slot.
     */
    protected final int AFFILIATE_THUMBNAIL_GRID_SIZE = 12;

    private AffiliateAdapterListener mAffiliateAdapterListener;
    protected Context mContext;
    /**
     * Null until a header view holder is created; indexed by slot, 0 to
     * AFFILIATE_THUMBNAIL_GRID_SIZE - 1.
     */
    protected ImageView[] mAffiliateThumbnails;

    public AffiliateAdapter(Context context, AffiliateAdapterListener listener) {
        super();

        mAffiliateAdapterListener = listener;
        mContext = context;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public final boolean hasFooter() {
        return true;
    }

    @Override
    public final RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        // Create a new view
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_affiliate_more_blurb, parent, false);

        return new FooterHolder(rowView);
    }

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Create a new view
        final View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_affiliate, parent, false);

        // Create a new ViewHolder
        return new AffiliateViewHolder(rowView, new AffiliateClickListener() {
            @Override
            public final void onAffiliateItemClick(int position) {
                Affiliate selectedAffiliate = getItem(position);

                if (selectedAffiliate != null) {
                    mAffiliateAdapterListener.onAffiliateSelected(selectedAffiliate);
                }
            }
        });
    }

    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Affiliate affiliate;
        AffiliateViewHolder affiliateViewHolder;

        // Populate the ViewHolder with the data at the position
        affiliate = getItem(position);

        // A null item leaves the holder showing whatever it was last bound to.
        if (affiliate != null) {
            affiliateViewHolder = (AffiliateViewHolder) holder;
            if (affiliateViewHolder.mAffiliateNameTextView != null) {
                affiliateViewHolder.mAffiliateNameTextView.setText(affiliate.getName());
            }
        }
    }

    final class AffiliateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AffiliateClickListener mAffiliateViewHolderClickListener;
        TextView mAffiliateNameTextView;

        public AffiliateViewHolder(View rowView, AffiliateClickListener onClickListener) {
            super(rowView);

            mAffiliateViewHolderClickListener = onClickListener;

            // Utilize the onClick of the itemView
            rowView.setOnClickListener(this);

            // Grab the individual views
            mAffiliateNameTextView = (TextView) rowView.findViewById(R.id.txt_affiliate_name);
        }

        @Override
        public final void onClick(View view) {
            // The position is read at tap time rather than bind time, so moves since binding are
            // reflected.
            mAffiliateViewHolderClickListener.onAffiliateItemClick(getAdapterPosition());
        }
    }

    /**
     * Affiliates beyond the slot count are ignored. Empty slots are hidden from the first empty
     * slot that starts a row onward. On a phone with 4 affiliates, slots 0 to 3 load, slots 4 and
     * 5 stay visible as blank cells of the second row, and slot 6 (6 % 3 == 0) plus every later
     * slot is hidden.
     */
    public final void showAffiliates(List<Affiliate> affiliates) {
        boolean emptyAffiliateFrameLayoutContainersInSameRow = false;
        int numAffiliates = affiliates.size();

        for (int i = 0; i < mAffiliateThumbnails.length; i ++) {
            final Affiliate affiliate;
            final ImageView affiliateThumbnail = mAffiliateThumbnails[i];

            if (i < numAffiliates) {
                affiliate = affiliates.get(i);

                // Load the thumbnail through the view's message queue
                affiliateThumbnail.post(new Runnable() {
                    @Override
                    public void run() {
                        loadThumbnail(affiliate, affiliateThumbnail);
                    }
                });
            } else {
                // Hide unused thumbnail containers starting with the first empty one that begins a row,
                // so a partially filled row keeps its empty slots
                int numPerRow = DeviceUtils.getDeviceForm(mContext).equals(DeviceForm.Phone) ? NUM_PER_ROW_PHONE : NUM_PER_ROW_TABLET;
                // Once one container is hidden, the flag makes every later empty slot hidden too,
                // whatever its column.
                if ((i % numPerRow == 0) || emptyAffiliateFrameLayoutContainersInSameRow) {
                    ((FrameLayout) affiliateThumbnail.getParent()).setVisibility(View.GONE);
                    emptyAffiliateFrameLayoutContainersInSameRow = true;
                }
            }
        }
    }

    private void loadThumbnail(final Affiliate affiliate, final ImageView affiliateThumbnail) {
        String logoColorUrl = affiliate.getLogoColorUrl();

        // Without a colour logo URL nothing is loaded and no click listener is set, so that
        // thumbnail does nothing when tapped.
        if (logoColorUrl != null) {
            ImageLoader.loadIntoView(mContext, logoColorUrl, affiliateThumbnail);

            affiliateThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyAffiliateSelected(affiliate, view);
                }
            });

            affiliateThumbnail.invalidate();
        }
    }

    private void notifyAffiliateSelected(Affiliate affiliate, View view) {
        mAffiliateAdapterListener.onAffiliateSelected(affiliate);
    }

    interface AffiliateClickListener {
        void onAffiliateItemClick(int position);
    }
}
