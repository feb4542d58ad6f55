/*
 * Runs the tablet home screen. Tabs plus the search, settings, My Videos, live and cast buttons
 * sit in a custom action-bar view inflated from toolbar_home. onPostCreate builds that view and
 * binds its sliding tabs to the home ViewPager. It then either adds a HomeNavigationFragment
 * sidebar when there are several providers or tints the toolbar with the theme accent colour.
 * onResume refreshes the affiliate logo or name from fields inherited from HomeActivityBase, and
 * onNewIntent can clear the signed-in affiliate. The genres, shows, home and video callbacks do
 * nothing here.
 */
package com.veltavo.discoverygo.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.adapters2.HomePagerAdapter;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.controls.slidingtablayout.SlidingTabLayout;
import com.veltavo.discoverygo.fragments.home.HomeNavigationFragment;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;

public class HomeTabletActivity extends HomeActivityBase {

    //region Fields
    private final String TAG = CrashlyticsLogger.truncateTag(getClass().getSimpleName());
    private HomePagerAdapter mHomeMainPagerAdapter;
    private ViewPager mCollectionsViewPager;
    private RelativeLayout mLayoutAffiliateContainer;
    private HomeNavigationFragment mHomeNavigationFragment;
    private TextView mAffiliateTextView;
    private View mToolbarCustomView;
    private FrameLayout mSideBarNavigationContainer;
    //endregion

    //region Lifecycle
    /**
     * Just prepares and populates the fields parsed from the Intent's Bundle
     *
     * @param savedInstanceState
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Custom-view mode lets toolbar_home fill the action bar while the logo stays visible.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setLogo();

        // Set the tab the user wants shown.
        final Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("all_shows_tab_index")) {
            // Read before the pager adapter is built, because the adapter takes the index at
            // construction.
            mAllShowsTabIndex = b.getInt("all_shows_tab_index");
        }

        final LayoutInflater inflater = LayoutInflater.from(this);
        // The content root is passed only to supply layout params; false keeps the view detached
        // until setCustomView adds it.
        mToolbarCustomView = inflater.inflate(R.layout.toolbar_home, (ViewGroup) findViewById(android.R.id.content), false);
        getSupportActionBar().setCustomView(mToolbarCustomView);


        addMediaRouterButton((MediaRouteButton) mToolbarCustomView.findViewById(R.id.btn_media_router));

        mToolbarCustomView.findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(ActivityIntents.getSettingsIntent(HomeTabletActivity.this));
            }
        });

        mToolbarCustomView.findViewById(R.id.btn_my_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The My Videos button always opens the Continue Watching section.
                openMyVideosSection(MyVideosTypeEnum.CONTINUE_WATCHING);
            }
        });

        final ImageButton liveBtn = mToolbarCustomView.findViewById(R.id.btn_home_live_stream);
        liveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openLiveStreams();
            }
        });

        DiscoveryApplication.getInstance();
        // Search
        View.OnClickListener searchClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(ActivityIntents.getSearchIntent(HomeTabletActivity.this));
            }
        };
        View v = mToolbarCustomView.findViewById(R.id.btn_search);
        v.setOnClickListener(searchClick);

        mLayoutAffiliateContainer = mToolbarCustomView.findViewById(R.id.layout_affiliate_container);
        mAffiliateTextView = mToolbarCustomView.findViewById(R.id.txt_affiliate);

        // The tabs live inside the custom toolbar view, not in the activity layout.
        SlidingTabLayout slidingTabLayout = mToolbarCustomView.findViewById(R.id.slidingtabs_collections);
        slidingTabLayout.setCustomTabView(R.layout.col_sliding_tab);
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, android.R.color.white));
        mCollectionsViewPager = (ViewPager) findViewById(R.id.vp_collections);
        mHomeMainPagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), this, mAllShowsTabIndex);
        // Set-up the ViewPager.
        mCollectionsViewPager.setAdapter(mHomeMainPagerAdapter);
        slidingTabLayout.setViewPager(mCollectionsViewPager);
        // Keeps two pages on each side of the current one alive.
        mCollectionsViewPager.setOffscreenPageLimit(2);
        slidingTabLayout.setOnPageChangeListener(createPageChangeListener());
        mSideBarNavigationContainer = findViewById(R.id.container_network_navigation);
        // The side navigation is only shown when there are several providers.
        DiscoveryApplication.getInstance();
        // Several providers: the network sidebar fragment is added and its container shown;
        // otherwise the container keeps its layout visibility.
        if (DiscoveryApplication.hasMultipleProviders()) {
            mHomeNavigationFragment = HomeNavigationFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_network_navigation, mHomeNavigationFragment)
                    .commit();
            mSideBarNavigationContainer.setVisibility(View.VISIBLE);
        } else {
            DiscoveryApplication.getInstance();
            // Reached when hasMultipleProviders() was false, so the ternary yields the theme
            // accent colour unless the second call answers differently.
            setThemeColors(
                    mToolbarCustomView,
                    DiscoveryApplication.hasMultipleProviders() ?
                            ContextCompat.getColor(this, android.R.color.transparent) :
                            ColorHelper.getThemeAccentColor());
        }

        if (b != null && b.containsKey("shows_tab")) {
            int curPos = b.getInt("shows_tab");
            // Positions 0 to 2 are honoured, one more than on the phone screen; other values leave
            // the pager on its first page.
            if (curPos >= 0 && curPos <= 2) {
                mCollectionsViewPager.setCurrentItem(curPos, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the affiliate area reflects the current mSignedInAffiliate
        // whenever the screen returns.
        if (mSignedInAffiliate == null) {
            mLayoutAffiliateContainer.setVisibility(View.GONE);
            mAffiliateTextView.setVisibility(View.GONE);
        } else {
            ImageView affiliateImageView = mToolbarCustomView.findViewById(R.id.img_affiliate);
            // An image URL shows the logo container and hides the text; without one, the container
            // is hidden and the affiliate's name is shown instead.
            if (!TextUtils.isEmpty(mAffiliateImageUrl)) {
                ImageLoader.loadIntoView(this, mAffiliateImageUrl, affiliateImageView);
                mLayoutAffiliateContainer.setVisibility(View.VISIBLE);
                mAffiliateTextView.setVisibility(View.GONE);

                // The click handler is attached only when the logo image is shown.
                imageAffiliateClickHandler(affiliateImageView);
            } else {
                mLayoutAffiliateContainer.setVisibility(View.GONE);
                mAffiliateTextView.setVisibility(View.VISIBLE);
                mAffiliateTextView.setText(mSignedInAffiliate.getName());
            }
        }
    }

    @Override
    public void onDestroy() {
        CrashlyticsLogger.logDebug2("onDestroy");
        // Clears view, adapter and fragment references before the superclass destroys the
        // activity.
        mToolbarCustomView = null;
        mHomeMainPagerAdapter = null;
        mLayoutAffiliateContainer = null;
        mCollectionsViewPager = null;
        mHomeNavigationFragment = null;

        super.onDestroy();
    }

    /**
     * Clears the signed-in affiliate unless the intent explicitly asks not to log out.
     * @param intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        // A missing affiliate_logout extra counts as true, so only an explicit false keeps the
        // affiliate. The null check limits this to after onPostCreate has built the toolbar and
        // before onDestroy clears it.
        if (intent.getBooleanExtra("affiliate_logout", true) && (mLayoutAffiliateContainer != null)) {
            // Clears the field directly on the object returned by
            // SignedInAffiliateManager.getRequests().
            SignedInAffiliateManager.getRequests().mSignedInAffiliate = null;
        }

        // The superclass sees the intent only after the affiliate may have been cleared.
        super.onNewIntent(intent);
    }
    //endregion

    //region Public interface
    @Override
    public final HomePagerAdapter getPagerAdapter() {
        return mHomeMainPagerAdapter;
    }
    //endregion

    //region HomeActivityBase implementation
    @Override
    public final void showGenresPage() {

    }

    /**
     * Like showGenresPage above, showShowsPage, onHomeRequested and onVideo are empty on tablets,
     * so these requests change nothing.
     */
    @Override
    public final void showShowsPage() {
    }

    @Override
    public final void onHomeRequested() {
    }

    @Override
    protected final View getShowcaseContainer() {
        return (ViewGroup) findViewById(R.id.showcase_fragment_layout);
    }

    @Override
    public final void onVideo(Video video) {
    }

    //endregion

}
