/*
 * Shows the list of genres in a HomeGenresFragment, with the upper-cased browse string as the
 * title. When a genre is selected, it sends an analytics page view and opens that genre's shows
 * page. Nothing is read from the intent, so validateBundles always passes and onPostCreate
 * continues to toolbar and fragment setup.
 */
package com.veltavo.discoverygo.activities.genres;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.fragments.home.HomeGenresFragment;
import com.veltavo.discoverygo.listeners.GenresActivityListener;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class GenresActivity extends BaseActivity implements GenresActivityListener
{
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Kept so that onRetry can ask it to reload; dropped in onDestroy.
     */
    private HomeGenresFragment mGenresFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);
    }

    @Override
    public boolean validateBundles()
    {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        createMenuForAffiliate(menu, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        prepareMenuWithAffiliate();

        // Returning true keeps the menu shown after the affiliate items are prepared.
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        if (!validateBundles())
        {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }

        setSupportActionBar(this.getToolbar());

        if(getSupportActionBar() == null)
        {
            throw new NullPointerException("Toolbar is missing");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.browse).toUpperCase());

        mGenresFragment = HomeGenresFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_genres, mGenresFragment).commit();
    }

    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logError("onDestroy");

        mGenresFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow reuses onBackPressed so it gets the same exit animation.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.finish(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onRetry()
    {
        CrashlyticsLogger.logDebug2("onRetry");
        super.onRetry();

        // When no fragment exists, a retry does nothing, unlike GenreShowsActivity, which shows an
        // error.
        if (mGenresFragment != null)
        {
            mGenresFragment.loadData();
        }
    }

    @Override
    public final void onGenreSelected(Genre genre)
    {
        // Tracking
        String network = (NetworkManager.getRequests().getFirstNetwork() == null ? "" : NetworkManager.getRequests().getFirstNetwork().getCode());
        // The page name joins three parts: the first network's code (or an empty string when there
        // is no network), the genres pageview string and the genre name. For example, network code
        // ABC and genre Sharks give ABC, then that string, then Sharks.
        MediaAnalytics.sendShowViewEvent(this, network + this.getString(R.string.analytics_pageview_genres) + genre.getName(), getString(R.string.analytics_screentype_genre_hub), null);

        // Opens the genre page using the genre's self href.
        gotoGenreShowsPage(genre.getSelfHref());
    }
}
