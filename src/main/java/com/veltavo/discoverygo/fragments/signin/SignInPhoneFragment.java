/*
 * Phone variant of the affiliate sign-in screen. It reuses the base layout, loaders and listeners,
 * and only supplies an AffiliateHeaderAdapter as the by-name list's adapter.
 */
package com.veltavo.discoverygo.fragments.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.adapters.AffiliateHeaderAdapter;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class SignInPhoneFragment extends BaseAffiliateSignInFragment {
    private String TAG = CrashlyticsLogger.getTag(getClass());

    public static SignInPhoneFragment newInstance() {
        return new SignInPhoneFragment();
    }

    @Nullable
    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateDelegateView(inflater, container, savedInstanceState);

        // Must come after super.onCreateDelegateView, which finds the RecyclerView. It then
        // replays the by-name snapshot saved in onPause, which is null on first creation, so
        // nothing is added then.
        mAffiliateByNameAdapter = new AffiliateHeaderAdapter(getActivity(), this);
        mAffiliatesByNameRecyclerView.setAdapter(mAffiliateByNameAdapter);

        if (mAffiliateByNameAdapter != null) {
            updateAffiliatesByName(mAffiliatesByName);
        }

        return rootView;
    }
}
