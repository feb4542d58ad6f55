/*
 * Phone sign-in screen that runs after SignInActivity's setup. It installs the toolbar as the
 * action bar, pads the title text, and adds the phone sign-in fragment to the affiliates
 * container. The fragment reference is dropped when the activity is destroyed.
 */
package com.veltavo.discoverygo.activities.signin;

import android.os.Bundle;
import android.widget.TextView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.signin.SignInPhoneFragment;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * An activity to represent sign in widget for phones
 */
public class SignInPhoneActivity extends SignInActivity
{
    private final String TAG = CrashlyticsLogger.getTag(getClass());
    private TextView mSignInToolbarTitleTextView = null;
    private SignInPhoneFragment mSignInPhoneFragment = null;

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (!validateBundles())
        {
            CrashlyticsLogger.logError("onPostCreate.validateBundles = false");
            return;
        }

        // A missing action bar throws right away, before the title view and fragment are touched.
        setSupportActionBar(getToolbar());
        if (getSupportActionBar() == null)
        {
            throw new NullPointerException("Toolbar is missing");
        }

        mSignInToolbarTitleTextView = (TextView) findViewById(R.id.txt_signin);
        // Right padding equal to the navigation icon's intrinsic width offsets the icon at the
        // start edge. This requires the toolbar to have a navigation icon by this point.
        mSignInToolbarTitleTextView.setPadding(0, 0, getToolbar().getNavigationIcon().getIntrinsicWidth(), 0);

        mSignInPhoneFragment = SignInPhoneFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_sign_in_affiliates, mSignInPhoneFragment).commit();
    }

    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logInfo2("onDestroy");
        mSignInPhoneFragment = null;
        super.onDestroy();
    }
}
