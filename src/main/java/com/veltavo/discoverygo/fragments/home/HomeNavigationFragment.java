/*
 * Builds the home navigation menu shown in a vertical slider. A NetworkManager task loads the
 * network list, which is stored on the shared NetworkManager.getRequests() object and then turned
 * into slider items that depend on whether the device is a phone or a tablet. The hosting activity
 * must implement both DataLoadListener and HomeNavigationListener. Tapping a network item either
 * asks the activity to go home, reports that the network is already selected, or switches the
 * shared current network and asks the activity to reload. onDestroyView clears the view
 * references, so a callback that arrives late skips all view work.
 */
package com.veltavo.discoverygo.fragments.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.WebViewActivity;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.SettingsManager;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.controls.verticalslider.DiscoveryVerticalSliderLayout;
import com.veltavo.discoverygo.controls.verticalslider.items.SliderItem;
import com.veltavo.discoverygo.controls.verticalslider.navigation.AffiliateNavigationItem;
import com.veltavo.discoverygo.controls.verticalslider.navigation.HomeNavigationItem;
import com.veltavo.discoverygo.controls.verticalslider.navigation.ResourceNavigationItem;
import com.veltavo.discoverygo.controls.verticalslider.navigation.NetworkLogoNavigationItem;
import com.veltavo.discoverygo.controls.verticalslider.navigation.NetworkNavigationItem;
import com.veltavo.discoverygo.controls.verticalslider.navigation.SettingsNavigationItem;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.content.DataLoadListener;
import com.veltavo.discoverygo.listeners.content.HomeNavigationListener;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeNavigationFragment extends BaseContentFragment implements DataLoadable
{
	//region Variables
	private DataLoadListener mNetworkChangedListener;
	private String TAG = CrashlyticsLogger.getTag(getClass());
	private LinearLayout mNetworkHeader;
	private DiscoveryVerticalSliderLayout mNetworkSlider;
	/**
	 * The in-flight network load, or null when none is running or after cancelLoad.
	 */
	private NetworkManager mNetworksTask;
	HomeNavigationListener mHomeNavigationListener;
	/**
	 * mGTMAction and mGTMLabel are rewritten on each navigateToNetwork call just before the
	 * analytics event is sent.
	 */
	String mGTMAction;
	String mGTMLabel;
	//endregion

	//region Lifecycle
	public static HomeNavigationFragment newInstance()
	{
		return new HomeNavigationFragment();
	}

	public HomeNavigationFragment()
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// Both casts run at attach time, so an activity missing either interface fails right
			// away with a message naming it, not later on first use.
			mNetworkChangedListener = (DataLoadListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()+" must implement INetworkChangedListener");
		}

		try
		{
			mHomeNavigationListener = (HomeNavigationListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement IHomeNavigationListener");
		}
	}
	//endregion

	//region View Lifecycle
	@Override
	public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_network_navigation, container, false);
		mNetworkHeader = (LinearLayout) view.findViewById(R.id.vsl_network_header);
		mNetworkSlider = (DiscoveryVerticalSliderLayout) view.findViewById(R.id.vsl_network_slider);

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		mNetworkHeader = null;
		mNetworkSlider = null;
	}
	//endregion

	//region Fragment Lifecycle
	@Override
	public void onPause()
	{
		CrashlyticsLogger.logDebug2("onPause");
		super.onPause();
		// Only an unfinished load is cancelled; the loaded flag stays false, so onResume starts it
		// again.
		if (!isFragmentDataLoaded())
			cancelLoad();
	}

	@Override
	public void onResume()
	{
		CrashlyticsLogger.logDebug2("onResume");
		super.onResume();
		// Every outcome of the load (success, error or cancel) ends in onFragmentDataLoaded, which
		// sets the flag. A failed load therefore also counts as loaded and is not retried on the
		// next resume.
		if (!isFragmentDataLoaded())
			loadData();

		// The slider is refreshed on every resume, even when no new load is started.
		if (mNetworkSlider != null)
            mNetworkSlider.refresh();
	}
	//endregion

	//region Data Load methods
	private void cancelLoad()
	{
		CrashlyticsLogger.logError("doCancelLoad");
		if (mNetworksTask != null)
		{
			mNetworksTask.cancelRequests();
			mNetworksTask = null;
		}
	}

	@Override
	public final void loadData()
	{
		CrashlyticsLogger.logDebug2("doLoadData");
		// cancelLoad always nulls mNetworksTask, so the check below always creates a fresh
		// NetworkManager for each load.
		cancelLoad();
		setIsFragmentDataLoaded(false);

		if (mNetworksTask == null)
			mNetworksTask = new NetworkManager();

		mNetworksTask.loadNetworks(getActivity(), new TaskCallback()
		{
			@Override
			public void onSuccess(Object result)
			{
				// The result is cast unchecked to List<Network>. It is copied into a new list on
				// the shared object so that later menu rebuilds and other screens read the same
				// networks.
				List<Network> networks = (List<Network>) result;
				NetworkManager.getRequests().mNetworks = new ArrayList<>(networks);
				onFragmentDataLoaded();
			}

			@Override
			public void onError(Exception e)
			{
				// On error or cancel the menu is still built, from whatever networks the shared
				// object already holds, so the fixed entries still appear.
				onFragmentDataLoaded();
			}

			@Override
			public void onCancelled()
			{
				onFragmentDataLoaded();
			}
		});
	}

	@Override
	public void onFragmentDataLoaded()
	{
		CrashlyticsLogger.logDebug2("onFragmentDataLoaded");
		// Returns when the activity is gone or the view was destroyed, since the header and slider
		// are needed below.
		if (isActivityDestroyed() || mNetworkHeader == null)
		{
			CrashlyticsLogger.logWarning("Activity is null");
			return;
		}

		// In the inflated layout the slider is the header's first child. Once the logo is inserted
		// at index 0 this check fails, so reloads do not add a second logo.
		if (mNetworkHeader.getChildAt(0).equals(mNetworkSlider)) //Only add the first time view is created
		{
			SliderItem connectLogoItem = new NetworkLogoNavigationItem(getDeviceForm(getContext()));
			View connectLogoView = connectLogoItem.createView(mNetworkHeader);
			connectLogoView.findViewById(R.id.header_drop_shadow_view).setVisibility(View.VISIBLE);
			mNetworkHeader.addView(connectLogoView, 0); // Header item is always inserted at the top

			// setElevation exists only from API 21 (Lollipop).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				mNetworkHeader.setElevation(mDefaultElevation);
		}

		// Items are shown in the order they are added here.
		List<SliderItem> items = new ArrayList<>(); //** Turn the loaded networks info into navigation control items

		switch (getDeviceForm(getActivity()))
		{
			case Phone:
			{
				DiscoveryApplication.getInstance();
				// With multiple providers there is a generic home item. With one provider, the
				// first network becomes the home item. With no networks at all, there is no home
				// item.
				if (DiscoveryApplication.hasMultipleProviders()) //** If there are multiple networks, set the first item as the "home" item
					items.add(createHomeItem());
				else if (!NetworkManager.getRequests().getNetworks().isEmpty())
				{
					final Network network = NetworkManager.getRequests().getNetworks().get(0); //** If there is only one network, send it back to said networks home page
					// The rename changes the Network object held in the shared list, so other
					// readers of that list also see the home label.
					network.setName(getString(R.string.navigation_home)); // if only one network, label it as home
					items.add(new NetworkNavigationItem(network, getDeviceForm(getActivity()), R.drawable.ic_home_icon_white,
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								navigateToNetwork(network);
							}
						}));
				}

				//region My TV menu
				items.add(new ResourceNavigationItem(R.string.navigation_shows, R.drawable.ic_phone_menu_shows_icon, getDeviceForm(getActivity()),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The shared current network is read before the activity starts and
							// written back after the analytics call, so a tap here leaves it as it
							// was before the click.
							Network mNetworkBackup = NetworkManager.getRequests().getCurrentNetwork();
							startActivity(ActivityIntents.getMyTVIntent(getActivity(), null, true));
							MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(getActivity(), getString(R.string.analytics_action_home_nav_menu), getString(R.string.analytics_label_nav_menu_shows)));
							NetworkManager.getRequests().setCurrentNetwork(mNetworkBackup);

						}
					}));
				//endregion

				items.add(new ResourceNavigationItem(R.string.navigation_continue_watching, R.drawable.ic_phone_menu_continue_watching_icon, getDeviceForm(getActivity()),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Network mNetworkBackup = NetworkManager.getRequests().getCurrentNetwork();
								startActivity(ActivityIntents.getContinueWatchingIntent(getActivity()));
								MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(getActivity(), getString(R.string.analytics_action_home_nav_menu), getString(R.string.analytics_label_nav_menu_continue_watching)));
								NetworkManager.getRequests().setCurrentNetwork(mNetworkBackup);
							}
						}));

				//region My Favorites
				items.add(new ResourceNavigationItem(R.string.navigation_favorite_shows, R.drawable.ic_phone_menu_favorite_shows_icon, getDeviceForm(getActivity()),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Network mNetworkBackup = NetworkManager.getRequests().getCurrentNetwork();
							startActivity(ActivityIntents.getMyShowsIntent(getActivity(), null, true, true));
							MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(getActivity(), getString(R.string.analytics_action_home_nav_menu), getString(R.string.analytics_label_nav_menu_favorites)));
							NetworkManager.getRequests().setCurrentNetwork(mNetworkBackup);
						}
					}));
				//endregion

				//region Watch Later menu
				items.add(new ResourceNavigationItem(R.string.navigation_watch_later, R.drawable.ic_phone_menu_watch_later_icon, getDeviceForm(getActivity()),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Network mNetworkBackup = NetworkManager.getRequests().getCurrentNetwork();
							startActivity(ActivityIntents.getWatchLaterIntent(getActivity()));
							MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(getActivity(), getString(R.string.analytics_action_home_nav_menu), getString(R.string.analytics_label_nav_menu_watch_later)));
							NetworkManager.getRequests().setCurrentNetwork(mNetworkBackup);

						}
					}));
				//endregion

				//Appboy: watch_live
				DiscoveryApplication.getInstance();
				// This runs each time the phone menu is built, not on a tap. A persisted flag
				// makes sure the Braze attribute is set only the first time.
				if(!AppPreferences.isFlagSet(getActivity(), "appboy_clicked_watched_live"))
				{
					AppPreferences.setFlagTrue(getActivity(), "appboy_clicked_watched_live");
					MediaAnalytics.setBrazeBooleanAttribute(getActivity(), getString(R.string.ab_custom_attributes_clicked_watched_live), Boolean.TRUE);
				}

				items.add(new ResourceNavigationItem(R.string.navigation_watch_live_tv, R.drawable.ic_live_icon_white, getDeviceForm(getActivity()),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							startActivity(ActivityIntents.getWatchLiveTVIntent(getActivity()));
							MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(getActivity(), getString(R.string.analytics_action_home_nav_menu), getString(R.string.analytics_label_nav_menu_watch_live_tv)));

						}
					}));

				items.add(new ResourceNavigationItem(R.string.navigation_genres, R.drawable.ic_genres_icon_white, getDeviceForm(getActivity()),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							startActivity(ActivityIntents.getGenresIntent(getActivity(), null));
							MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(getActivity(), getString(R.string.analytics_action_home_nav_menu), getString(R.string.analytics_label_nav_menu_genres)));
						}
					}));

				DiscoveryApplication.getInstance();
				// Per-network items appear on phones only when there are multiple providers.
				if (DiscoveryApplication.hasMultipleProviders())
				{
					for (Network n : NetworkManager.getRequests().getNetworks()) //** Create nav control items for each network
						items.add(createNetworkItem(n));
				}

				items.add(new SettingsNavigationItem(R.string.navigation_settings, R.drawable.ic_settings_icon_white, getDeviceForm(getActivity()),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								startActivity(ActivityIntents.getSettingsIntent(getActivity()));
							}
						}));

				items.add(new AffiliateNavigationItem(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// One listener serves both views of the affiliate item. The affiliate
						// image opens the settings' affiliate link in a web view, but only if the
						// link is non-null and matches Patterns.WEB_URL. Any other view opens
						// sign-in.
						if (v.getId() == R.id.img_affiliate)
						{
							String sMsoLogoLink = SettingsManager.getRequests().mSettings.getAffiliateLink();
							if (sMsoLogoLink != null && Patterns.WEB_URL.matcher(sMsoLogoLink).matches())
							{
								Intent intent = ActivityIntents.getWebViewIntent(getActivity(), WebViewActivity.PageType.GENERIC, sMsoLogoLink, null);
								startActivity(getActivity(), intent, R.anim.pull_in_left, R.anim.push_out_right);
							}
						}
						else
						{
							startActivity(ActivityIntents.getSignInIntent(getActivity()));
						}

					}
				}));

				break;
			}
			case Tablet:
			{
				DiscoveryApplication.getInstance();
				// On tablets with a single provider nothing is added, so the slider receives an
				// empty list.
				if (DiscoveryApplication.hasMultipleProviders()) //** If there is just one network, we don't need to add a "home" button
				{
					items.add(createHomeItem());
					for (Network n : NetworkManager.getRequests().getNetworks()) //** Create nav control items for each network
						items.add(createNetworkItem(n));
				}
				break;
			}
		}

		if (mNetworkSlider != null)
		{
			// postInvalidate can be called off the UI thread and schedules a redraw with the new
			// items.
			mNetworkSlider.setItems(items); //** Send nav control items to view
			mNetworkSlider.postInvalidate();
		}

		// The content view is shown and the flag is set even when the slider is null.
		showContentView();
		setIsFragmentDataLoaded(true);
	}
	//endregion

	//region Helpers
	private HomeNavigationItem createHomeItem()
	{
		// The home item passes a null network, which navigateToNetwork treats as the aggregate of
		// all networks.
		return new HomeNavigationItem(getDeviceForm(getActivity()), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				navigateToNetwork(null);
			}
		});
	}

	private NetworkNavigationItem createNetworkItem(final Network network)
	{
		return new NetworkNavigationItem(network, getDeviceForm(getActivity()), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				navigateToNetwork(network);
			}
		});
	}

	private void navigateToNetwork(Network network)
	{
		mGTMLabel = getString(R.string.analytics_pageview_home);
		// If the home page string were "Home", the action would be "Home|hamburger|Home" and the
		// label "Home".
		mGTMAction = String.format("%s|%s|%s", getString(R.string.analytics_pageview_home), "hamburger", getString(R.string.analytics_pageview_home));
		MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(getActivity(), mGTMAction, mGTMLabel));

		DiscoveryApplication.getInstance();
		// With a single provider, any tap goes home, whatever network was passed.
		if (!DiscoveryApplication.hasMultipleProviders())
		{
			mHomeNavigationListener.onHomeRequested();
		}
		else
		{
			NetworkManager nmTask = NetworkManager.getRequests();
			// The result is false when either the current id or the network is null. So the null
			// home item always switches and reloads, even if the aggregate view is already
			// showing.
			final boolean isCurrentNetwork = nmTask.mCurrentNetworkId != null &&
					network != null &&
					nmTask.mCurrentNetworkId.equals(network.getId());

			if (isCurrentNetwork)
			{
				mHomeNavigationListener.onNetworkAlreadySelected();
			}
			else
			{
				// The shared current network is set before the activity reloads, so the reload
				// reads the new selection.
				NetworkManager.getRequests().setCurrentNetwork(network);
				mNetworkChangedListener.loadData();

				HashMap<String, String> attributes = new HashMap<>();
				// A null network is logged with the aggregate name and code strings instead of a
				// network's own values.
				attributes.put(getString(R.string.ab_event_network_name_property), (network == null) ? getString(R.string.ab_event_aggregate_network_name) : network.getName());
				attributes.put(getString(R.string.ab_event_id_property), (network == null) ? getString(R.string.ab_event_aggregate_network_code) : network.getId());
				MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_network_visited), attributes, getActivity());

				if (network != null)
				{
					// The whole stored channel list is sent to Braze only when addToList returns
					// true for this network's code.
					if (AppPreferences.addToList(getActivity(), "appboy_channels_visited", network.getCode()))
					{
						MediaAnalytics.setBrazeAttributeArray(getActivity(), getString(R.string.ab_custom_attributes_channels_visited), AppPreferences.getStringList(getActivity(), "appboy_channels_visited"));
					}
				}
			}
		}
	}
	//endregion
}
