/*
 * Runs the show-search screen: a SearchView in the action bar feeds typed text through a
 * 1.5-second debounce (or a submitted ACTION_SEARCH intent through handleIntent) into
 * performSearch. performSearch creates the inner SearchResultsController on first use and hands it
 * the query. The controller URL-encodes the query, starts a SearchResultsLoader that fills and
 * pages a RecyclerView, and switches between the prompt, no-results and result-count views.
 * Tapping a result loads the full Show with a ShowLoader and opens its page. mIsDestroyed and
 * onDestroy cut the controller's view references so that late loader callbacks do nothing once the
 * activity is gone.
 */
package com.veltavo.discoverygo.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.SearchResultsAdapter;
import com.veltavo.discoverygo.controls.decorations.BottomGapDecoration;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.controls.loaders.SearchResultsLoader;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.ShowLoader;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.listeners.content.SearchResultListener;
import com.veltavo.discoverygo.models.api.SearchResult;
import com.veltavo.discoverygo.models.api.SearchResults;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.providers.search.DiscoveryRecentSearchProvider;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchActivity extends BaseActivity implements SearchResultListener {

    private final String TAG = CrashlyticsLogger.truncateTag(this.getClass().getSimpleName());
    /**
     * Id given to the inflated tablet toolbar so the search view's RelativeLayout rule LEFT_OF can
     * refer to it; a view needs an id for a relative rule to point at it.
     */
    private final int TOOLBAR_VIEW_ID = 999;

    /**
     * Set only in onDestroy; checked by onSearchResultsUpdated and by the loader callback's
     * getContext so work that arrives late is dropped.
     */
    boolean mIsDestroyed;

    /**
     * Debounce delay in milliseconds. Typing "s", "h", "a" less than 1.5 s apart reschedules the
     * same runnable each time, so one search for "sha" runs 1.5 s after the last key.
     */
    private static int TIME_TO_WAIT_TO_SEARCH = 1500;

    private SearchView mSearchView;
    /**
     * True while a submitted search is in progress, set in handleIntent. While it is true,
     * onQueryTextChange does not schedule debounced searches; onSearchResultsUpdated clears it.
     */
    private boolean mClickedEnterFromKeyboard;
    /**
     * Latest typed text; the debounced runnable reads it when it fires rather than capturing it,
     * so it always searches the newest text.
     */
    private String mSearchText;
    private boolean mSearchResultsLoaded;

    private ShowLoader mSearchShowTask;
    private SearchResultsController mSearchController;
    /**
     * Created on the main thread as a field, so both the debounce posts and their removal in
     * onDestroy use the UI looper.
     */
    private final Handler mSearchHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // validateBundles here always returns true, so the setup below always runs.
        if (!validateBundles()) {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }

        MediaAnalytics.sendShowViewEvent(this, getString(R.string.analytics_pageview_search), getString(R.string.analytics_screentype_search), null);

        // Setup base toolbar
        setSupportActionBar(getToolbar());
        if (getSupportActionBar() == null) {
            throw new NullPointerException("Toolbar is missing");
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Guards against building a second SearchView and listener if onPostCreate runs again
        // while the view is still held.
        if (mSearchView == null) {
            mSearchView = new SearchView(getSupportActionBar().getThemedContext());

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Linking the searchable info makes a submit from the SearchView send an ACTION_SEARCH
            // intent, which handleIntent receives.
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            mSearchView.setIconifiedByDefault(false);

            // Bound to the looper of the thread that created the activity, so the delayed search
            // runs on the UI thread.
            final Handler handler = mSearchHandler;
            final Runnable searchRunnable = new Runnable() {
                @Override
                public void run() {
                    performSearch(mSearchText);
                }
            };

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Any edit makes the shown results stale until onSearchResultsUpdated sets the flag
                    // again.
                    mSearchResultsLoaded = false; // Nullify current result flag
                    if (!mClickedEnterFromKeyboard) {
                        mSearchText = newText;
                        // We only want to make one request when every letter is typed so we set a
                        // timer to wait in between
                        handler.removeCallbacks(searchRunnable);
                        handler.postDelayed(searchRunnable, TIME_TO_WAIT_TO_SEARCH);
                    }
                    // Returning false leaves the SearchView's default handling of text changes in
                    // place.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false lets the SearchView do its default submit, which dispatches
                    // the ACTION_SEARCH intent instead of searching here directly.
                    return false;
                }
            });
        }

        RelativeLayout layout = new RelativeLayout(this);
        ActionBar.LayoutParams mainParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        mSignedInAffiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(this);
        // Any form other than a phone gets the inflated toolbar with the cast button and the
        // affiliate branding. Phones show the affiliate through the options menu instead.
        if (getDeviceForm() != DeviceForm.Phone) {
            View customToolbar = LayoutInflater.from(SearchActivity.this).inflate(R.layout.toolbar_search, null, false);
            TextView txtSeparator = customToolbar.findViewById(R.id.txt_separator);
            TextView txtAffiliate = customToolbar.findViewById(R.id.txt_affiliate);
            customToolbar.setId(TOOLBAR_VIEW_ID);

            MediaRouteButton mediaRouterButton = (MediaRouteButton) customToolbar.findViewById(R.id.btn_media_router);
            addMediaRouterButton(mediaRouterButton);

            if (mSignedInAffiliate != null) {
                mAffiliateImageUrl = mSignedInAffiliate.getLogoWhiteUrl();
            }

            // With an affiliate, the branding block is pinned right and the search view is laid
            // out to its left. Without one, the inflated toolbar is not added and the search view
            // fills the bar alone.
            if (mSignedInAffiliate != null) {
                txtSeparator.setVisibility(View.VISIBLE);
                ImageView imgAffiliate = customToolbar.findViewById(R.id.img_affiliate);

                // The affiliate's white logo is shown and made clickable when its URL is
                // non-empty; otherwise the affiliate name is shown as text and the image is
                // hidden.
                if (!TextUtils.isEmpty(mAffiliateImageUrl)) {
                    ImageLoader.loadIntoView(SearchActivity.this, mAffiliateImageUrl, imgAffiliate);
                    imageAffiliateClickHandler(imgAffiliate);
                } else {
                    txtAffiliate.setVisibility(View.VISIBLE);
                    imgAffiliate.setVisibility(View.GONE);
                    txtAffiliate.setText(mSignedInAffiliate.getName());
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                customToolbar.setLayoutParams(params);
                layout.addView(customToolbar, params);

                innerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                innerParams.addRule(RelativeLayout.CENTER_VERTICAL);
                innerParams.addRule(RelativeLayout.LEFT_OF, customToolbar.getId());

                mSearchView.setLayoutParams(innerParams);
            }
        }

        layout.addView(mSearchView, innerParams);
        // handleIntent always ends in performSearch, which creates the controller, so the
        // controller exists after this point; onOptionsItemSelected and onPause call into it
        // without a null check.
        handleIntent(getIntent());

        getSupportActionBar().setCustomView(layout, mainParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every form except a tablet builds the affiliate menu, and the divider is shown only when
        // an affiliate is signed in.
        if (getDeviceForm() != DeviceForm.Tablet) {
            createMenuForAffiliate(menu, false);
            mDividerCharacter.setVisibility(mSignedInAffiliate == null ? View.GONE : View.VISIBLE);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (getDeviceForm() != DeviceForm.Tablet) {
            prepareMenuWithAffiliate();
        }
        // Returning true keeps the menu displayed after it is prepared.
        return true;
    }

    /**
     * Cuts the controller's view references and cancels paging and show loading. mIsDestroyed is
     * what onSearchResultsUpdated and the loader's getContext check, so callbacks arriving late touch
     * nothing.
     */
    @Override
    public void onDestroy() {
        CrashlyticsLogger.logError("onDestroy");
        mIsDestroyed = true;
        // Dropping pending posts stops a debounced performSearch from running on a destroyed
        // activity.
        mSearchHandler.removeCallbacksAndMessages(null);
        mSearchView = null;
        if (mSearchController != null) {
            mSearchController.mSearchResultsTextLayout = null;
            mSearchController.mSearchPromptTextView = null;
            mSearchController.mSearchResultsCountTextView = null;
            mSearchController.mSearchNoResultsTextView = null;
            mSearchController.mSearchResultsRecyclerView = null;
            mSearchController.mSearchAdapter = null;
            mSearchController.mSearchContainer = null;
            mSearchController.mSearchResults = null;
            mSearchController.mSearchQuery = null;
            // Cancelling the loader after the fields are cleared stops further pages. Any callback
            // still queued sees mIsDestroyed through getContext.
            mSearchController.cancelPagination();
            mSearchController = null;
        }
        mSearchText = null;
        if (mSearchShowTask != null) {
            mSearchShowTask.cancelRequests();
            mSearchShowTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the soft keyboard before finishing so it does not stay open over the
                // previous screen.
                mSearchController.hideKeyboard();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Marks the search as submitted unless a controller already holds exactly this query.
            // The flag then stops the text change caused by setQuery from scheduling a second,
            // debounced search.
            mClickedEnterFromKeyboard = !(mSearchController != null && mSearchController.mSearchQuery.equals(query));
            performSearch(query);
        } else {
            // Any other intent, including the launching one, calls performSearch(null). That
            // creates the controller, whose construction shows the empty prompt.
            performSearch((String) null);
        }
    }

    private void performSearch(String searchQuery) {
        // A new search starts only when no controller exists yet or the controller's stored query
        // differs from the one given. A repeat of the same stored query does nothing.
        if ((mSearchController == null) || (!mSearchController.mSearchQuery.equals(searchQuery))) {
            // This does not trigger a new search prompt
            if (mSearchView != null) {
                // Passing false for submit updates the text box without sending another
                // ACTION_SEARCH intent.
                mSearchView.setQuery(searchQuery, false);
            }
            if (mSearchController == null) {
                mSearchController = new SearchResultsController();
            }
            mSearchController.search(searchQuery);
        }
    }

    @Override
    public final void onSearchResultClicked(SearchResult searchResult) {
        // One ShowLoader is created on first click and reused. onDestroy cancels its requests.
        if (mSearchShowTask == null) {
            mSearchShowTask = new ShowLoader();
        }

        // The loader view covers the screen until the show arrives. On success, showContentView
        // restores the content before gotoShowPage navigates.
        showLoaderView();
        mSearchShowTask.loadSingleShow(this, searchResult.getSelfHref(), new TaskCallback<Show>() {
            @Override
            public void onSuccess(Show value) {
                showContentView();
                gotoShowPage(value);
            }

            @Override
            public void onError(Exception e) {
                CrashlyticsLogger.recordException(e);
                if (e instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                } else {
                    // Any failure other than an invalidated session is shown as an error view
                    // tagged SEARCH_ERROR with the exception's message.
                    showAndTrackErrorView(ErrorCode.SEARCH_ERROR, e.getMessage());
                }
            }

            @Override
            public void onCancelled() {
                CrashlyticsLogger.logError("onCancelled");
            }
        });
    }

    @Override
    public final void onSearchResultsUpdated() {
        // Check if destroyed before we did anything
        if (isFinishing() || mIsDestroyed) {
            return;
        }
        // Marks the displayed results as current. The next onQueryTextChange sets it back to
        // false.
        mSearchResultsLoaded = true;
        // After a typed search, toggleSoftInput with SHOW_FORCED flips the keyboard's current
        // state; after a submitted search, the keyboard is hidden.
        if (!mClickedEnterFromKeyboard) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); // Toggle keyboard
        } else {
            // Clicked the enter button
            mSearchController.hideKeyboard();
        }
        // Resetting here re-enables debounced searching for the next edits.
        mClickedEnterFromKeyboard = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mSearchController.hideKeyboard();
    }

    @Override
    protected boolean validateBundles() {
        return true;
    }

    /**
     * Holds the result list, the status views and the current loader for one activity. Its field
     * initializers call findViewById before the constructor body runs, so it must be created after
     * setContentView.
     */
    final class SearchResultsController {
        LinearLayout mSearchResultsTextLayout = findViewById(R.id.search_results_text_layout);
        TextView mSearchPromptTextView = findViewById(R.id.search_prompt_textview);
        TextView mSearchResultsCountTextView = findViewById(R.id.search_results_count_textview);
        TextView mSearchNoResultsTextView = findViewById(R.id.search_noresults_textview);

        RelativeLayout mSearchContainer = findViewById(R.id.search_container);
        RecyclerView mSearchResultsRecyclerView;
        SearchResultsAdapter mSearchAdapter;

        /**
         * Null means no first page has arrived for the current query. onSuccess2 uses that to tell
         * the first page from later pages.
         */
        SearchResults mSearchResults;
        /**
         * Stores the trimmed, URL-encoded query, or "" for a null query. performSearch compares
         * new queries against this stored value.
         */
        String mSearchQuery;

        private PaginatedLoader mSearchPagination;

        public SearchResultsController() {
            int spaceSize = getResources().getDimensionPixelSize(R.dimen.search_results_divider_space);

            LinearLayoutManager layoutManager = new LinearLayoutManager(SearchActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            mSearchResultsRecyclerView = findViewById(R.id.search_results_rv);
            RecyclerView.ItemAnimator animator = mSearchResultsRecyclerView.getItemAnimator();
            // Turning off change animations avoids a cross-fade when a bound item changes. The
            // check is needed because the animator may be another type.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            mSearchResultsRecyclerView.setHasFixedSize(true);
            mSearchResultsRecyclerView.setLayoutManager(layoutManager);
            mSearchResultsRecyclerView.addItemDecoration(new BottomGapDecoration(spaceSize));
            mSearchAdapter = new SearchResultsAdapter(getDeviceForm(), SearchActivity.this);
            mSearchResultsRecyclerView.setAdapter(mSearchAdapter);

            mSearchContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });

            // Runs with mSearchQuery still null, so the screen starts on the search prompt.
            refreshResults();
        }

        public final void search(String searchQuery) {
            try {
                // URLEncoder form-encodes, so "  shark week " becomes "shark+week"; a null query
                // becomes "".
                mSearchQuery = (searchQuery == null) ? "" : URLEncoder.encode(searchQuery.trim(), "UTF-8");

                // For an empty query, only mSearchQuery changes to ""; the shown results and any
                // running loader are left as they were.
                if (!mSearchQuery.isEmpty()) {
                    // Clearing mSearchResults before starting makes the new loader's first page
                    // replace the list rather than be appended to the old one.
                    mSearchResults = null; // wipe the dataset
                    DiscoveryRecentSearchProvider.clearSearchHistory(SearchActivity.this);
                    showLoaderView();

                    if (mSearchPagination != null) {
                        mSearchPagination.cancelScrollListener();
                    }

                    // Stops the previous query's loader so its pages cannot land in the new list.
                    cancelPagination();

                    // The search link from the front door holds a "{term}" placeholder, which is
                    // replaced with the encoded query.
                    String url = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.SEARCH).replace("{term}", mSearchQuery);
                    mSearchPagination = new SearchResultsLoader(url, new BaseCallback<SearchResults>() {
                        @Override
                        public void onSuccess2(SearchResults searchResults) {
                            // The first page is stored and redrawn through refreshResults. Later
                            // non-null pages are appended to the adapter. A null later page is
                            // only logged. The loader view is cleared in every case.
                            if (mSearchResults == null) {
                                mSearchResults = searchResults;
                                refreshResults();
                            } else if (searchResults != null) {
                                mSearchAdapter.addItems(searchResults.getSearchResults());
                            } else {
                                CrashlyticsLogger.logWarning("Failed to get extra search results page");
                            }
                            showContentView();
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            CrashlyticsLogger.recordException(exception);
                            if (exception instanceof SessionInvalidatedException) {
                                onSessionInvalidated();
                            } else if (mSearchResults == null) {
                                refreshResults();
                            }
                        }

                        @Override
                        public void onNoNextUrl() {
                            super.onNoNextUrl();
                            // The adapter may have been nulled by onDestroy, hence the check
                            // before hiding its trailing loading row.
                            if (mSearchAdapter != null) {
                                mSearchAdapter.setLoaderVisible(false);
                            }
                        }

                        @Override
                        public Context getContext() {
                            if (isFinishing() || mIsDestroyed) {
                                return null;
                            } else {
                                return SearchActivity.this;
                            }
                        }

                    });

                    // Clearing first leaves the new loader's listener as the only one driving
                    // paging. Otherwise an old listener could still request pages for a previous
                    // query.
                    mSearchResultsRecyclerView.clearOnScrollListeners();
                    mSearchResultsRecyclerView.addOnScrollListener(mSearchPagination.scrollListener(mSearchResultsRecyclerView.getLayoutManager()));
                    mSearchPagination.begin();
                }
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(SearchActivity.this, "Search query malformed", Toast.LENGTH_SHORT).show();
            }
        }

        final void refreshResults() {
            showContentView();

            // Chooses one of three states: no query shows the prompt and drops any data; a query
            // with a null or empty list shows the no-results text; otherwise the result count is
            // shown, for example 42 total hits gives "(42)".
            if (mSearchQuery == null || TextUtils.getTrimmedLength(mSearchQuery) == 0) {
                mSearchPromptTextView.setVisibility(View.VISIBLE);
                mSearchNoResultsTextView.setVisibility(View.GONE);
                mSearchResultsTextLayout.setVisibility(View.GONE);
                mSearchResults = null; // Wipe the dataset
            } else if (mSearchResults == null || mSearchResults.getSearchResults() == null ||
                    mSearchResults.getSearchResults().size() == 0) {
                mSearchPromptTextView.setVisibility(View.GONE);
                mSearchNoResultsTextView.setVisibility(View.VISIBLE);
                mSearchResultsTextLayout.setVisibility(View.GONE);
            } else {
                mSearchPromptTextView.setVisibility(View.GONE);
                mSearchNoResultsTextView.setVisibility(View.GONE);
                mSearchResultsTextLayout.setVisibility(View.VISIBLE);
                mSearchResultsCountTextView.setText(String.format("(%d)", mSearchResults.getTotalHits()));
            }

            // A null list is passed when there is no data, so the adapter also empties in the
            // prompt and no-results states.
            mSearchAdapter.replaceResults(mSearchResults != null ? mSearchResults.getSearchResults() : null);
        }

        final void hideKeyboard() {
            // Uses whichever view currently has focus to get the window token; with no focused
            // view, nothing is hidden.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        final void cancelPagination() {
            // Cancels the loader and drops it, so a second call, or a call before any search, does
            // nothing.
            if (mSearchPagination != null) {
                mSearchPagination.cancel();
                mSearchPagination = null;
            }
        }
    }
}
