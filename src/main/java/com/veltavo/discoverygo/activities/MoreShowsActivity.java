/*
 * Shows the shows related to one Show passed in the launching intent. onCreate reads that Show
 * from the extras. onPostCreate validates it before building the action bar and adding a fragment
 * that loads from the Show's more-shows link. If the Show is missing, an error view is shown and
 * no fragment is created. Choosing a show opens its page, and retry reloads the fragment or
 * reports an error when there is none.
 */
package com.veltavo.discoverygo.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.listeners.ShowListener;
import com.veltavo.discoverygo.fragments.MoreShowsFragment;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

public class MoreShowsActivity extends BaseActivity implements ShowListener
{
    private String TAG = CrashlyticsLogger.getTag(this.getClass());

    /**
     * Callers must put a parcelable Show under this key, or validation fails.
     */
    public static final String BUNDLE_SHOW = "show";
    /**
     * Written in onCreate and read in onPostCreate, where validation has already ensured it is
     * non-null before getLinksHref is called.
     */
    private Show mShow;

    @Override
    protected boolean validateBundles()
    {
        CrashlyticsLogger.logDebug2("validateBundles");

        if (mShow == null)
        {
            // Shows and tracks the error with this code and message; returning false stops
            // onPostCreate before any toolbar or fragment setup.
            showAndTrackErrorView(ErrorCode.MORE_SHOWS_ERROR, "Show bundle is null");
            return false;
        }

        return true;
    }
    
    private MoreShowsFragment mMoreShowsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_shows);

        // get extras from bundle
        Bundle extras = getIntent().getExtras();
        // Without extras mShow stays null, so validateBundles reports the error later.
        if (extras != null)
        {
            // get show
            mShow = extras.getParcelable(BUNDLE_SHOW);
        }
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

        //set up the layout items after the data validation
        setSupportActionBar(getToolbar());

        if (getSupportActionBar() == null)
            throw new NullPointerException("Toolbar is missing");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle(R.string.more_shows_title);

        // start show fragment by getting more shows link
        mMoreShowsFragment = MoreShowsFragment.newInstance(mShow.getLinksHref(RelEnum.MORE_SHOWS));
        getSupportFragmentManager().beginTransaction().replace(R.id.container_more_shows, mMoreShowsFragment).commit();
    }
    
    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logError("onDestroy");
        
        mMoreShowsFragment = null;
        
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Affiliate menu items are added before the base class builds its menu.
        createMenuForAffiliate(menu, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // The result of super is ignored; returning true keeps the menu shown.
        super.onPrepareOptionsMenu(menu);
        prepareMenuWithAffiliate();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        finish(R.anim.pull_in_right, R.anim.push_out_left);
    }
    
    @Override
    public final void onShow(Show show)
    {
        gotoShowPage(show);
    }

    @Override
    public void onRetry()
    {
        super.onRetry();

        // If onPostCreate stopped at validation, no fragment exists, so retry shows the same error
        // code again.
        if (mMoreShowsFragment != null)
            mMoreShowsFragment.loadData();
        else
            showAndTrackErrorView(ErrorCode.MORE_SHOWS_ERROR, "Fragment missing");
    }
}
