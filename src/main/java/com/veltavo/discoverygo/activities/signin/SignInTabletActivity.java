/*
 * Tablet sign-in screen that runs after SignInActivity's setup. It adds the tablet sign-in
 * fragment to the affiliates container and wires the header's close and go-back buttons to this
 * activity's onClick. Close either returns to the roadblock web view or finishes, depending on
 * Chromecast and on whether sign-in came from the roadblock. Go-back acts as back, and its
 * visibility follows showSignInWebView.
 */
package com.veltavo.discoverygo.activities.signin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.fragments.signin.SignInTabletFragment;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * An activity to represent sign in widget for tablets
 */
public class SignInTabletActivity extends SignInActivity
    implements View.OnClickListener
{
    private final String TAG = CrashlyticsLogger.getTag(getClass());
    private SignInTabletFragment mSignInTabletFragment = null;
    private TextView mHeaderTextView = null;
    private ImageButton mGoBackButton = null;
    private RelativeLayout mSignInToolBarContainer = null;

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (!validateBundles())
        {
            CrashlyticsLogger.logError("onPostCreate.validateBundles = false");
            return;
        }

        mSignInTabletFragment = SignInTabletFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_sign_in_affiliates, mSignInTabletFragment).commit();

        // Both the close and go-back buttons report to onClick below, which tells them apart by
        // view id.
        ImageButton closeButton = (ImageButton) findViewById(R.id.btn_sign_in_close);
        closeButton.setOnClickListener(this);

        mSignInToolBarContainer = (RelativeLayout) findViewById(R.id.container_header_layout);
        mHeaderTextView = (TextView) findViewById(R.id.tv_sign_in_to_watch_full_episodes);
        mGoBackButton = (ImageButton) findViewById(R.id.btn_sign_in_go_back);
        mGoBackButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logInfo2("onDestroy");
        mSignInTabletFragment = null;
        mGoBackButton = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_sign_in_go_back:
                onBackPressed();
                break;
            case R.id.btn_sign_in_close:
                DiscoveryApplication.getInstance();
                // Close goes back to the roadblock web view, passing false, only when Chromecast
                // is enabled and this sign-in was started from the roadblock (the inherited
                // mIsSignInRoadBlockInitiated); otherwise the activity just finishes.
                if (DiscoveryApplication.isChromecastEnabled() && mIsSignInRoadBlockInitiated)
                {
                    gotoRoadBlockWebViewActivity(false);
                }
                else
                {
                    finish();
                }
                break;
        }
    }

    @Override
    protected final void showSignInWebView(boolean showGoBackButton)
    {
        super.showSignInWebView(showGoBackButton);
        // Relies on mGoBackButton, which is found in onPostCreate and cleared in onDestroy. GONE
        // removes the button from the layout instead of leaving empty space.
        mGoBackButton.setVisibility(showGoBackButton ? View.VISIBLE : View.GONE);
    }
}
