/*
 * Builds and runs the settings screen. onCreateDelegateView inflates the layout, caches its views
 * and sets up the account area through refreshAuthState. It then adds two switch rows and ten
 * button rows, each wired to a small listener class in this package that keeps a reference to this
 * fragment and reads mSettingsActivityListener and mRootView directly. The host activity must
 * implement ISettingsActivityListener: onAttach stores it and onDetach clears it, while
 * onDestroyView drops the cached views.
 */
package com.veltavo.discoverygo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.controls.views.settings.SettingsLinearLayout;
import com.veltavo.discoverygo.listeners.ISettingsActivityListener;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.settings.SettingsButtonRow;
import com.veltavo.discoverygo.models.settings.SettingsSwitchRow;
import com.veltavo.events.model.AuthenticationEvent;

public class SettingsFragment extends BaseContentFragment
{
    /**
     * The tag is derived from the runtime class, so a subclass gets its own tag.
     */
    private String TAG = CrashlyticsLogger.getTag(getClass());

    // region Private members
    View mRootView;
    /**
     * This field is package-private, like mRootView, so the row and switch listeners in this
     * package can reach the host activity. It is null before onAttach and after onDetach.
     */
    ISettingsActivityListener mSettingsActivityListener;

    /**
     * These cached view references are assigned in onCreateDelegateView and cleared in
     * onDestroyView.
     */
    private SettingsLinearLayout mSettingsContainer;
    private Button mSignInOutButton;
    private LinearLayout mUnauthenticatedContainer;
    private LinearLayout mAuthenticatedContainer;
    private ImageView mAffiliateImageView;
    private TextView mAffiliateNameTextView;
    // endregion

    // region Factory

    public static SettingsFragment newInstance()
    {
        // No arguments bundle is set; the screen takes its state from preferences and the
        // signed-in affiliate when the view is created.
        SettingsFragment f = new SettingsFragment();
        return f;
    }
    // endregion


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host that doesn't implement the interface fails here, at attach time, and the
            // rethrown exception names the activity.
            mSettingsActivityListener = (ISettingsActivityListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement ISettingsActivityListener");
        }
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false, so the view is returned to the caller instead of being added to
        // container.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mSettingsContainer = (SettingsLinearLayout) view.findViewById(R.id.container_setting_rows);
        mSignInOutButton = (Button) view.findViewById(R.id.btn_signinout);
        mUnauthenticatedContainer = (LinearLayout) view.findViewById(R.id.container_unauthenticated);
        mAuthenticatedContainer = (LinearLayout) view.findViewById(R.id.container_authenticated);
        mAffiliateImageView = (ImageView) view.findViewById(R.id.img_affiliate);
        mAffiliateNameTextView = (TextView) view.findViewById(R.id.txt_affiliate_name);

        // This must follow the findViewById calls, because refreshAuthState writes to the button,
        // the containers and the affiliate views.
        refreshAuthState();

        // Each switch row starts from the stored preference, and its listener writes the
        // preference back on every toggle.
        SettingsSwitchRow cellularRow = new SettingsSwitchRow(getActivity().getResources().getString(R.string.stream_video_over_cellular), new CellularSwitchListener(this));
        cellularRow.setIsChecked(AppPreferences.isStreamingOverCellularEnabled(getActivity()));
        mSettingsContainer.addSwitchRow(cellularRow);

        SettingsSwitchRow pushRow = new SettingsSwitchRow(getActivity().getResources().getString(R.string.push_notifications), new PushSwitchListener(this));
        pushRow.setIsChecked(AppPreferences.isPushNotificationsEnabled(getActivity()));
        mSettingsContainer.addSwitchRow(pushRow);

        // Each button row's URL is read from FrontDoorFetcher's link hrefs once, here, at view
        // creation.
        SettingsButtonRow aboutRow = new SettingsButtonRow(getActivity().getResources().getString(R.string.about), new AboutRowListener(this), FrontDoorFetcher.getRequests().getLinkHref(RelEnum.ABOUT));
        mSettingsContainer.addButtonRow(aboutRow);

        SettingsButtonRow helpRow = new SettingsButtonRow(getActivity().getResources().getString(R.string.help_faq), new HelpRowListener(this), FrontDoorFetcher.getRequests().getLinkHref(RelEnum.FAQ));
        mSettingsContainer.addButtonRow(helpRow);

        SettingsButtonRow closedCaptioning = new SettingsButtonRow(getActivity().getResources().getString(R.string.online_closed_captioning), new ClosedCaptioningRowListener(this), FrontDoorFetcher.getRequests().getLinkHref(RelEnum.LEGAL));
        mSettingsContainer.addButtonRow(closedCaptioning);

        SettingsButtonRow privacy = new SettingsButtonRow(getActivity().getResources().getString(R.string.privacy_policy), new PrivacyRowListener(this), FrontDoorFetcher.getRequests().getLinkHref(RelEnum.PRIVACY));
        mSettingsContainer.addButtonRow(privacy);

        SettingsButtonRow ccpaPrivacy = new SettingsButtonRow(getActivity().getResources().getString(R.string.ccpa_privacy), new CcpaPrivacyRowListener(this), FrontDoorFetcher.getRequests().getLinkHref(RelEnum.CCPA_PRIVACY));
        mSettingsContainer.addButtonRow(ccpaPrivacy);

        SettingsButtonRow ccpaPrivacyNotice = new SettingsButtonRow(getActivity().getResources().getString(R.string.ccpa_privacy_notice), new CcpaNoticeRowListener(this), FrontDoorFetcher.getRequests().getLinkHref(RelEnum.CCPA_PRIVACY_NOTICE));
        mSettingsContainer.addButtonRow(ccpaPrivacyNotice);

        SettingsButtonRow terms = new SettingsButtonRow(getActivity().getResources().getString(R.string.terms_and_conditions), new TermsRowListener(this), FrontDoorFetcher.getRequests().getLinkHref(RelEnum.TERMS));
        mSettingsContainer.addButtonRow(terms);

        SettingsButtonRow contact = new SettingsButtonRow(getActivity().getResources().getString(R.string.contact_us_send_feedback), new ContactRowListener(this), FrontDoorFetcher.getRequests().getLinkHref(RelEnum.CONTACT));
        mSettingsContainer.addButtonRow(contact);

        // This row carries MediaAnalytics.getNielsenId() in the URL slot, and its listener sends
        // it to onOpenNielsenUrl instead of onOpenUrl.
        SettingsButtonRow nielsen = new SettingsButtonRow(getActivity().getResources().getString(R.string.about_nielsen_measurement), new NielsenRowListener(this), MediaAnalytics.getNielsenId());
        mSettingsContainer.addButtonRow(nielsen);

        String versionName = DiscoveryApplication.getAppVersionName(getActivity());
        int versionCode = DiscoveryApplication.getAppVersionCode(getActivity());

        // With versionName "4.2.0" and versionCode 412, the label reads "<version label>: 4.2.0
        // (412)". This row gets no listener and no URL.
        SettingsButtonRow version = new SettingsButtonRow(String.format("%s: %s (%d)", getString(R.string.version_name), versionName, versionCode), null, null);
        mSettingsContainer.addButtonRow(version);

        // The sign-in/out button background is tinted with the theme colour.
        ColorHelper.tintDrawable(mSignInOutButton.getBackground(), ColorHelper.getThemeColor());

        // This is assigned last; the switch listeners take their context from it when they re-tint
        // a switch.
        mRootView = view;
        return view;
    }

    /**
     * Drops the view references so the fragment does not keep the destroyed hierarchy.
     * refreshAuthState dereferences these fields, so the logout callback skips it after this.
     */
    @Override
    public void onDestroyView()
    {
        mSettingsContainer = null;
        mSignInOutButton = null;
        mUnauthenticatedContainer = null;
        mAuthenticatedContainer = null;
        mAffiliateImageView = null;
        mAffiliateNameTextView = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        CrashlyticsLogger.logDebug2("onDetach");
        // The row listeners check this for null, so taps that arrive after detach open nothing.
        mSettingsActivityListener = null;
        super.onDetach();
    }

    /**
     * Switches the account area between the signed-out and signed-in layouts, based on what
     * SignedInAffiliateManager reports, and rebinds the button's click handler on each call. It is
     * called from onCreateDelegateView and again from the logout callback.
     */
    protected final void refreshAuthState()
    {
        final FragmentActivity activity = getActivity();
        Affiliate affiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(activity);
        // With no affiliate and no activity, nothing changes and the button keeps its previous
        // handler and text.
        if (affiliate == null)
        {
            if (activity != null)
            {
                // When signed out, the button asks the host activity to start sign-in.
                mSignInOutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSettingsActivityListener.onSignInSelected();
                    }
                });
                mSignInOutButton.setText(getResources().getString(R.string.sign_in));
                mUnauthenticatedContainer.setVisibility(View.VISIBLE);
                mAuthenticatedContainer.setVisibility(View.GONE);
            }
        }
        else
        {
            // When signed in, the button runs the sign-out sequence: loader, screen event,
            // authentication tracking, then the session call.
            mSignInOutButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // This pairs with showContentView in the callback below, which replaces the
                    // loader again.
                    showLoaderView();

                    MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createScreenEvent(getActivity(), getString(R.string.analytics_t_mso_signout)));

                    // The affiliate id is fetched again at tap time rather than taken from the
                    // affiliate read when this handler was set.
                    MediaAnalytics.getDiscoveryEventTracker(getActivity()).createContentTracker().trackAuthentication(SignedInAffiliateManager.getRequests().getSignedInAffiliate(getActivity()).getId(), AuthenticationEvent.AuthenticationAction.LOGOUT);

                    // The callback uses the activity captured when refreshAuthState ran, not
                    // getActivity() at callback time, to post its work and build the toast.
                    AuthManager.getInstance().refreshSession(activity, new SignedInAffiliateManager.LogoutListener()
                    {
                        @Override
                        public void onResult(boolean logoutCalled)
                        {
                            // onResult may arrive off the main thread; runOnUiThread moves the
                            // view work onto it, running at once if already there.
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Re-querying the signed-in affiliate switches the screen to
                                    // whatever state the session is now in, while the screen's
                                    // views are still there.
                                    if (mSignInOutButton != null) {
                                        refreshAuthState();
                                    }
                                    showContentView();
                                    Toast.makeText(activity, activity.getString(R.string.sign_out_successful), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            });
            mSignInOutButton.setText(getResources().getString(R.string.sign_out));
            mUnauthenticatedContainer.setVisibility(View.GONE);
            mAuthenticatedContainer.setVisibility(View.VISIBLE);

            // A non-empty white logo URL shows the logo and tells the host it is displayed;
            // otherwise the affiliate name is shown in its place.
            String logoWhiteUrl = affiliate.getLogoWhiteUrl();
            if (!TextUtils.isEmpty(logoWhiteUrl))
            {
                ImageLoader.loadIntoView(mAffiliateImageView.getContext(), logoWhiteUrl, mAffiliateImageView);
                mAffiliateImageView.setVisibility(View.VISIBLE);
                // This hands the now-visible logo view to the host activity.
                mSettingsActivityListener.onAffiliateLogoDisplayed(mAffiliateImageView);
                mAffiliateNameTextView.setVisibility(View.GONE);
            }
            else
            {
                mAffiliateImageView.setVisibility(View.GONE);
                mAffiliateNameTextView.setVisibility(View.VISIBLE);
                if (mAffiliateNameTextView != null)
                {
                    mAffiliateNameTextView.setText(affiliate.getName());
                }
            }
        }
    }
}
