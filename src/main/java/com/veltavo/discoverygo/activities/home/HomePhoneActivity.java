/*
 * Runs the phone home screen. It has a non-swipeable ViewPager of home tabs driven by sliding
 * tabs, plus a left navigation drawer whose MyVideosActivityListener callbacks switch tabs,
 * retitle the action bar and send analytics events. onPostCreate wires all of it. With a single
 * provider it manages the drawer itself, swapping the toolbar icon between a scaled hamburger and
 * a back arrow; with several providers it hands the drawer to an ActionBarDrawerToggle. Tab
 * changes go through showCollectionTab, which closes the drawer first. The action bar switches
 * between logo mode (configureHomeActionBar) and title mode (setActionBarTitle), and affiliate
 * display uses fields inherited from HomeActivityBase.
 */
package com.veltavo.discoverygo.activities.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.adapters2.HomePagerAdapter;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.controls.slidingtablayout.SlidingTabLayout;
import com.veltavo.discoverygo.controls.viewpagers.NonSwipingViewPager;
import com.veltavo.discoverygo.fragments.home.HomeBaseFragment;
import com.veltavo.discoverygo.listeners.MyVideosActivityListener;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.BitmapUtils;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;

import java.util.HashMap;

public class HomePhoneActivity extends HomeActivityBase implements MyVideosActivityListener {

    //region Fields
    private final String TAG = CrashlyticsLogger.getTag(getClass());
    /**
     * Assigned in onPostCreate; onBackPressed reads it directly, and onPause and every tab switch
     * read it through closeDrawerIfOpen.
     */
    DrawerLayout mDrawerLayout;
    private HomePagerAdapter mHomeMainPagerAdapter;
    /**
     * Paging by swipe is turned off, so pages change only through the tabs or setCurrentItem.
     */
    private NonSwipingViewPager mCollectionsViewPager;
    private View mSlidingTabsContainer;
    //endregion

    //region Lifecycle
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureHomeActionBar();

        // Set the tab the user wants shown.
        final Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("all_shows_tab_index")) {
            // Read before the HomePagerAdapter is built, because the adapter receives
            // mAllShowsTabIndex at construction.
            mAllShowsTabIndex = b.getInt("all_shows_tab_index");
        }


        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.activity_transparent_overlay_midway_lighter));

        // Only the multiple-provider branch below uses this toggle; there it becomes the drawer
        // listener and syncs its icon.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mSlidingTabsContainer = findViewById(R.id.container_slidingtabs);
        // Sliding Tabs
        SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingtabs_collections);
        mCollectionsViewPager = findViewById(R.id.vp_collections);
        // swiping is disabled
        mCollectionsViewPager.setPagingEnabled(false);
        // Keeps up to six pages on each side of the current one alive, so tab fragments are kept
        // rather than rebuilt when switching tabs.
        mCollectionsViewPager.setOffscreenPageLimit(6);
        slidingTabLayout.setCustomTabView(R.layout.col_sliding_tab);
        slidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
        slidingTabLayout.setDistributeEvenly(true);

        mHomeMainPagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), this, mAllShowsTabIndex);
        // Set-up the ViewPager.
        mCollectionsViewPager.setAdapter(mHomeMainPagerAdapter);
        slidingTabLayout.setViewPager(mCollectionsViewPager);

        slidingTabLayout.setOnPageChangeListener(createPageChangeListener());

        if (b != null && b.containsKey("shows_tab")) {
            int curPos = b.getInt("shows_tab");
            // Only positions 0 and 1 are honoured; for example shows_tab=3 leaves the pager on its
            // first page.
            if (curPos >= 0 && curPos <= 1) {
                mCollectionsViewPager.setCurrentItem(curPos, true);
            }
        }

        DiscoveryApplication.getInstance();
        // Single provider: this activity drives the drawer and the navigation icon by hand instead
        // of through drawerToggle.
        if (!DiscoveryApplication.hasMultipleProviders()) {
            setLogo();
            // Replaces the default navigation icon with the scaled hamburger from
            // stopChromecastFTUCheck.
            getToolbar().setNavigationIcon(stopChromecastFTUCheck());

            // Keeps the icon in step when the drawer is opened or closed by a swipe, not only by
            // the navigation button.
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    getToolbar().setNavigationIcon(R.drawable.ic_action_back_white);
                    // This is when you will open SideNavBar
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    getToolbar().setNavigationIcon(stopChromecastFTUCheck());
                }

                @Override
                public void onDrawerStateChanged(int i) {

                }
            });

            getToolbar().setNavigationOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Toggles the drawer from the navigation icon and updates the icon right away
                    // in both directions; the drawer listener sets the same icon again once the
                    // drawer settles.
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        getToolbar().setNavigationIcon(stopChromecastFTUCheck());

                    } else {
                        getToolbar().setNavigationIcon(R.drawable.ic_action_back_white);
                        // This is when you will open SideNavBar
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });

            mSlidingTabsContainer.setBackgroundColor(ColorHelper.getThemeAccentColor());
        } else {
            mDrawerLayout.setDrawerListener(drawerToggle);
            // syncState makes the toggle's indicator match the drawer's current open or closed
            // state.
            drawerToggle.syncState();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a back press with the drawer closed reaches the
        // superclass.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            if (!DiscoveryApplication.hasMultipleProviders()) {
                // The icon is reset by hand only in single-provider mode, since drawerToggle owns
                // it otherwise.
                getToolbar().setNavigationIcon(stopChromecastFTUCheck());
            }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the hamburger icon scaled to a width of 40.
     * @return the scaled icon, or null if the resource could not be decoded
     */
    final BitmapDrawable stopChromecastFTUCheck() {
        BitmapDrawable return_value = null;
        // If decoding fails, bitmap_for_resize is null and the method returns null.
        Bitmap bitmap_for_resize = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hamburger);
        if (bitmap_for_resize != null) {
            int width = 40;
            // Keeps the aspect ratio. The int product is divided by a float width, so the fraction
            // survives until rounding; for example, a 96x72 bitmap gives round(2880 / 96.0) = 30.
            int height = Math.round(width * bitmap_for_resize.getHeight() / (float)bitmap_for_resize.getWidth());
            return_value = new BitmapDrawable(getResources(), BitmapUtils.scaleBitmap(this, bitmap_for_resize, width, height));
        }
        return return_value;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createMenuForAffiliate(menu,true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(ActivityIntents.getSearchIntent(HomePhoneActivity.this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Three states: with no signed-in affiliate the image is hidden; with one, its image is
        // loaded and made clickable when a URL is set, otherwise its name is shown as text.
        if (mSignedInAffiliate == null) {
            mAffiliateImageView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mAffiliateImageUrl)) {
                ImageLoader.loadIntoView(this, mAffiliateImageUrl, mAffiliateImageView);
                mAffiliateImageView.setVisibility(View.VISIBLE);
                imageAffiliateClickHandler(mAffiliateImageView);
            } else {
                mAffiliateTextView.setVisibility(View.VISIBLE);
                mAffiliateTextView.setText(mSignedInAffiliate.getName());
            }
        }

        // Returning true keeps the options menu displayed.
        return true;
    }

    private void showCollectionTab(int index) {
        // The drawer is closed before switching, and in single-provider mode the hamburger icon is
        // restored too.
        closeDrawerIfOpen();
        mCollectionsViewPager.setCurrentItem(index, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means the drawer is shut when the activity comes back to the
        // foreground.
        closeDrawerIfOpen();
    }

    //region MyVideosActivityListener implementation
    @Override
    public final void onNetworkAlreadySelected() {
        closeDrawerIfOpen();
    }

    @Override
    public final void showGenresPage() {
        final String pageNameKey = getString(R.string.analytics_pageview_genres_page);
        // The navigation label reads "<home page name>|hamburger|genres", with the first part
        // taken from the analytics_pageview_home resource.
        MediaAnalytics.sendAnalyticsEvent(
                MediaAnalytics.AnalyticsEvent.createNavigationEvent(this,
                        String.format("%s|%s|%s", getString(R.string.analytics_pageview_home), "hamburger", "genres"),
                        pageNameKey));
        setActionBarTitle(R.string.browse);
        // Pager indexes come from HomeTab ordinals, so each tab is addressed by its enum
        // constant's position.
        showCollectionTab(HomeBaseFragment.HomeTab.BROWSE.ordinal());
    }

    /**
     * Video taps are ignored on this screen.
     */
    @Override
    public final void onVideo(Video video) {

    }

    @Override
    public final void showShowsPage() {
        final String pageNameKey = getString(R.string.analytics_pageview_show);
        MediaAnalytics.sendAnalyticsEvent(
                MediaAnalytics.AnalyticsEvent.createNavigationEvent(this,
                        String.format("%s|%s|%s", getString(R.string.analytics_pageview_home), "hamburger", getString(R.string.analytics_pageview_show)),
                        pageNameKey));
        // Returns the bar to logo mode, undoing any title set by the genres or My Videos sections.
        configureHomeActionBar();
        showCollectionTab(HomeBaseFragment.HomeTab.SHOWS.ordinal());
    }

    @Override
    public final void onHomeRequested() {
        configureHomeActionBar();
        showCollectionTab(HomeBaseFragment.HomeTab.HOME.ordinal());
    }

    @Override
    public final void openMyVideosSection(final MyVideosTypeEnum myVideosTypeEnum) {
        // These defaults cover any enum value the switch does not list, which then opens Continue
        // Watching.
        int sectionTitle = R.string.continue_watching;
        int index = HomeBaseFragment.HomeTab.CONTINUE_WATCHING.ordinal();
        switch (myVideosTypeEnum) {
            case CONTINUE_WATCHING:
                sectionTitle = R.string.continue_watching;
                index = HomeBaseFragment.HomeTab.CONTINUE_WATCHING.ordinal();
                break;
            case WATCHLIST:
                sectionTitle = R.string.watch_later_title;
                index = HomeBaseFragment.HomeTab.WATCH_LATER.ordinal();
                break;
            case FAVORITES:
                sectionTitle = R.string.favorite_shows;
                index = HomeBaseFragment.HomeTab.FAVORITE_SHOWS.ordinal();
                break;
        }

        setActionBarTitle(sectionTitle);
        showCollectionTab(index);
    }

    @Override
    public final void openVideoDetails(final Video video) {
        // Continue-watching items open the player in the MYVIDEOS_CONTINUE_WATCHING up-next mode;
        // openVideo below uses MYVIDEOS_WATCHLIST for watchlist items.
        VodVideoPlayerViewModel vodViewModel = new VodVideoPlayerViewModel(video, false, VodVideoPlayerViewModel.UpNextType.MYVIDEOS_CONTINUE_WATCHING);
        gotoVideoPlayerPage(vodViewModel);
    }

    @Override
    public final void openVideo(final Video video) {
        // Braze event properties are the video name and id, genres joined in lower case with "|",
        // the show name and the show id. This requires video.getShow() to be non-null.
        HashMap<String, String> keysEvents = new HashMap<>();
        keysEvents.put(getString(R.string.ab_event_video_name_property), video.getName());
        keysEvents.put(getString(R.string.ab_event_video_id_property), video.getId());
        keysEvents.put(getString(R.string.ab_event_genre_property), MediaAnalytics.joinLowerCaseNames(video.getGenres(), "|"));
        keysEvents.put(getString(R.string.ab_event_show_name_property), video.getShowName());
        keysEvents.put(getString(R.string.ab_event_show_id_property), video.getShow().getId());

        MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_watched_watchlater_show), keysEvents, this);
        VodVideoPlayerViewModel vodViewModel = new VodVideoPlayerViewModel(video, false, VodVideoPlayerViewModel.UpNextType.MYVIDEOS_WATCHLIST);
        gotoVideoPlayerPage(vodViewModel);
    }

    @Override
    public final void openShow(final Show show) {
        gotoShowPage(show);
    }

    //endregion MyVideosActivityListener implementation

    @Override
    protected final View getShowcaseContainer() {
        return (ViewGroup) findViewById(R.id.showcase_fragment_layout);
    }

    //region Public interface
    @Override
    public final void openLiveStreams() {
        // super.openLiveStreams runs first, then the navigation event is sent and the drawer is
        // closed.
        super.openLiveStreams();

        final String pageNameKey = getString(R.string.analytics_pageview_live);
        MediaAnalytics.sendAnalyticsEvent(
                MediaAnalytics.AnalyticsEvent.createNavigationEvent(this,
                        String.format("%s|%s|%s", getString(R.string.analytics_pageview_home), "hamburger", getString(R.string.analytics_pageview_live)),
                        pageNameKey));

        closeDrawerIfOpen();
    }

    @Override
    public final HomePagerAdapter getPagerAdapter() {
        return mHomeMainPagerAdapter;
    }
    //endregion

    //region Private interface
    private void closeDrawerIfOpen() {
        // Checks the START edge, which in left-to-right layouts is the same LEFT edge that
        // onBackPressed and the navigation click use.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            DiscoveryApplication.getInstance();
            if (!DiscoveryApplication.hasMultipleProviders()) {
                getToolbar().setNavigationIcon(stopChromecastFTUCheck());
            }
            // closeDrawers closes every drawer in the layout, not just the start one.
            mDrawerLayout.closeDrawers();
        }
    }

    private void configureHomeActionBar() {
        // Logo mode: the up indicator and logo are shown and the title is hidden;
        // setActionBarTitle reverses each of these.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setLogo();
    }

    /**
     * Title mode: the up indicator and logo are off, and the title comes from the given string
     * resource.
     */
    private void setActionBarTitle(final int titleResId) {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setTitle(titleResId);
    }
    //endregion
}
