package com.veltavo.discoverygo.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.GenreListener;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link LoadMoreAdapter} that creates a grid of genre items.
 */
public final class HomeAllGenresAdapter extends LoadMoreAdapter<Genre>
{

	private static final float THUMBNAIL_IMAGE_RATIO_PHONE = 9.0f / 16.0f;

	private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 9.0f / 16.0f;

	private GenreListener mHomeAllGenresAdapterListener;

	public HomeAllGenresAdapter(final DeviceForm deviceForm, final GenreListener homeBrowseShowsAdapterListener)
	{
		super(deviceForm);
		this.mHomeAllGenresAdapterListener = homeBrowseShowsAdapterListener;
	}

	@Override
	public final int getPageSize()
	{
		// Each adapter position is one row holding getPageSize() genres: two side by side on
		// tablets, one on phones. The row holder only knows the views content1 and content2, so
		// this must never exceed 2.
		return isTablet() ? 2 : 1;
	}

	@Override
	public final RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, final int viewType)
	{
		// The genre is looked up when the click happens, not when the holder is built, so a
		// recycled row reports the genre it currently shows.
		final GenreClickListener mGenresClickListener = new GenreClickListener()
		{
			@Override
			public void onItemClick(final int position)
			{
				final Genre item = getItem(position);

				if (item != null)
				{
					// Braze is updated only when addToList returns true, and then the whole stored
					// list is sent.
					if (AppPreferences.addToList(parent.getContext(), "appboy_genre_list_visited", item.getName()))
					{
						MediaAnalytics.setBrazeAttributeArray(parent.getContext(),
								parent.getContext().getString(R.string.ab_custom_attributes_genres),
								AppPreferences.getStringList(parent.getContext(), "appboy_genre_list_visited"));
					}
					mHomeAllGenresAdapterListener.onGenre(item);
				}
			}
		};

		final RecyclerView.ViewHolder viewHolder;
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_genre, parent, false);
		// This fixed tablet height applies only until the resize posted in bindItemViewHolder
		// runs.
		if (isTablet())
		{
			final int tabletRowLayoutHeight = parent.getResources().getDimensionPixelSize(R.dimen.row_show_video_height);

			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tabletRowLayoutHeight);
			view.setLayoutParams(layoutParams);
		}

		viewHolder = new GenreRowViewHolder(view, mGenresClickListener);

		return viewHolder;
	}

	@Override
	public final void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		// Row position maps to flat genre indexes: on a tablet, row 3 shows genres 6 and 7.
		for (int i = 0; i < getPageSize(); i++)
		{
			// Populate the row with genres.
			final Genre genre = getItem((getPageSize() * position) + i);
			final GenreRowViewHolder.GenreEntryViewHolder entry = ((GenreRowViewHolder) holder).mContentEntries.get(i);

			// If genre is null, hide this item.
			if (genre == null)
			{
				// INVISIBLE keeps the empty slot's space, so a lone last genre on a tablet keeps
				// half the row width.
				entry.mRootView.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Reset to visible because a recycled entry may have been hidden for an earlier,
				// shorter row.
				entry.mRootView.setVisibility(View.VISIBLE);
				// Populate genre name.
				entry.mGenreNameTextView.setText(genre.getName());

				// Populate genre thumbnail
				getUiHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						// This runs after layout so getWidth() reports a measured thumbnail width
						// for choosing the image size.
						final String url = genre.getImageHref(RelEnum.IMAGE_16x9, entry.mGenreThumbnail.getWidth());
						ImageLoader.loadInto(holder.itemView.getContext(), url, entry.mGenreThumbnail, R.drawable.loading_16_x_9);
					}
				});
				final String logoGreyScaleUrl = genre.getLogoGreyscaleUrl();
				if (!TextUtils.isEmpty(logoGreyScaleUrl))
				{
					entry.mGenreLogoContainer.setVisibility(View.VISIBLE);
					ImageLoader.loadIntoView(holder.itemView.getContext(), logoGreyScaleUrl, entry.mGenreLogo);
				}
				else
				{
					// GONE also clears a logo left over from the genre this entry showed before
					// recycling.
					entry.mGenreLogoContainer.setVisibility(View.GONE);
				}
				// Adjust height of row based on aspect ratio of genre thumbnail.
				getUiHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						// Calculate the height of the entire view.
						// On phones the height follows the thumbnail width, otherwise the width of the whole row.
						final float imageRatio = isTablet() ? THUMBNAIL_IMAGE_RATIO_TABLET / getPageSize() : THUMBNAIL_IMAGE_RATIO_PHONE / getPageSize();
						final int extraHeight = holder.itemView.getResources().getDimensionPixelSize(R.dimen.row_az_show_extra_height);

						final int layoutWidth = holder.itemView.getWidth();
						// Set image height based on image width and image ratio.
						final int layoutHeight = (int) (((float) (isPhone() ? entry.mGenreThumbnail.getWidth() : holder.itemView.getWidth()) * imageRatio)) + extraHeight;

						ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
						// A row that has not been laid out yet may have no params, so new
						// RecyclerView params are created.
						if (params == null)
						{
							params = new RecyclerView.LayoutParams(layoutWidth, layoutHeight);
						}
						else
						{
							params.width = layoutWidth;
							params.height = layoutHeight;
						}
						holder.itemView.setLayoutParams(params);
					}
				});
			}
		}
	}

	/**
	 * A {@link RecyclerView.ViewHolder} implementation that will contain
	 * a single row of genre thumbnails.
	 */
	public final class GenreRowViewHolder extends RecyclerView.ViewHolder
	{

		List<GenreEntryViewHolder> mContentEntries;

		/**
		 * Constructs a new {@link GenreRowViewHolder}.
		 *
		 * @param view
		 * 		The {@link android.view.View} used by this view holder.
		 * @param mGenresEntryViewHolder
		 * 		The listener to delegate onClick events to.
		 */
		public GenreRowViewHolder(final View view, final GenreClickListener mGenresEntryViewHolder)
		{
			super(view);
			mContentEntries = new ArrayList<>(getPageSize());
			// Only two entry ids exist, which caps getPageSize() at 2.
			final int[] contentViewIds = {R.id.content1, R.id.content2};
			for (int i = 0; i < getPageSize(); i++)
			{
				mContentEntries.add(new GenreEntryViewHolder(view.findViewById(contentViewIds[i]), i, mGenresEntryViewHolder));
			}
		}

		/**
		 * Holds the views of a single genre item within a row and delegates clicks on it.
		 */
		final class GenreEntryViewHolder implements View.OnClickListener
		{
			ImageView mGenreThumbnail;

			ImageView mGenreLogo;

			View mGenreLogoContainer;

			/**
			 * The root view of this {@link GenreEntryViewHolder}
			 */
			public View mRootView;

			TextView mGenreNameTextView;

			private GenreClickListener mGenresEntryViewHolder;

			private int mEntryIndex;

			/**
			 * Constructs a new {@link GenreEntryViewHolder}.
			 *
			 * @param view
			 * 		The {@link View} to pull views from.
			 * @param entryIndex
			 * 		The index of the {@link GenreEntryViewHolder} within its row.
			 * @param genresEntryViewHolder
			 * 		The {@link GenreClickListener} to delegate clicks to.
			 */
			public GenreEntryViewHolder(final View view, final int entryIndex, final GenreClickListener genresEntryViewHolder)
			{
				mRootView = view;
				mEntryIndex = entryIndex;
				mGenreThumbnail = view.findViewById(R.id.img_genre_thumbnail);
				mGenreLogo = view.findViewById(R.id.img_genre_logo);
				mGenreLogoContainer = view.findViewById(R.id.img_genre_logo_container);
				mGenreNameTextView = view.findViewById(R.id.txt_genre_name);
				this.mGenresEntryViewHolder = genresEntryViewHolder;
				view.setOnClickListener(this);
			}

			/**
			 * Handles clicks on the root {@link View} of this {@link GenreEntryViewHolder}.
			 *
			 * @param view
			 * 		The {@link View} that was clicked.
			 */
			@Override
			public void onClick(final View view)
			{
				// Turns the row position back into a flat genre index: on a tablet, row 2 entry 1
				// is genre 5. getAdapterPosition() returns -1 while the row is being removed or
				// changed.
				final int position = (getAdapterPosition() * getPageSize()) + mEntryIndex;
				mGenresEntryViewHolder.onItemClick(position);
			}
		}
	}

	/**
	 * The listener to delegate clicks to.
	 */
	interface GenreClickListener
	{

		/**
		 * Handles the onClick event for a {@link View} associated with a {@link Genre}.
		 *
		 * @param position
		 * 		The position within the {@link RecyclerView} that was clicked.
		 */
		void onItemClick(int position);
	}
}
