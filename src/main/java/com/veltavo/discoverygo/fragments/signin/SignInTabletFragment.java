/*
 * Tablet sign-in screen built on BaseAffiliateSignInFragment. Once the base view exists, it
 * attaches a tablet header adapter to the by-name list and replays the by-name affiliates the base
 * class holds. As a sliding-up panel listener, it switches a show-more/show-fewer label and arrow
 * when the panel settles collapsed or expanded. cancelLoad also stops the preferred-affiliates
 * pagination along with the base loads.
 */
package com.veltavo.discoverygo.fragments.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.AffiliateTabletHeaderAdapter;
import com.veltavo.discoverygo.controls.slidingpanel.SlidingUpPanelLayout;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * Lists the affiliates the user may sign in with.
 */
 public class SignInTabletFragment
        extends BaseAffiliateSignInFragment
        implements SlidingUpPanelLayout.PanelSlideListener {

    private String TAG = CrashlyticsLogger.getTag(getClass());

    public static SignInTabletFragment newInstance() {
        return new SignInTabletFragment();
    }

    // DELEGATE VIEW CONTRACT

    @Override
    public View onCreateDelegateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Must run first: the base call creates the recycler view that the adapter is attached to
        // below.
        View rootView = super.onCreateDelegateView(inflater, container, savedInstanceState);

        mAffiliateByNameAdapter = new AffiliateTabletHeaderAdapter(this.getActivity(), this);
        mAffiliatesByNameRecyclerView.setAdapter(mAffiliateByNameAdapter);

        // Re-applies the by-name affiliates kept by the base class, so a rebuilt view shows them
        // again.
        if (mAffiliateByNameAdapter != null)
            updateAffiliatesByName(mAffiliatesByName);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the view references before the base teardown so no views are held once the view is
        // gone; the show-more and show-fewer methods then return early.
        mShowMoreLessTextView = null;

        mShowMoreLessTextView = null;
        mShowMoreLessArrowImageView = null;

        super.onDestroyView();
    }

    // View Data
    private TextView mShowMoreLessTextView;
    private ImageView mShowMoreLessArrowImageView;

    @Override
    public final void cancelLoad() {
        super.cancelLoad();
        // The pagination is cancelled once and then cleared, so a second cancelLoad call skips it.
        if (mAffiliatesPreferredPagination != null) {
            mAffiliatesPreferredPagination.cancel();
            mAffiliatesPreferredPagination = null;
        }
    }

    public final void showMoreProviders() {
        // Both views must be set; otherwise the call does nothing, as after onDestroyView.
        if (mShowMoreLessTextView == null || mShowMoreLessArrowImageView == null) return;
        mShowMoreLessTextView.setText(getResources().getString(R.string.sign_in_show_more_providers));
        mShowMoreLessArrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_collapse));
    }

    public final void clearSearchResults() {
        if (mShowMoreLessTextView == null || mShowMoreLessArrowImageView == null) return;
        mShowMoreLessTextView.setText(getResources().getString(R.string.sign_in_show_fewer_providers));
        mShowMoreLessArrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_expand));
    }

    // The panel's settled states are these two labels: collapsed offers more providers, expanded fewer.
    @Override
    public final void onPanelCollapsed() {
        showMoreProviders();
    }

    @Override
    public final void onPanelExpanded() {
        clearSearchResults();
    }

    @Override
    public final void onPanelSlide(float slideOffset) {
        // Nothing to do
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");
        super.onFragmentDataLoaded();
    }
}
