/*
 * Shows the shows of one genre, identified by an href passed in the launching intent. onCreate
 * reads the href; onPostCreate validates it, sets up the toolbar and adds a GenreShowsFragment
 * built from the href. Results come back through onGenreLoaded, which fills in the title, and
 * onShowSelected, which opens the show page. Phones show the genre name as the action bar title,
 * while tablets use a custom toolbar view with the name, a greyscale logo and a media route
 * button. onRetry asks the same fragment to reload.
 */
package com.veltavo.discoverygo.activities.genres;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.GenreShowsFragment;
import com.veltavo.discoverygo.listeners.GenreShowsActivityListener;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * This activity displays the shows for a particular given genre.
 */
public class GenreShowsActivity extends BaseActivity implements GenreShowsActivityListener
{
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Intent extra key for the genre href, read in onCreate.
     */
    public static final String BUNDLE_GENRE_HREF = "genre_href";

    private String mGenreHref;
    private Genre mGenre;

    private TextView mGenreNameTextView;
    private ImageView mGenreLogoImageView;

    private GenreShowsFragment mGenreShowsFragment;

    @Override
    public boolean validateBundles()
    {
        CrashlyticsLogger.logDebug2("validateBundles");

        // Runs from onPostCreate, after onCreate has read the extra. A missing extra or an empty
        // string stops setup and shows the error view.
        if (mGenreHref == null || mGenreHref.isEmpty())
        {
            showAndTrackErrorView(ErrorCode.GENRES_ERROR, "Genre Href bundle is null or empty");
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre_shows);

        Bundle extras = this.getIntent().getExtras();
        // With no extras, mGenreHref stays null and validateBundles fails.
        if (extras != null)
        {
            mGenreHref = extras.getString(BUNDLE_GENRE_HREF);
        }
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
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Tablets replace the title with a custom view; its text and logo views are filled in
        // later by onGenreLoaded.
        if (getDeviceForm() == DeviceForm.Tablet)
        {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            try
            {
                View toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_genre_shows, null, false);
                getSupportActionBar().setCustomView(toolbarView);

                mGenreNameTextView = (TextView)toolbarView.findViewById(R.id.txt_genre_name);
                mGenreLogoImageView = (ImageView)toolbarView.findViewById(R.id.img_genre_logo);

                addMediaRouterButton((MediaRouteButton)toolbarView.findViewById(R.id.btn_media_router));
            }
            catch (Exception e)
            {
                CrashlyticsLogger.logWarning("Failed to inflate proper toolbar layout: " + e.getMessage());
                // Returning here skips the fragment, so a later onRetry shows the Fragment missing
                // error.
                return;
            }
        }
        else
        {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        // Using replace keeps a single fragment in the container.
        mGenreShowsFragment = GenreShowsFragment.newInstance(mGenreHref);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_genre_shows, mGenreShowsFragment).commit();
    }

    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logError("onDestroy");

        mGenreShowsFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow goes through onBackPressed so that both ways of leaving use the same
            // slide animations.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Passes the enter and exit animation resources to BaseActivity's finish overload instead
        // of the default back handling.
        finish(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public final void onShowSelected(Show show)
    {
        gotoShowPage(show);
    }

    @Override
    public final void onGenreLoaded(Genre genre)
    {
        mGenre = genre;

        // Only a phone with an action bar takes the title path. Tablets, and phones without an
        // action bar, fill the custom toolbar views instead.
        if (getSupportActionBar() != null && getDeviceForm() == DeviceForm.Phone)
        {
            getSupportActionBar().setTitle(mGenre.getName());
        }
        else
        {
            mGenreNameTextView.setText(mGenre.getName());
            
            String logoUrl = mGenre.getLogoGreyscaleUrl();
            // An empty or null logo URL hides the logo view, so no blank space remains.
            if (!TextUtils.isEmpty(logoUrl))
            {
                mGenreLogoImageView.setVisibility(View.VISIBLE);
                ImageLoader.loadIntoView(this, logoUrl, mGenreLogoImageView);
            }
            else
            {
                mGenreLogoImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRetry()
    {
        super.onRetry();

        // The fragment is null if setup stopped early, either from failed validation or from
        // failed toolbar inflation.
        if (mGenreShowsFragment != null)
        {
            mGenreShowsFragment.loadData();
        }
        else
        {
            showAndTrackErrorView(ErrorCode.GENRES_ERROR, "Fragment missing");
        }
    }
}
