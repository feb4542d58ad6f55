/*
 * An abstract home-screen activity that routes clicks from its content rows and tabs to
 * navigation, records analytics for those moves, and shows a one-time Chromecast introduction.
 * onCreate logs a visit event and, on the first launch after install, a first-start session.
 * onStart begins a 300 ms polling loop that waits until casting is possible and the cast icon has
 * a nonzero location, then fades in a ShowcaseFragment; onStop, or opening the showcase, ends the
 * loop. Tab changes and openSettings build navigation paths from the shared source and
 * linkDestination fields. Subclasses supply the pager adapter and the showcase container.
 */
package com.veltavo.discoverygo.activities.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.analytics.EventManager;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.activities.LiveStreamsActivity;
import com.veltavo.discoverygo.activities.MyVideosActivity;
import com.veltavo.discoverygo.adapters2.HomePagerAdapter;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.chromecast.ShowcaseFragment;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.controls.loaders.LiveStreamPaginator;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.home.HomeBaseFragment;
import com.veltavo.discoverygo.listeners.GenresActivityListener;
import com.veltavo.discoverygo.listeners.RoadBlockActivityListener;
import com.veltavo.discoverygo.listeners.content.DataLoadListener;
import com.veltavo.discoverygo.listeners.content.HomeNavigationListener;
import com.veltavo.discoverygo.listeners.activity.home.HomeActivityWatchMoreListener;
import com.veltavo.discoverygo.listeners.video.HomeActivityFeaturedListener;
import com.veltavo.discoverygo.listeners.video.IHomeActivityPopularListener;
import com.veltavo.discoverygo.listeners.activity.video.HomeActivityContinueWatchingListener;
import com.veltavo.discoverygo.listeners.video.ShowActionListener;
import com.veltavo.discoverygo.listeners.video.VideoListener;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.FeaturedItem;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Manual;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.myvideos.MyVideosContentItem;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.events.model.AttributionEvent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class HomeActivityBase extends BaseActivity implements ShowcaseFragment.IShowcaseFragmentListener, HomeActivityWatchMoreListener, HomeActivityFeaturedListener, IHomeActivityPopularListener, VideoListener, ShowActionListener, HomeActivityContinueWatchingListener, GenresActivityListener, RoadBlockActivityListener.HomeActivityListener, HomeNavigationListener, DataLoadListener {
  public static final String BUNDLE_ALL_SHOWS_TAB_INDEX = "all_shows_tab_index";
  public static final String BUNDLE_TAB_POSITION = "shows_tab";
  /**
   * Built from getClass(), so each concrete subclass gets a tag for its own runtime class.
   */
  String TAG = CrashlyticsLogger.getTag(getClass());
  /**
   * source and linkDestination are shared by openSettings and the page listener; source starts as
   * "home" and linkDestination stays empty until the first navigation sets it.
   */
  private String source = "home";
  private String linkDestination = "";
  protected int mAllShowsTabIndex;
  protected Affiliate mSignedInAffiliate;
  protected String mAffiliateImageUrl;
  /**
   * Non-null only while polling for the Chromecast showcase; stopChromecastFTUCheck nulls it,
   * which also stops the runnable from posting itself again.
   */
  private Handler mChromecastFTUHandler;
  /**
   * True from the moment the showcase opens until onShowcaseFinish, so a second showcase is never
   * opened on top of the first.
   */
  private boolean mChromecastFTUViewOpen;

  private Runnable mChromecastFTURunnable = new Runnable() {
	@Override
	public final void run() {
	  // Each tick checks three conditions; if any fails, nothing opens and the loop simply waits
	  // for the next tick.
	  if (DiscoveryCastManager.getInstance().canCast() && !AppPreferences.isChromecastShowcased(HomeActivityBase.this) && !mChromecastFTUViewOpen) {
		final Point location = getChromecastIconLocation();
		CrashlyticsLogger.logError("runChromecastFTUCheck: " + location.toString());
		// A location of (0, 0) counts as no icon position yet, so polling continues until a real
		// position arrives.
		if (!location.equals(0, 0)) {
		  try {
			// Polling stops before the showcase opens, which leaves the handler null, so the
			// reschedule at the end of run is skipped.
			stopChromecastFTUCheck();
			mChromecastFTUViewOpen = true;
			CrashlyticsLogger.logError("runChromecastFTUCheck: Opening view");
			final View view = getShowcaseContainer();
			// The container starts transparent and invisible so the new fragment does not flash;
			// it becomes visible when the fade starts after 500 ms, then reaches full opacity over
			// 350 ms.
			view.setAlpha(0);
			view.setVisibility(View.INVISIBLE);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(view.getId(), ShowcaseFragment.newInstance(location));
			transaction.commit();
			view.animate()
					.alpha(1)
					.setDuration(350)
					.setStartDelay(500)
					.setListener(new AnimatorListenerAdapter() {
					  @Override
					  public void onAnimationStart(Animator animation) {
						CrashlyticsLogger.logError("runChromecastFTUCheck: View opened (Visible)");
						view.setVisibility(View.VISIBLE);
					  }
					})
					.start();
		  } catch (Exception e) {
			// A failure while opening is only logged as a warning and not rethrown.
			CrashlyticsLogger.logWarning("Failed to launch showcase fragment: " + e.getMessage());
		  }
		}
	  }
	  // Reschedules the same runnable 300 ms later for as long as polling has not been stopped.
	  if (mChromecastFTUHandler != null) {
		mChromecastFTUHandler.postDelayed(HomeActivityBase.this.mChromecastFTURunnable, 300);
	  }
	}
  };

  /**
   * Supplied by subclasses; onRetry and loadData check it for null, but the page listener uses it
   * without a check.
   */
  protected abstract HomePagerAdapter getPagerAdapter();

  protected abstract View getShowcaseContainer();

  @Override public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_home);

	// Sends a visit event named for the aggregate network, using its name and code from string
	// resources, on each creation of the activity.
	HashMap<String, String> brazeEventProperties = new HashMap<>();
	brazeEventProperties.put(getString(R.string.ab_event_network_name_property), getString(R.string.ab_event_aggregate_network_name));
	brazeEventProperties.put(getString(R.string.ab_event_id_property), getString(R.string.ab_event_aggregate_network_code));
	MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_network_visited), brazeEventProperties, this);


	// The flag is cleared before tracking, so the first-start session is recorded once per
	// install; the queue is flushed, then an AttributionEvent built from the tracker's queue and
	// attributes sends FIRSTSTART with an empty session object.
	if (AppPreferences.isFirstLaunchAfterInstall(this)) {
	  CrashlyticsLogger.logInfo2("firstLaunchAfterInstall is true");
	  AppPreferences.setNotFirstLaunchAfterInstall(this);
	  EventManager eventManager = MediaAnalytics.getDiscoveryEventTracker(this);
	  eventManager.flushEventQueue();
	  AttributionEvent event = new AttributionEvent(eventManager.eventsQueue);
	  event.clientAttributes = eventManager.clientAttributes;
	  event.productAttributes = eventManager.productAttributes;
	  JSONObject sessionData = new JSONObject();
	  AttributionEvent.SessionAction sessionAction = AttributionEvent.SessionAction.FIRSTSTART;
	  event.trackSession(sessionData, sessionAction);
	} else {
	  CrashlyticsLogger.logInfo2("firstLaunchAfterInstall is false");
	}

  }

  @Override public void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// The toolbar becomes the action bar only after onCreate has finished, and a missing action
	// bar stops the activity at once with an exception.
	setSupportActionBar(getToolbar());
	if (getSupportActionBar() == null) {
	  throw new NullPointerException("Toolbar is missing");
	}
	AppPreferences.setNotFirstTimeUser(this);
  }

  @Override public void onStart() {
	super.onStart();
	CrashlyticsLogger.logDebug2("startChromecastFTUCheck");
	// Polling is started only while the showcase has not been marked done; onStop ends it again,
	// so it runs only while the activity is started.
	if (!AppPreferences.isChromecastShowcased(this)) {
	  mChromecastFTUHandler = new Handler();
	  mChromecastFTUHandler.postDelayed(mChromecastFTURunnable, 300);
	}
  }

  @Override public void onStop() {
	super.onStop();
	stopChromecastFTUCheck();
  }

  /**
   * Can be called repeatedly; once the handler has been nulled, later calls do nothing.
   */
  private void stopChromecastFTUCheck() {
	CrashlyticsLogger.logDebug2("stopChromecastFTUCheck");
	if (mChromecastFTUHandler != null) {
	  mChromecastFTUHandler.removeCallbacks(mChromecastFTURunnable);
	  mChromecastFTUHandler = null;
	}
  }

  @Override public void onNetworkAlreadySelected() {
  }

  /**
   * Featured items and collection items all lead to gotoPageByType with their wrapped item.
   */
  @Override public final void onFeaturedItemClicked(FeaturedItem featuredItem) {
	gotoPageByType(featuredItem.getItem());
  }

  @Override public final void onCollectionItem(CollectionItem collectionItem) {
	gotoPageByType(collectionItem.getItem());
  }

  @Override public final void onVideoPlayed(Video video) {
	//do nothing
  }

  /**
   * Adding a video opens the same info page as onVideoDownloaded.
   */
  @Override public final void onVideoAdded(Video video) {
	onVideoDownloaded(video);
  }

  @Override public final void onItemClick(CollectionItem collectionItem) {
	gotoPageByType(collectionItem.getItem());
  }

  @Override public final void onCollectionItemClicked(CollectionItem collectionItem) {
	// Only collection items wrapping a Manual that has an href open the store link; all other
	// items are ignored.
	if (collectionItem != null && collectionItem.getItem() != null && collectionItem.getItem() instanceof Manual) {
	  Manual manual = (Manual) collectionItem.getItem();
	  if (manual != null && manual.getHref() != null) {
		launchMarket(manual.getHref());
	  }
	}
  }

  @Override public final void onMyVideosItem(MyVideosItem myVideosItem) {
	// Unwraps two levels of wrapper; navigation happens only when the innermost item is a Video,
	// and any null level ends the call.
	if (myVideosItem != null && myVideosItem.getItem() != null && myVideosItem.getItem() instanceof MyVideosContentItem) {
	  MyVideosContentItem contentItem = (MyVideosContentItem) myVideosItem.getItem();
	  if (contentItem != null && contentItem.getItem() != null && contentItem.getItem() instanceof Video) {
		gotoPageByType((Video) contentItem.getItem());
	  }
	}
  }

  @Override public void onResume() {
	super.onResume();

	// The signed-in affiliate is read again on each resume, and the options menu is rebuilt so it
	// can reflect the affiliate logo URL.
	mSignedInAffiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(this);
	if (mSignedInAffiliate != null) {
	  mAffiliateImageUrl = mSignedInAffiliate.getLogoWhiteUrl();
	}
	invalidateOptionsMenu();
  }

  @Override public final void onVideoRemoved(Video video) {
	if (video != null) {
	  MyVideosManager.getInstance().addIdToWatchlist(video.getId());
	}
  }

  @Override public final void onVideoDownloaded(Video video) {
	// A null video is ignored; otherwise the home info page for that video opens.
	if (video != null) {
	  startActivity(ActivityIntents.getHomeInfoIntent(this, video));
	}
  }

  /**
   * The continue-watching row's info button opens the same info page.
   */
  @Override public final void onVideoInfoClicked(Video video) {
	onVideoDownloaded(video);
  }

  @Override public final void onShowSelected(Show show) {
	gotoShowPage(show);
  }

  @Override public void onShowcaseFinish(boolean completed) {
	CrashlyticsLogger.logError("onShowcaseFinish");
	// Only a completed showcase is saved as done; otherwise it can be offered again the next time
	// onStart runs. The open flag is cleared in both cases.
	if (completed) {
	  AppPreferences.markChromecastShowcased(this);
	}
	mChromecastFTUViewOpen = false;
  }

  @Override public final void onGenreSelected(Genre genre) {
	// Navigates by the genre's self href.
	gotoGenreShowsPage(genre.getSelfHref());
  }

  @Override public final void openSettings() {
	// linkDestination is set first, so when the settings string is non-empty the check below
	// copies it into source. The path is then pageName|nav|destination with both ends equal to the
	// settings value, for example settings|<phone nav>|settings.
	linkDestination = getString(R.string.analytics_pageview_settings);

	// Get the Analytics Event Data
	if (!source.equals(getString(R.string.analytics_pageview_home)) || !linkDestination.equals("")) {
	  source = linkDestination;
	}
	String pageName = source;
	String screenType = getString(R.string.analytics_pageview_settings);

	// Phones report the hamburger navigation value; other device forms report the non-hamburger
	// value.
	String deviceNavigationPath = getDeviceForm() == DeviceForm.Phone ? getString(R.string.analytics_nav_clicks_hamburger) : getString(R.string.analytics_nav_clicks_non_hamburger);

	String navigationPath = String.format("%s|%s|%s", pageName, deviceNavigationPath, linkDestination);

	MediaAnalytics.AnalyticsEvent analyticsEvent = MediaAnalytics.AnalyticsEvent.createNavigationEvent(this, navigationPath, screenType);
	MediaAnalytics.sendAnalyticsEvent(analyticsEvent);

	startActivity(ActivityIntents.getSettingsIntent(this));
  }


  protected final ViewPager.OnPageChangeListener createPageChangeListener() {
	return new ViewPager.OnPageChangeListener() {

	  @Override public void onPageScrollStateChanged(int state) {
	  }

	  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	  }

	  @Override public void onPageSelected(int position) {
		// The adapter's title is upper-cased before the switch, so titles must match one of the
		// cases ignoring case; any other title goes to the default branch.
		String pageName = getPagerAdapter().getPageTitle(position).toString();

		String showName = null;
		String screenType, navigationPath;

		Network network = NetworkManager.getRequests().getFirstNetwork();

		// source takes the previous linkDestination before the switch sets the new one, so the
		// path runs from the tab left to the tab entered. For example, moving from Browse to Watch
		// Later gives source = genre-hub screen type and linkDestination = watch-later screen
		// type.
		if (!source.equals(getString(R.string.analytics_pageview_home)) || !linkDestination.equals("")) {
		  source = linkDestination;
		}

		// Default toolbar elevation
		int elevation = getResources().getDimensionPixelSize(R.dimen.default_elevation);

		switch (pageName.toUpperCase()) {
		  case "CONTINUE WATCHING":
			screenType = getString(R.string.analytics_screentype_continue_watching);
			pageName = getString(R.string.analytics_pageview_continue_watching);
			linkDestination = screenType;

			break;

		  case "FAVORITE SHOWS":
			screenType = getString(R.string.analytics_screentype_favorite_shows);
			pageName = getString(R.string.analytics_pageview_favorite_shows);
			linkDestination = screenType;
			break;

		  case "WATCH LATER":
			screenType = getString(R.string.analytics_screentype_watch_later);
			pageName = getString(R.string.analytics_pageview_watch_later);
			linkDestination = screenType;
			break;

		  case "WATCH LIVE TV":
			screenType = getString(R.string.analytics_screentype_live);
			pageName = getString(R.string.analytics_pageview_live);
			linkDestination = screenType;
			break;

		  case "HOME":

			// With no first network the app is in the aggregate view, so the home tab reports the
			// aggregated feature screen.
			if (network == null) { //aggregate network
			  screenType = getString(R.string.analytics_screentype_aggregated_feature);
			  pageName = getString(R.string.analytics_pageview_home);
			} else {
			  screenType = getString(R.string.analytics_screentype_network_feature);
			  // For a single network, the network code is prefixed to the featured page name.
			  pageName = network.getCode() + getString(R.string.analytics_pageview_network_featured);
			}
			linkDestination = getString(R.string.analytics_pageview_home);
			break;

		  case "BROWSE":
			screenType = getString(R.string.analytics_screentype_genre_hub);
			pageName = getString(R.string.analytics_pageview_genres);
			linkDestination = screenType;
			break;

		  case "SETTINGS":
			screenType = getString(R.string.analytics_screentype_settings);
			pageName = getString(R.string.analytics_pageview_settings);
			linkDestination = screenType;
			break;

		  case "SHOWS":
			screenType = getString(R.string.analytics_screentype_aggregated_show_hub);
			// In the aggregate view there is no first network, so no network code is prefixed.
			pageName = (network != null ? network.getCode() : "") + getString(R.string.analytics_pageview_network_show_hub);

			//Disable elevation for network show hub page
			elevation = 0;

			// Unlike the other tabs, the Shows tab stores the show-page screen type as its
			// destination, not its own screen type.
			linkDestination = getString(R.string.analytics_screentype_show_page);
			break;

		  default:
			// An unknown title is logged, and pageName and screenType are set to null; the
			// navigation event below is still sent, but no view event is.
			CrashlyticsLogger.logWarning(String.format("OnPageChangeListener - Unknown page name: %s", pageName));
			pageName = null;
			screenType = null;
		}
		// The middle segment embeds "header-main|", so the finished path has four pipe-separated
		// parts: source, header-main, device navigation, destination.
		navigationPath = String.format("%s|%s|%s", source,
				"header-main" + "|" + (getDeviceForm() == DeviceForm.Phone ? getString(R.string.analytics_nav_clicks_hamburger) : getString(R.string.analytics_nav_clicks_non_hamburger)),
				linkDestination);

		MediaAnalytics.AnalyticsEvent eventCS = MediaAnalytics.AnalyticsEvent.createNavigationEvent(HomeActivityBase.this, navigationPath, pageName);
		MediaAnalytics.sendAnalyticsEvent(eventCS);

		if (pageName != null)
		  MediaAnalytics.sendShowViewEvent(HomeActivityBase.this, pageName, screenType, showName);

		// View.setElevation exists from API 21 on, so older devices keep their toolbar as it is;
		// elevation is 0 only on the Shows tab.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		  getToolbar().setElevation(elevation);
		}
	  }
	};
  }

  @Override public void onRetry() {
	super.onRetry();
	// Retry reloads the tabs only when a pager adapter exists; otherwise it shows and tracks a
	// home-screen error.
	if (getPagerAdapter() != null) {
	  loadData();
	} else {
	  showAndTrackErrorView(ErrorCode.HOME_SCREEN_ERROR, "Missing pager adapter");
	}
  }

  /** Reloads the home tabs, e.g. for the network chosen in the navigation. */
  @Override public void loadData() {
	if (getPagerAdapter() != null) {
	  // Only fragments still attached to an activity load.
	  for (HomeBaseFragment fragment : getPagerAdapter().mHomeTabs) {
		// Tabs whose getActivity() returns null are skipped instead of being asked to load.
		if (fragment.getActivity() != null) {
		  fragment.loadData();
		}
	  }
	}
  }

  @Override public boolean validateBundles() {
	return true;
  }

  @Override public void openLiveStreams() {
	DiscoveryApplication.getInstance();
	// With several providers the live-stream list opens; otherwise the live-stream link from the
	// front door is fetched and the first stream plays full screen.
	if (DiscoveryApplication.hasMultipleProviders()) {
	  startActivity(new Intent(HomeActivityBase.this, LiveStreamsActivity.class), R.anim.pull_in_left, R.anim.push_out_right);
	} else {
	  LiveStreamPaginator paginator = new LiveStreamPaginator(FrontDoorFetcher.getRequests().getLinkHref(RelEnum.LIVESTREAMS), new BaseCallback<LiveStream>() {
		@Override public Context getContext() {
		  return HomeActivityBase.this.getApplicationContext();
		}

		@Override public void onSuccessList(List<LiveStream> list) {
		  super.onSuccessList(list);
		  // An empty result does nothing, so no player opens.
		  if (list.isEmpty()) {
			return;
		  }
		  //Start fullscreen feed
		  LiveStream singleLiveStream = list.get(0);
		  LiveVideoPlayerViewModel m = new LiveVideoPlayerViewModel(singleLiveStream, false);
		  // Playability is copied from the stream, so the player gets the stream's own isPlayable
		  // value.
		  m.setIsPlayable(singleLiveStream.isPlayable());
		  HomeActivityBase.this.gotoVideoPlayerPage(m);
		}

		@Override public void onNoNextUrl() {
		  super.onNoNextUrl();
		}

		@Override public void onFailure(Exception e) {
		  // An invalidated session goes to the activity's session handler; all other failures use
		  // the callback's default handling.
		  if (e instanceof SessionInvalidatedException) {
			HomeActivityBase.this.onSessionInvalidated();
		  } else {
			super.onFailure(e);
		  }
		}
	  }
	  );
	  // Nothing is fetched until begin is called on the paginator.
	  paginator.begin();
	}
  }

  @Override public final void onRoadblockAction() {
	// The roadblock navigation event is always sent, but the roadblock page opens only when
	// Chromecast is enabled for the application.
	MediaAnalytics.AnalyticsEvent analyticsEvent = MediaAnalytics.AnalyticsEvent.createNavigationEvent(this, getString(R.string.analytics_action_roadblock_launch), getString(R.string.analytics_pageview_home));
	MediaAnalytics.sendAnalyticsEvent(analyticsEvent);
	DiscoveryApplication.getInstance();
	if (DiscoveryApplication.isChromecastEnabled()) {
	  gotoRoadBlockWebViewActivity(true);
	}
  }

  @Override public void openMyVideosSection(MyVideosTypeEnum type) {
	Intent actIntent = new Intent(this, MyVideosActivity.class);
	Bundle extras = new Bundle();
	// The section type travels as its string value in the extras, and the activity opens with the
	// pull-in-left and push-out-right animations.
	extras.putString(MyVideosActivity.BUNDLE_MY_VIDEOS_FRAGMENT_TYPE, type.getValue());
	actIntent.putExtras(extras);
	startActivity(actIntent, R.anim.pull_in_left, R.anim.push_out_right);
  }
}
