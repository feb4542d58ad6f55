/*
 * Builds explicit Intents that open the app's screens; the class keeps no state. Each method picks
 * a target activity and, when needed, places extras under string keys that the target must read
 * with the same keys. Home and sign-in choose a phone or tablet activity from the device form. The
 * continue-watching, favorites and watch-later entries all go through getMyVideosIntent, which
 * sends one activity with a different list type.
 */
package com.veltavo.discoverygo.controls.intents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltavo.discoverygo.activities.LiveStreamsActivity;
import com.veltavo.discoverygo.activities.MyVideosActivity;
import com.veltavo.discoverygo.activities.SearchActivity;
import com.veltavo.discoverygo.activities.SettingsActivity;
import com.veltavo.discoverygo.activities.ShowActivity;
import com.veltavo.discoverygo.activities.SplashActivity;
import com.veltavo.discoverygo.activities.WebViewActivity;
import com.veltavo.discoverygo.activities.genres.GenresActivity;
import com.veltavo.discoverygo.activities.home.HomeInfoActivity;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.activities.home.HomeTabletActivity;
import com.veltavo.discoverygo.activities.roadblock.RoadBlockWebViewActivity;
import com.veltavo.discoverygo.activities.signin.SignInPhoneActivity;
import com.veltavo.discoverygo.activities.signin.SignInTabletActivity;
import com.veltavo.discoverygo.fragments.home.HomeBaseFragment;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.util.DeviceUtils;

public final class ActivityIntents {
	// Public Methods

	public static Intent getSplashIntent(Context context){
		Intent intent = new Intent(context, SplashActivity.class);

		// 268468224 = Intent.FLAG_ACTIVITY_NEW_TASK or
		//             Intent.FLAG_ACTIVITY_CLEAR_TASK

		intent.setFlags(268468224);

		// With both flags the splash opens as the root of a new task, and the activities already
		// in that task are removed.
		return intent;
	}
	public static Intent getHomeIntent(Context context, int tabIndex){
		Intent intent = null;

		// Phone and tablet use separate home activities, so the same tab index has to mean the
		// same tab in both.
		switch(DeviceUtils.getDeviceForm(context)) {
			case Phone:
				intent = new Intent(context, HomePhoneActivity.class);
				break;

			case Tablet:
				intent = new Intent(context, HomeTabletActivity.class);
				break;
		}
		// The receiving home screen reads the tab from "shows_tab"; getMyTVIntent passes the SHOWS
		// ordinal here.
		intent.putExtra("shows_tab", tabIndex);

		return intent;
	}

	public static Intent getSettingsIntent(Context context){
		Intent intent = new Intent(context, SettingsActivity.class);

		return intent;
	}
	/**
	 * The video is sent as a JSON string, so aVideo must not be null and HomeInfoActivity has to
	 * parse it back.
	 */
	public static Intent getHomeInfoIntent(Context context, Video aVideo){
		// Create Bundle
		Bundle bundle = new Bundle();

		// Populate Bundle
		bundle.putString("info_video", aVideo.toJson());
		// Records the full class name of the context passed in, so callers should pass the screen
		// they are calling from.
		bundle.putString("previous_activity", context.getClass().getName());

		// Create Intent
		Intent intent = new Intent(context, HomeInfoActivity.class);

		// Populate Intent
		intent.putExtras(bundle);
		return intent;
	}
	public static Intent getSearchIntent(Context context){
		Intent intent = new Intent(context, SearchActivity.class);

		return intent;
	}
	/**
	 * Every argument goes into its own string extra; null values are stored as null and left for
	 * ShowActivity to handle.
	 */
	public static Intent getShowIntent(Context context, String showHref, String showId, String seasonId, String clips){
		// Create Bundle
		Bundle bundle = new Bundle();

		// Populate Bundle
		bundle.putString("show_href", showHref);
		bundle.putString("show_id", showId);
		bundle.putString("season_id", seasonId);
		bundle.putString("clips", clips);

		// Create Intent
		Intent intent = new Intent(context, ShowActivity.class);

		// Populate Intent
		intent.putExtras(bundle);

		return intent;
	}

	public static Intent getSignInIntent(Context context){
		Intent intent = null;

		// The same phone and tablet split as the home intent, with separate sign-in activities.
		switch(DeviceUtils.getDeviceForm(context)) {
			case Phone:
				intent = new Intent(context, SignInPhoneActivity.class);
				break;

			case Tablet:
				intent = new Intent(context, SignInTabletActivity.class);
				break;
		}

		// Callers get null if the device form is neither Phone nor Tablet.
		return intent;
	}
	public static Intent getWebViewIntent(Context context, WebViewActivity.PageType pageType, String href, String hrefAnchor){
		// Create Bundle
		Bundle bundle = new Bundle();

		// Populate Bundle
		bundle.putSerializable("page_type", pageType);
		bundle.putString("href", href);
		bundle.putString("href_anchor", hrefAnchor);

		// Create Intent
		Intent intent = new Intent(context, WebViewActivity.class);

		// Populate Intent
		intent.putExtras(bundle);

		return intent;
	}
	public static Intent getRoadBlockWebViewIntent(Context aContext, String aHref){
		// Create Bundle
		Bundle bundle = new Bundle();
		// Uses the same "href" key as the web view intent but sends no page type or anchor.
		bundle.putString("href", aHref);

		// Create Intent
		Intent iIntent = new Intent(aContext, RoadBlockWebViewActivity.class);
		// Populate Intent
		iIntent.putExtras(bundle);

		return iIntent;
	}

	/**
	 * Home on its Shows tab; the network argument (null: all networks) does not narrow it. With
	 * clearTop the home already in the task is restarted on that tab instead of stacking another.
	 */
	public static Intent getMyTVIntent(Context context, Network network, boolean clearTop){
		// The tab is passed as the enum ordinal, so reordering HomeTab changes which tab opens.
		Intent intent = getHomeIntent(context, HomeBaseFragment.HomeTab.SHOWS.ordinal());
		if (clearTop) {
			// addFlags adds to any flags already set rather than replacing them.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}
	public static Intent getContinueWatchingIntent(Context context){
		// The continue-watching list is the My Videos screen with the CONTINUE_WATCHING type.
		return getMyVideosIntent(context, MyVideosTypeEnum.CONTINUE_WATCHING);
	}
	/**
	 * The favorite shows list ("my shows"); the network argument (null: all networks) does not
	 * narrow it.
	 */
	public static Intent getMyShowsIntent(Context context, Network network, boolean clearTop, boolean favorites){
		// Opens My Videos on the FAVORITES list; clearTop is handled as in getMyTVIntent.
		Intent intent = getMyVideosIntent(context, MyVideosTypeEnum.FAVORITES);
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}
	public static Intent getWatchLaterIntent(Context context){
		// The watch-later list is the WATCHLIST type of the same My Videos screen.
		return getMyVideosIntent(context, MyVideosTypeEnum.WATCHLIST);
	}
	public static Intent getWatchLiveTVIntent(Context context){
		// The live streams screen takes no extras.
		return new Intent(context, LiveStreamsActivity.class);
	}
	/**
	 * The genres page; a given genre opens that genre's shows instead.
	 */
	public static Intent getGenresIntent(Context context, Genre genre){
		if (genre != null) {
			// The genre travels only as its self link under "genre_href", which GenreShowsActivity
			// uses to find that genre.
			Intent intent = new Intent(context, com.veltavo.discoverygo.activities.genres.GenreShowsActivity.class);
			intent.putExtra("genre_href", genre.getSelfHref());
			return intent;
		}
		return new Intent(context, GenresActivity.class);
	}

	private static Intent getMyVideosIntent(Context context, MyVideosTypeEnum type){
		Intent intent = new Intent(context, MyVideosActivity.class);
		// The key is the activity's own public constant, so sender and receiver share it, and the
		// type is stored as its value rather than the enum.
		intent.putExtra(MyVideosActivity.BUNDLE_MY_VIDEOS_FRAGMENT_TYPE, type.getValue());
		return intent;
	}
}
