/*
 * Lays out a list of shows as rows of getPageSize() entries and keeps a letter index that the
 * indexable scrollbar uses to jump between rows. The letter sections are built lazily by
 * getAlphabet and dropped by addShows and clearShows, so the next call rebuilds them from the
 * current shows. When a row is bound, each entry slot takes the show at position * pageSize +
 * slot. Each bound entry posts two tasks to the UI handler: one loads the thumbnail and one
 * resizes the row. Both run after layout, so they read real view widths.
 */
package com.veltavo.discoverygo.adapters;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.controls.indexablelayout.IndexableScrollbar;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.ShowTapListener;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows in rows of getPageSize() entries (one on phone, four on tablet), with the letter sections
 * the indexable scrollbar jumps to. Adapter position p and entry slot i map to show p * pageSize + i.
 */
public final class HomeAllShowsAdapter extends LoadMoreAdapter<Show> implements IndexableScrollbar.IndexAdapter {
    /**
     * Height-to-width ratio of a thumbnail: square images on phone and 3x2 images (height two
     * thirds of width) on tablet.
     */
    private static final float THUMBNAIL_IMAGE_RATIO_PHONE = 1f;
    private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 0.66666667f;

    private final ShowTapListener mShowTapListener;
    private final LinearLayoutManager mLayoutManager;

    /**
     * Each letter with the row of its first show.
     */
    private final List<Pair<Character, Integer>> mSections = new ArrayList<>();

    public HomeAllShowsAdapter(DeviceForm deviceForm, ShowTapListener showTapListener, LinearLayoutManager layoutManager) {
        super(deviceForm);
        mShowTapListener = showTapListener;
        mLayoutManager = layoutManager;
    }

    /**
     * The resize task multiplies a width by this ratio to get the image height.
     */
    static float getThumbnailImageRatio(DeviceForm deviceForm) {
        return deviceForm == DeviceForm.Tablet ? THUMBNAIL_IMAGE_RATIO_TABLET : THUMBNAIL_IMAGE_RATIO_PHONE;
    }

    /**
     * Also the span count and the divisor that maps shows to rows. It must not exceed 4, because
     * ShowRowViewHolder takes one slot id per entry from a four-element array.
     */
    @Override
    public int getPageSize() {
        // The row layout has four entry slots.
        return isTablet() ? 4 : 1;
    }

    public int getSpanCount() {
        return getPageSize();
    }

    public Show getShow(int index) {
        return getItem(index);
    }

    public List<Show> getShows() {
        return getItems();
    }

    /**
     * Sections are dropped so that the next getAlphabet call rebuilds them with the new shows
     * included.
     */
    public void addShows(List<Show> shows) {
        mSections.clear();
        addItems(shows);
    }

    public void clearShows() {
        mSections.clear();
        clearItems();
    }

    /**
     * Called when the last page has arrived: no more loader row.
     */
    public void onAllShowsLoaded() {
        hideLoader();
    }

    public List<Pair<Character, Integer>> getSections() {
        return mSections;
    }

    /**
     * One section per first letter, in list order, pointing at the row of the letter's first show.
     */
    public void buildSections() {
        mSections.clear();
        // Each letter is compared only with the last section added, so each run of equal letters
        // gets one section. For example, with pageSize 4, a first 'B' show at index 9 gives the
        // section ('B', 2), since 9 / 4 = 2.
        for (int i = 0; i < getDataCount(); i++) {
            char letter = getItem(i).getCharacterRepresentative();
            if (mSections.isEmpty() || mSections.get(mSections.size() - 1).first != letter) {
                mSections.add(new Pair<>(letter, i / getPageSize()));
            }
        }
    }

    @Override
    public List<Pair<Character, Integer>> getAlphabet() {
        // An empty list also counts as not built, so with no shows the build runs again on every
        // call and returns an empty list.
        if (mSections.isEmpty()) {
            buildSections();
        }
        return mSections;
    }

    @Override
    public void onIndexSelected(int selectedIndex) {
        // The section value is a row position, so scrolling to it with offset 0 puts the letter's
        // first row at the top.
        mLayoutManager.scrollToPositionWithOffset(selectedIndex, 0);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_az_show, parent, false);
        // On phone the inflated layout params are left as they are; the resize task later sets the
        // size in both cases.
        if (isTablet()) {
            // Starts at a fixed height; the posted resize sets the real one once laid out.
            int height = parent.getResources().getDimensionPixelSize(R.dimen.row_show_video_height);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        }
        return new ShowRowViewHolder(this, view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShowRowViewHolder row = (ShowRowViewHolder) holder;
        for (int i = 0; i < getPageSize(); i++) {
            // A missing show (a last row that is not full) keeps its slot's space.
            row.mContentEntries.get(i).bind(getItem((position * getPageSize()) + i));
        }
    }

    static final class ShowRowViewHolder extends RecyclerView.ViewHolder {
        final HomeAllShowsAdapter adapter;
        final List<ShowEntryViewHolder> mContentEntries;

        ShowRowViewHolder(HomeAllShowsAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            mContentEntries = new ArrayList<>(adapter.getPageSize());
            // On phone only content1 is used, because the loop stops at getPageSize().
            int[] contentIds = new int[]{R.id.content1, R.id.content2, R.id.content3, R.id.content4};
            for (int i = 0; i < adapter.getPageSize(); i++) {
                mContentEntries.add(new ShowEntryViewHolder(this, itemView.findViewById(contentIds[i]), i));
            }
        }

        static final class ShowEntryViewHolder implements View.OnClickListener {
            final ShowRowViewHolder row;
            final View mRootView;
            final ImageView mShowThumbnail;
            final ImageView mNetworkLogo;
            final TextView mShowNameTextView;
            private final int mEntryIndex;

            ShowEntryViewHolder(ShowRowViewHolder row, View rootView, int entryIndex) {
                this.row = row;
                mRootView = rootView;
                mEntryIndex = entryIndex;
                mShowThumbnail = (ImageView) rootView.findViewById(R.id.img_show_thumbnail);
                mNetworkLogo = (ImageView) rootView.findViewById(R.id.img_network_logo);
                mShowNameTextView = (TextView) rootView.findViewById(R.id.txt_show_name);
                rootView.setOnClickListener(this);
            }

            void bind(final Show show) {
                if (show == null) {
                    // INVISIBLE rather than GONE keeps the slot's width. The return also skips
                    // both posted tasks, so an empty slot never resizes the row.
                    mRootView.setVisibility(View.INVISIBLE);
                    return;
                }
                mRootView.setVisibility(View.VISIBLE);
                mShowNameTextView.setText(show.getName());

                // Posted so the thumbnail width is read after layout.
                row.adapter.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        RelEnum imageRel = row.adapter.isPhone() ? RelEnum.IMAGE_1x1 : RelEnum.IMAGE_3x2;
                        int placeholder = row.adapter.isPhone() ? R.drawable.loading_1_x_1 : R.drawable.loading_3_x_2;
                        String url = show.getImageHref(imageRel, mShowThumbnail.getWidth());
                        ImageLoader.loadInto(row.itemView.getContext(), url, mShowThumbnail, placeholder);
                    }
                });

                // The network logo shows only with several providers and a colour logo.
                if (mNetworkLogo != null) {
                    // Cleared first so a recycled entry never keeps the previous show's logo when
                    // the new show gets none.
                    mNetworkLogo.setImageDrawable(null);
                }
                if (DiscoveryApplication.getInstance().hasMultipleProviders() && mNetworkLogo != null) {
                    String networkLogoColorUrl = show.getPrimaryNetwork().getLogoColorUrl();
                    if (networkLogoColorUrl != null) {
                        ImageLoader.loadIntoView(row.itemView.getContext(), networkLogoColorUrl, mNetworkLogo);
                    }
                }

                row.adapter.getUiHandler().post(new Runnable() {
                    final ShowEntryViewHolder entry = ShowEntryViewHolder.this;

                    @Override
                    public void run() {
                        float imageRatio;
                        // Each slot is 1 / pageSize of the row width, so the ratio is divided by
                        // the page size. For example, on a tablet with a 1200 px row: 0.6667 / 4 ×
                        // 1200 ≈ 200 px of image, plus the extra height.
                        imageRatio = HomeAllShowsAdapter.getThumbnailImageRatio(this.entry.row.adapter.mDeviceForm) / this.entry.row.adapter.getPageSize();
                        int layoutHeight = this.entry.row.itemView.getResources().getDimensionPixelSize(R.dimen.row_az_show_extra_height);
                        // On phone the single slot's thumbnail width is used. On tablet the whole
                        // row width is used, and the division above scales it down to one slot.
                        layoutHeight += (int)(((float)((this.entry.row.adapter.isPhone()) ? this.entry.mShowThumbnail.getWidth() : this.entry.row.itemView.getWidth()) * imageRatio));
                        final int layoutWidth = this.entry.row.itemView.getWidth();
                        ViewGroup.LayoutParams params = this.entry.row.itemView.getLayoutParams();
                        // When params exist they are changed in place, which keeps their type,
                        // such as the RelativeLayout params set on tablet.
                        if (params == null) {
                            params = new RecyclerView.LayoutParams(layoutWidth, layoutHeight);
                        }
                        else {
                            params.width = layoutWidth;
                            params.height = layoutHeight;
                        }
                        this.entry.row.itemView.setLayoutParams(params);
                    }
                });
            }

            @Override
            public void onClick(View view) {
                // The show is looked up again from the holder's position at click time, so a
                // recycled row reports the show it currently shows. A null show, such as an empty
                // slot, is ignored.
                Show show = row.adapter.getItem((row.getAdapterPosition() * row.adapter.getPageSize()) + mEntryIndex);
                if (show != null) {
                    row.adapter.mShowTapListener.onShowTapped(show);
                }
            }
        }
    }
}
