/*
 * Shows the list of TV providers (affiliates) on a sign-in screen and lets the user search it by
 * name. onResume calls loadData while the loaded flag is false, and loadData cancels old loaders
 * and starts two new ones, preferred and by-name. Both of them feed the by-name adapter, but only
 * the preferred result calls onFragmentDataLoaded, which then shows either the content or an
 * error. Typing three or more characters switches to the search list and, once typing has paused,
 * starts a search loader for the URL-encoded name. Subclasses must create mAffiliateByNameAdapter
 * after calling super.onCreateDelegateView, because every loader callback writes to it.
 */
package com.veltavo.discoverygo.fragments.signin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.AffiliateAdapter;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.controls.loaders.AffiliatesPaginator;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.controls.decorations.BottomSpaceDecoration;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.SignInCallbacks;
import com.veltavo.discoverygo.listeners.content.AffiliateAdapterListener;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.discoverygo.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseAffiliateSignInFragment extends BaseContentFragment implements DataLoadable, AffiliateAdapterListener {
    private String                          TAG = CrashlyticsLogger.getTag(getClass());
    protected final int                     AFFILIATE_THUMBNAIL_GRID_SIZE = 12;
    /**
     * A loaded page of at least 50 items makes the list attach the paginator's scroll listener to
     * fetch more. A smaller page hides the loader row and shows the footer instead.
     */
    public final int                        mAffiliateDisplayThreshold = 50;
    public final int                        mCharacterThreshold = 3;
    /**
     * Mirrors the last value this class passed to setSearchVisible.
     */
    public boolean                          mIsSearchVisible;
    protected AffiliateAdapter              mAffiliateByNameAdapter;
    protected AffiliateAdapter              mAffiliateBySearchAdapter;
    protected LinearLayout                  mAffiliatesContainer;
    protected ImageView[]                   mAffiliateThumbnails;
    /**
     * Snapshot of the by-name adapter's items, taken in onPause once data is loaded. A subclass
     * replays it into a fresh adapter when the view is rebuilt, and onDestroyView sets it to null.
     */
    protected List<Affiliate>               mAffiliatesByName;
    protected PaginatedLoader               mAffiliatesByNamePagination;
    protected RecyclerView                  mAffiliatesByNameRecyclerView;
    protected LinearLayout                  mDontSeeYourProviderContainer;
    /**
     * Result of the preferred loader. When it is null or empty, onFragmentDataLoaded shows the
     * sign-in error instead of the content.
     */
    protected List<Affiliate> mAffiliatesPreferred;
    protected PaginatedLoader mAffiliatesPreferredPagination;
    protected RecyclerView                  mAffiliatesBySearchRecyclerView;
    /**
     * Search results: reset by clearSearchResults, replaced on each search success, copied from
     * the adapter in onPause and replayed in onCreateDelegateView.
     */
    protected List<Affiliate> mAffiliatesBySearch;
    protected PaginatedLoader mAffiliatesBySearchPagination;
    protected SignInCallbacks               mSignInActivityListener;
    protected TextView                      mSigninTextView;
    protected TextView                      mSigninForgotPasswordTextView;
    protected TextView                      mSigninFAQTextView;
    protected TextView                      mMissingProviderTextView;
    protected TextView                      mCancelTextView;
    protected EditText                      mSearchMVPDEditText;
    protected ImageView                     mClearSearchImageView;
    /**
     * Debounce window in milliseconds. A search runs only when no text change has happened for at
     * least this long.
     */
    protected final int                     mSearchDelay = 750;
    /**
     * Wall-clock time in milliseconds of the latest text change, which each delayed search
     * runnable compares against. Example: keys at t=0 and t=400. The first runnable fires at 750,
     * and 750-400=350 is below 750, so it does nothing. The second fires at 1150, and
     * 1150-400=750, so it searches.
     */
    protected long                          mLastPress = 0;
    /**
     * Scroll listener currently attached to the search RecyclerView. It is kept so it can be
     * removed before a new search starts or before a new page is handled.
     */
    private RecyclerView.OnScrollListener   mSearchScrollListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement SignInCallbacks. A failed cast is rethrown with the
            // activity's name in the message.
            mSignInActivityListener = (SignInCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ISignInActivityListener");
        }
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logDebug2("onDetach");

        // Drops the reference to the host activity when detaching.
        mSignInActivityListener = null;

        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");

        // Releases the view references and the by-name data. cancelLoad then cancels and nulls all
        // three loaders, so the next loadData builds new ones.
        mAffiliatesByName = null;
        mAffiliatesByNameRecyclerView = null;
        mAffiliateByNameAdapter = null;
        mAffiliatesContainer = null;

        cancelLoad();

        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is used only for layout params, so the view is not attached here.
        View rootView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        final @DimenRes int spacingId = R.dimen.row_affiliate_divider_space;

        // Pixel size of the divider dimension. Both lists use it as the bottom spacing of each
        // row.
        final int spacing = getActivity().getResources().getDimensionPixelSize(spacingId);

        RecyclerView.LayoutManager affiliatesManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager)affiliatesManager).setOrientation(RecyclerView.VERTICAL);

        RecyclerView.LayoutManager affiliateBySearchManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) affiliateBySearchManager).setOrientation(RecyclerView.VERTICAL);

        mAffiliatesContainer = (LinearLayout)rootView.findViewById(R.id.container_affiliates);
        mDontSeeYourProviderContainer = (LinearLayout)rootView.findViewById(R.id.container_subheader_layout);

        mAffiliatesByNameRecyclerView = (RecyclerView)rootView.findViewById(R.id.rv_affiliates);
        ((LinearLayoutManager)affiliatesManager).setOrientation(RecyclerView.VERTICAL);
        // Turns off change animations on the by-name list so that rows updated in place are
        // redrawn without a cross-fade. The search list gets the same treatment below.
        RecyclerView.ItemAnimator affiliatesAnimator = mAffiliatesByNameRecyclerView.getItemAnimator();
        if(affiliatesAnimator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) affiliatesAnimator).setSupportsChangeAnimations(false);
        }
        mAffiliatesByNameRecyclerView.setLayoutManager(affiliatesManager);
        mAffiliatesByNameRecyclerView.addItemDecoration(new BottomSpaceDecoration(spacing));

        mAffiliatesBySearchRecyclerView = (RecyclerView)rootView.findViewById(R.id.rv_affiliates_search);
        RecyclerView.ItemAnimator searchAnimator = mAffiliatesBySearchRecyclerView.getItemAnimator();
        if(searchAnimator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) searchAnimator).setSupportsChangeAnimations(false);
        }
        mAffiliatesBySearchRecyclerView.setLayoutManager(affiliateBySearchManager);
        mAffiliatesBySearchRecyclerView.addItemDecoration(new BottomSpaceDecoration(spacing));

        // Only the search adapter is built here. The by-name adapter is left to the subclass.
        mAffiliateBySearchAdapter = new AffiliateAdapter(getActivity(), this);
        mAffiliatesBySearchRecyclerView.setAdapter(mAffiliateBySearchAdapter);

        if (mAffiliateBySearchAdapter != null) {
            // Replays search results kept from onPause. On first creation the list is null, and
            // updateAffiliatesBySearch ignores it.
            updateAffiliatesBySearch(mAffiliatesBySearch);
        }

        // Builds HTML from three string parts, with the middle part wrapped in a font tag coloured
        // by signin_free_color. Html.fromHtml then turns it into spans.
        String textViewString = getString(R.string.sign_in_select_tv_provider_a) + " <font color='" + ContextCompat.getColor(getContext(), R.color.signin_free_color) + "'>" + getString(R.string.sign_in_select_tv_provider_b) + "</font> " + getString(R.string.sign_in_select_tv_provider_c) + " ";
        mSigninTextView = (TextView) rootView.findViewById(R.id.tv_sign_in_select_tv_provider);
        mSigninTextView.setText(Html.fromHtml(textViewString), TextView.BufferType.SPANNABLE);
        mSigninForgotPasswordTextView = (TextView) rootView.findViewById(R.id.tv_sign_in_forgot_password);
        mSigninFAQTextView = (TextView) rootView.findViewById(R.id.tv_sign_in_faq);
        mMissingProviderTextView = (TextView) rootView.findViewById(R.id.tv_sign_in_select_tv_provider_missing_link);
        mCancelTextView = (TextView) rootView.findViewById(R.id.cancel_text);
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel returns to the by-name list but leaves the typed text in the field.
                mIsSearchVisible = false;
                setSearchVisible(mIsSearchVisible);
            }
        });

        // Re-sets each link label to an underlined version of its own current text.
        mMissingProviderTextView.setText(StringUtils.underlineText(mMissingProviderTextView.getText().toString()));
        mSigninForgotPasswordTextView.setText(StringUtils.underlineText(mSigninForgotPasswordTextView.getText().toString()));
        mSigninFAQTextView.setText(StringUtils.underlineText(mSigninFAQTextView.getText().toString()));

        mSigninForgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignInActivityListener.onForgotPasswordClicked(FrontDoorFetcher.getRequests().getLinkHref(RelEnum.FAQ));
            }
        });
        mSigninFAQTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignInActivityListener.onFaqClicked(FrontDoorFetcher.getRequests().getLinkHref(RelEnum.FAQ));
            }
        });
        mMissingProviderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored preference flag makes the Braze attribute get set only on the first
                // click recorded in preferences. Every click still notifies the host with the
                // missing-link string.
                boolean brazeClick = AppPreferences.isFlagSet(getActivity(), "appboy_clicked_provider_not_listed");
                if (!brazeClick) {
                    AppPreferences.setFlagTrue(getActivity(), "appboy_clicked_provider_not_listed");
                    MediaAnalytics.setBrazeBooleanAttribute(getActivity(), getString(R.string.ab_custom_attributes_clicked_dont_see_provider), true);
                }
                mSignInActivityListener.onMissingProviderClicked(getString(R.string.sign_in_select_tv_provider_missing_link));
            }
        });

        mSearchMVPDEditText = (EditText) rootView.findViewById(R.id.MVPDEditText);
        mSearchMVPDEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A positive after count means characters are being inserted, so even the first
                // typed character shows Cancel and the search list. Deleting text never switches
                // back here.
                if(after > 0){
                    mCancelTextView.setVisibility(View.VISIBLE);
                    mIsSearchVisible = true;
                    setSearchVisible(mIsSearchVisible);
                }
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, int before, final int count) {
                // Every change restamps the time, including deletions and changes that leave fewer
                // than three characters. This also holds off any search already scheduled.
                mLastPress = System.currentTimeMillis();
                // Searches need at least three characters, the same rule as isQueryLongEnough.
                if(s.length()>= 3) {
                    mIsSearchVisible = true;
                    setSearchVisible(mIsSearchVisible);
                    // Search only once typing has paused for the search delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only the runnable that fires after a full quiet window passes this
                            // test. Earlier runnables see a newer mLastPress and do nothing.
                            if (System.currentTimeMillis() - mLastPress >= mSearchDelay){
                                // Restamping makes any other runnable that fires within the next
                                // window skip, so one pause starts one search.
                                mLastPress = System.currentTimeMillis();
                                // Old results are cleared first so that pages of the new query are
                                // not appended to those of the previous one.
                                clearSearchResults();
                                // s is converted to a string when the runnable runs, not when the
                                // text changed.
                                createSearchPagination(s.toString()).begin();
                            }
                        }
                    }, mSearchDelay);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mClearSearchImageView = (ImageView) rootView.findViewById(R.id.clear_search_image_view);
        mClearSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with length 0. That stamps mLastPress but
                // schedules no search and leaves the current list showing.
                mSearchMVPDEditText.setText("");
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");

        super.onPause();

        // While loading is unfinished, the loaders are cancelled so the next onResume restarts
        // them through loadData. Once loaded, the adapter items are copied so a rebuilt view can
        // replay them.
        if(!isFragmentDataLoaded()){
            cancelLoad();
        } else {
            if (mAffiliateBySearchAdapter != null) {
                mAffiliatesBySearch = mAffiliateBySearchAdapter.getItems();
            }
            if (mAffiliateByNameAdapter != null) {
                mAffiliatesByName = mAffiliateByNameAdapter.getItems();
            }
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");

        super.onResume();

        // Sends the login screen-view event on every resume, whether or not data is loaded.
        MediaAnalytics.sendShowViewEvent(getActivity(),
                getString(R.string.analytics_t_login),
                getString(R.string.analytics_screentype_login),
                null);

        // A screen that is already loaded keeps its lists and does not refetch.
        if(!isFragmentDataLoaded()){
            loadData();
        }
    }

    @Override
    public final void onAffiliateSelected(Affiliate affiliate) {
        // Pushes a provider-selection data-layer event with the UTC offset, provider name,
        // authenticated visit type and user id, then hands the affiliate to the host. The method
        // is final, so subclasses cannot skip the event.
        CrashlyticsLogger.logDebug2("onAffiliateClicked(" + affiliate.getId() + ", " + affiliate.getName() + ")");

        HashMap<String, Object> dataLayerValues = new HashMap<>();
        dataLayerValues.put(getString(R.string.analytics_dlv_utc_time_offset), DateTimeUtils.getTimeZoneOffsetHours());
        dataLayerValues.put(getString(R.string.analytics_dlv_mso_name), affiliate.getName());
        dataLayerValues.put(getString(R.string.analytics_dlv_visit_type), getString(R.string.analytics_t_authenticated));
        dataLayerValues.put(getString(R.string.analytics_dlv_user_id), MediaAnalytics.getUserId(getActivity()));
        MediaAnalytics.pushDataLayerEvent(getActivity(), getActivity().getString(R.string.analytics_t_mso_provider_selection), dataLayerValues);

        mSignInActivityListener.onAffiliateSelected(affiliate);
    }

    /**
     * This cancels the search, by-name and preferred loaders. Nulling them makes the getters build
     * fresh ones on the next load.
     */
    public void cancelLoad(){
        CrashlyticsLogger.logError("doCancelLoad");

        if (mAffiliatesPreferredPagination != null) {
            mAffiliatesPreferredPagination.cancel();
            mAffiliatesPreferredPagination = null;
        }

        if (mAffiliatesBySearchPagination != null) {
            mAffiliatesBySearchPagination.cancel();
            mAffiliatesBySearchPagination = null;
        }

        if (mAffiliatesByNamePagination != null) {
            mAffiliatesByNamePagination.cancel();
            mAffiliatesByNamePagination = null;
        }
    }

    @Override
    public final void loadData(){
        CrashlyticsLogger.logDebug2("doLoadData");

        // Old loaders are cancelled and the flag is cleared before the new loaders start. The
        // preferred callback only stores its result while the flag is false.
        cancelLoad();
        showLoaderView();
        setIsFragmentDataLoaded(false);

        // Empties any previous search so the search list starts blank after a reload.
        clearSearchResults();

        // Both loaders start together and write to the same by-name adapter: preferred through
        // showAffiliates, by-name by appending. Only the preferred result decides between content
        // and error.
        getAffiliatesPreferredPagination().begin();
        getAffiliatesByNamePagination().begin();
    }

    private void clearSearchResults() {
        // Reuses the existing list when there is one, and also empties the adapter so the
        // RecyclerView redraws blank.
        if (mAffiliatesBySearch == null) {
            mAffiliatesBySearch = new ArrayList<Affiliate>();
        } else {
            mAffiliatesBySearch.clear();
        }

        if (mAffiliateBySearchAdapter != null) {
            mAffiliateBySearchAdapter.clearItems();
            mAffiliateBySearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentDataLoaded(){
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");

        // With no preferred providers, the sign-in error is shown and the loaded flag stays false,
        // so the next onResume tries again.
        if(mAffiliatesPreferred == null || mAffiliatesPreferred.size() == 0) {
            showAndTrackErrorView(ErrorCode.SIGN_IN_ERROR, "Affiliates Preferred is null or empty");
        } else {
            // On success the view returns to the by-name list, shows the content and marks data as
            // loaded.
            mIsSearchVisible = false;
            setSearchVisible(mIsSearchVisible);
            showContentView();
            setIsFragmentDataLoaded(true);
        }
    }

    /**
     * Same three-character minimum as the text watcher: "ab" gives false and "abc" gives true.
     */
    public static boolean isQueryLongEnough(String query) {
        return (query.length() >= 3);
    }

    private PaginatedLoader createSearchPagination(final String query) {
        // Builds a new loader when none exists or when the query has at least three characters.
        // With an existing loader and a shorter query, the existing one is returned unchanged.
        if (mAffiliatesBySearchPagination == null || isQueryLongEnough(query)) {
            // The previous search loader is cancelled and its scroll listener detached, so pages
            // of the old query stop feeding the list.
            if (mAffiliatesBySearchPagination != null) {
                mAffiliatesBySearchPagination.cancel();
            }
            if (mSearchScrollListener != null && mAffiliatesBySearchRecyclerView != null) {
                mAffiliatesBySearchRecyclerView.removeOnScrollListener(mSearchScrollListener);
            }
            mSearchScrollListener = null;
            String encodedQuery;
            try {
                // Encodes the query for use as a URL parameter, for example "fox news" becomes
                // "fox+news". Every Java platform supports UTF-8, so the raw-query fallback is not
                // expected to run.
                encodedQuery = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException exception) {
                encodedQuery = query;
            }
            // The name parameter is joined with "&", so the by-name href is expected to already
            // contain a query part.
            mAffiliatesBySearchPagination = new AffiliatesPaginator(FrontDoorFetcher.getRequests().getLinkHref(RelEnum.AFFILIATES_BY_NAME) + "&name=" + encodedQuery, new BaseCallback<Affiliate>() {
                @Override
                public void onSuccessList(List<Affiliate> items) {
                    super.onSuccessList(items);

                    updateAffiliatesBySearch(items);

                    // The listener from the previous page is removed before deciding whether this
                    // page needs a new one.
                    if (mSearchScrollListener != null) {
                        mAffiliatesBySearchRecyclerView.removeOnScrollListener(mSearchScrollListener);
                        mSearchScrollListener = null;
                    }
                    // A full page of 50 or more items may have more after it, so the paginator's
                    // scroll listener is attached. A page of 12, for example, is treated as the
                    // last one: the loader is hidden and the footer shown.
                    if (items.size() >= mAffiliateDisplayThreshold) {
                        mSearchScrollListener = mAffiliatesBySearchPagination.scrollListener(mAffiliatesBySearchRecyclerView.getLayoutManager());
                        mAffiliatesBySearchRecyclerView.addOnScrollListener(mSearchScrollListener);
                    } else {
                        mAffiliateBySearchAdapter.hideLoader();
                        mAffiliateBySearchAdapter.setFooterVisible(true);
                    }

                    mAffiliatesBySearch = items;

                    // Shows the content only when the query has at least three characters.
                    if (isQueryLongEnough(query)) {
                        showContentView();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);

                    // A failure shows the error view only before the first load completes. After
                    // that, a failed search leaves the screen as it is.
                    if (!isFragmentDataLoaded()) {
                        showAndTrackErrorView(ErrorCode.SIGN_IN_ERROR, e.getMessage());
                    }
                }

                @Override
                public void onNoNextUrl() {
                    super.onNoNextUrl();

                    // No further page exists, so the loading row is replaced by the footer. The
                    // adapter is null-checked in case the view is gone.
                    if (mAffiliateBySearchAdapter != null) {
                        mAffiliateBySearchAdapter.hideLoader();
                        mAffiliateBySearchAdapter.setFooterVisible(true);
                    }
                }

                @Override
                public Context getContext() {
                    // Returns null once the activity is destroyed, and otherwise the current
                    // activity.
                    return (isActivityDestroyed()) ? null : getActivity();
                }
            });
        }

        return mAffiliatesBySearchPagination;
    }

    private PaginatedLoader getAffiliatesByNamePagination() {
        if (mAffiliatesByNamePagination == null) {
            // Built lazily from the by-name href with no name filter. Its pages are appended to
            // the by-name adapter.
            mAffiliatesByNamePagination = new AffiliatesPaginator(FrontDoorFetcher.getRequests().getLinkHref(RelEnum.AFFILIATES_BY_NAME), new BaseCallback<Affiliate>() {
                @Override
                public void onSuccessList(List<Affiliate> items) {
                    super.onSuccessList(items);

                    updateAffiliatesByName(items);

                    // Follows the same 50-item rule as the search loader for attaching paging or
                    // showing the footer.
                    if (items.size() >= mAffiliateDisplayThreshold) {
                        RecyclerView.OnScrollListener byNameScrollListener = mAffiliatesByNamePagination.scrollListener(mAffiliatesByNameRecyclerView.getLayoutManager());
                        mAffiliatesByNameRecyclerView.removeOnScrollListener(byNameScrollListener);
                        mAffiliatesByNameRecyclerView.addOnScrollListener(byNameScrollListener);
                    } else {
                        mAffiliateByNameAdapter.hideLoader();
                        mAffiliateByNameAdapter.setFooterVisible(true);
                    }

                    mAffiliatesByName = items;

                    // Shows the content on every by-name page, even if the preferred result has
                    // not arrived yet.
                    showContentView();
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);

                    if(!isFragmentDataLoaded()){
                        showAndTrackErrorView(ErrorCode.SIGN_IN_ERROR, e.getMessage());
                    }
                }

                @Override
                public void onNoNextUrl() {
                    super.onNoNextUrl();

                    if (mAffiliateByNameAdapter != null) {
                        mAffiliateByNameAdapter.hideLoader();
                        mAffiliateByNameAdapter.setFooterVisible(true);
                    }
                }

                @Override
                public Context getContext() {
                    return (isActivityDestroyed()) ? null : getActivity();
                }
            });
        }

        return mAffiliatesByNamePagination;
    }

    private PaginatedLoader getAffiliatesPreferredPagination(){
        if(mAffiliatesPreferredPagination == null) {

            // Built lazily from the affiliates href. Its first result is what marks the screen as
            // loaded.
            mAffiliatesPreferredPagination = new AffiliatesPaginator(FrontDoorFetcher.getRequests().getLinkHref(RelEnum.AFFILIATES), new BaseCallback<Affiliate>() {
                @Override
                public void onSuccessList(List<Affiliate> items) {
                    super.onSuccessList(items);

                    // Results are taken only while data is not loaded. They are stored, shown in
                    // the by-name adapter, and then passed to onFragmentDataLoaded to decide
                    // between content and error.
                    if(!isFragmentDataLoaded()) {
                        mAffiliatesPreferred = items;
                        mAffiliateByNameAdapter.showAffiliates(mAffiliatesPreferred);
                        onFragmentDataLoaded();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);

                    if(!isFragmentDataLoaded()){
                        showAndTrackErrorView(ErrorCode.SIGN_IN_ERROR, e.getMessage());
                    }
                }

                @Override
                public Context getContext() {
                    return (isActivityDestroyed()) ? null : getActivity();
                }
            });
        }

        return mAffiliatesPreferredPagination;
    }

    private void setSearchVisible(boolean visible) {
        // Exactly one of the two lists is visible at a time. Cancel appears only with the search
        // list, and the "don't see your provider" container only with the by-name list. That
        // container is null-checked.
        if (visible) {
            mAffiliatesBySearchRecyclerView.setVisibility(View.VISIBLE);
            mAffiliatesByNameRecyclerView.setVisibility(View.GONE);

            if (mDontSeeYourProviderContainer != null) {
                mDontSeeYourProviderContainer.setVisibility(View.GONE);
            }

            mCancelTextView.setVisibility(View.VISIBLE);
        } else {
            mAffiliatesBySearchRecyclerView.setVisibility(View.GONE);
            mAffiliatesByNameRecyclerView.setVisibility(View.VISIBLE);

            mCancelTextView.setVisibility(View.GONE);

            if (mDontSeeYourProviderContainer != null) {
                mDontSeeYourProviderContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    protected final void updateAffiliatesByName(List<Affiliate> items) {
        // Appends to the adapter and redraws it. Nothing happens for a null or empty list or a
        // missing adapter, which is why callers can pass a snapshot that was never filled.
        if (mAffiliateByNameAdapter != null && items != null && items.size() > 0) {
            mAffiliateByNameAdapter.addItems(items);
            mAffiliateByNameAdapter.notifyDataSetChanged();
        }
    }

    private void updateAffiliatesBySearch(List<Affiliate> items) {
        // Same append rule as updateAffiliatesByName, applied to the search adapter.
        if (mAffiliateBySearchAdapter != null && items != null && items.size() > 0) {
            mAffiliateBySearchAdapter.addItems(items);
            mAffiliateBySearchAdapter.notifyDataSetChanged();
        }
    }
}
