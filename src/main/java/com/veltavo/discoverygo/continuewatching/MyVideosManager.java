/*
 * Lazily creates, once per process, the four managers for watchlist, continue watching, favorites
 * and markers, and hands them out through static getters. It also looks up a video id in those
 * lists, turning a hit into a MyVideosItem, and sends analytics events when an item is added to
 * watch later or a show event is tracked.
 */
package com.veltavo.discoverygo.continuewatching;

import android.content.Context;

import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.LegacyUserListApi;
import com.veltavo.api.service.MarkerRepository;
import com.veltavo.api.service.UserListApi;
import com.veltavo.api.service.WatchlistApi;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.discoverygo.models.myvideos.MyVideosContentItem;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.models.api.MediaContent;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IUserContent;
import com.veltavo.models.interfaces.api.IVideo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyVideosManager {
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile MyVideosManager sInstance = null;

	public LegacyUserListApi mWatchlistManager;

    public WatchlistApi mContinueWatchingManager;
	
	public UserListApi mFavoritesManager;

    private MarkerRepository mMarkerManager;
	
	/**
	 * FavoritesManager subscribes to the login state as soon as it is built, so the first
	 * getInstance call starts that subscription.
	 */
	private MyVideosManager() {
		DiscoveryContainer container = DiscoveryApplication.getSdk();
		
		// Load managers
		mWatchlistManager = new MediaContentRepository(container);
		mContinueWatchingManager = new ContinueWatchingRepository(container);
		mFavoritesManager = new FavoritesManager(container);
        mMarkerManager = new MarkerManager(container);
	}
	
	// Singleton
	public static MyVideosManager getInstance() {
		if (sInstance == null) {
			synchronized (MyVideosManager.class) {
				if (sInstance == null) {
					sInstance = new MyVideosManager();
				}
			}
		}
		return sInstance;
	}

    public static LegacyUserListApi getWatchlistManager() {
        return getInstance().mWatchlistManager;
    }

    public static UserListApi getFavoritesManager() {
        return getInstance().mFavoritesManager;
    }

    public static WatchlistApi getContinueWatchingManager() {
        return getInstance().mContinueWatchingManager;
    }

    public static MarkerRepository getMarkerManager() {
        return getInstance().mMarkerManager;
    }
	
	public final void addItemToWatchlist(final Context context, final MyVideosItem myVideosItem) {
		final ArrayList<IUserContent> contents = new ArrayList<IUserContent>();
		contents.add(MyVideosItem.toUserContent(myVideosItem));

		// The item is sent through the watchlist's synchronous containsAll before any analytics
		// are recorded.
		mWatchlistManager.containsAll(contents);
		
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// The data-layer event carries the time-zone offset in hours and the item's name.
		params.put(context.getString(R.string.analytics_dlv_utc_time_offset), 
				DateTimeUtils.getTimeZoneOffsetHours());
		params.put(context.getString(R.string.analytics_dlv_video_title), 
				myVideosItem.getItem().getName());
		
		MediaAnalytics.pushDataLayerEvent(context, 
				context.getString(R.string.analytics_t_add_to_watchlater), params);

        trackWatchLaterAdded(context,
                context.getString(R.string.ab_event_watchlater_added_item),
                myVideosItem.getItem());
	}

    private static void trackWatchLaterAdded(Context context, String eventName, IContentModel model) {
        final HashMap<String, String> brazeProperties = new HashMap<String, String>();

        // The model must be a MyVideosContentItem wrapping a Video, otherwise the casts throw
        // ClassCastException.
        Video video = (Video)((MyVideosContentItem)model).getItem();
        brazeProperties.put(context.getString(R.string.ab_event_show_name_property),
                video.getShowName());
        brazeProperties.put(context.getString(R.string.ab_event_show_id_property),
                video.getShow().getId());
        brazeProperties.put(context.getString(R.string.ab_event_video_id_property),
                video.getId());
        brazeProperties.put(context.getString(R.string.ab_event_genre_property),
                MediaAnalytics.joinLowerCaseNames(video.getGenres(), "|"));
        brazeProperties.put(context.getString(R.string.ab_event_video_name_property),
                video.getName());
        MediaAnalytics.logBrazeEvent(eventName, brazeProperties, context);

        // Also increments the user's watch-later counter attribute.
        MediaAnalytics.incrementBrazeAttribute(context,
                context.getString(R.string.ab_custom_attributes_watch_later_number));
    }

    /**
     * Log a Braze event about an item on "My Videos" table.
     */
    public static void trackShowEvent(Context context, String eventName, IContentModel model) {
        final HashMap<String, String> brazeProperties = new HashMap<String, String>();
        brazeProperties.put(context.getString(R.string.ab_event_show_name_property),
                model.getName());
        brazeProperties.put(context.getString(R.string.ab_event_show_id_property),
                model.getId());
        // An item of type MYVIDEOS_SHOW is read as a Show, and any other type is read as a Video.
        brazeProperties.put(context.getString(R.string.ab_event_genre_property),
                model.getTypeEnum() == TypeEnum.MYVIDEOS_SHOW
                        ? MediaAnalytics.joinLowerCaseNames(
                                ((Show)((MyVideosContentItem)model).getItem()).getGenres(), ",")
                        : MediaAnalytics.joinLowerCaseNames(
                                ((Video)((MyVideosContentItem)model).getItem()).getGenres(), ","));
        MediaAnalytics.logBrazeEvent(eventName, brazeProperties, context);
    }

    /**
     * Linear scan of continue-watching content. An id that is not found returns 0, the same value
     * as zero completion.
     */
    public final long getCompletion2(final String videoId) {
        for( IVideo i : mContinueWatchingManager.<IVideo>getContent()) {
            if (i.getId().equals(videoId)) {
                return i.getProgress().getCompletion();
            }
        }

        return 0;
    }

    /**
     * Same scan as getCompletion2, returning the playback position, or 0 when the id is not found.
     */
    public final long getPosition2(final String videoId) {
        for( IVideo i : mContinueWatchingManager.<IVideo>getContent()) {
            if (i.getId().equals(videoId)) {
                return i.getProgress().getPosition();
            }
        }

        return 0;
    }
	
	/**
	 * Wraps the single id in a list and returns the watchlist's containsAny result.
	 */
	public final boolean addIdToWatchlist(final String videoId) {
		ArrayList<String> videos = new ArrayList<String>();
		videos.add(videoId);
		
		return mWatchlistManager.containsAny(videos);
	}

	/**
	 * Gets an item from favorites.
	 * @param videoId Target item's id.
	 * @return Item if it was saved, null otherwise.
	 */
	public final MyVideosItem getFavorite(final String videoId) {
		// Uses the blocking getItems, so this waits for the favorites fetch to complete.
		for( MediaContent i : mFavoritesManager.<MediaContent>getItems()) {
			if (i.getId().equals(videoId)) {
				return new MyVideosItem(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Gets an item from Watchlist.
	 * @param videoId Target item's id.
	 * @return Item if it was saved, null otherwise.
	 */	
	public final MyVideosItem getWatchlistItem(final String videoId) {
		for( MediaContent i : mWatchlistManager.<MediaContent>getItems()) {
			if (i.getId().equals(videoId)) {
				return new MyVideosItem(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Removes an item from Continue Watching.
	 */	
	public final boolean removeFromContinueWatching(final String videoId) {
        ((ContinueWatchingRepository)mContinueWatchingManager).removeVideoById(videoId);
		// True means the id is no longer found in continue watching after the removal.
		return findContinueWatching(videoId) == null;
	}
	
	
	/**
	 * Gets an item from Continue Watching.
	 * @param videoId Target item's id.
	 * @return Item if it was saved, null otherwise.
	 */	
	private MyVideosItem findContinueWatching(final String videoId) {
        for( MediaContent i : mContinueWatchingManager.<MediaContent>getContent()) {
			if (i.getId().equals(videoId)) {
				return new MyVideosItem(i);
			}
		}
		
		return null;		
	}
	
	/**
	 * Gets an item from "My Videos", if it exists.
	 * @param videoId Target item's id.
	 * @return Item if it was saved, null otherwise.
	 */	
	public final MyVideosItem findItem(final String videoId) {
		MyVideosItem item;
		
		// Search order is continue watching, then favorites, then watchlist.
		item = findContinueWatching(videoId);
		if (item != null) {
			return item;
		}	
		
		if (getFavorite(videoId) == null) {
			return getWatchlistItem(videoId);
		}
		
		// A favorite hit calls getFavorite a second time, so the blocking favorites fetch runs
		// twice.
		return getFavorite(videoId);		
	}
}
