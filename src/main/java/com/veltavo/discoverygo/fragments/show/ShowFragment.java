/*
 * Shows one TV show's page. The show is found from a page href, or from an id that is first
 * resolved into that href, and then the show, its seasons, latest episodes and clip categories are
 * loaded. The page is filled in only after the categories arrive. An episodes list and a clips
 * list sit inside a sliding panel, and a two-way switch decides which one is visible. Season and
 * category spinners choose what each list loads, and endless scroll listeners pull further pages
 * through PaginatedLoader instances. The loader callbacks write mShow, mSeasons, mCurrentSeason,
 * mLatestEpisodes, mEpisodes and mExtras, and the view methods read them. User actions go to the
 * host activity through ShowCallbacks, with analytics recorded alongside.
 */
package com.veltavo.discoverygo.fragments.show;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.analytics.EventManager;
import com.veltavo.events.model.ShowEvent;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.adapters.SeasonDropdownAdapter;
import com.veltavo.discoverygo.adapters.ShowCategoryDropdownAdapter;
import com.veltavo.discoverygo.adapters.ShowEpisodesAdapter;
import com.veltavo.discoverygo.adapters.ShowVideoAdapter;
import com.veltavo.discoverygo.controls.decorations.BottomMarginDecoration;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.controls.loaders.VideosLoader;
import com.veltavo.discoverygo.controls.endless.EndlessScrollListener;
import com.veltavo.discoverygo.controls.slidingpanel.SlidingUpPanelLayout;
import com.veltavo.discoverygo.controls.views.CustomImageView;
import com.veltavo.discoverygo.controls.views.CustomSwitchView;
import com.veltavo.discoverygo.controls.views.ShowActionButtonsView;
import com.veltavo.discoverygo.controls.views.ShowInfoLozengesView;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.CategoryTask;
import com.veltavo.discoverygo.api.ShowLoader;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.ShowCallbacks;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.CustomSwitchListener;
import com.veltavo.discoverygo.listeners.content.ShowDetailsListener;
import com.veltavo.discoverygo.listeners.content.ShowInfoButtonsClickListener;
import com.veltavo.discoverygo.listeners.content.ShowVideoAdapterListener;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.models.api.Category;
import com.veltavo.discoverygo.models.api.Moreshows;
import com.veltavo.discoverygo.models.api.Season;
import com.veltavo.discoverygo.models.api.SeasonEpisode;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.parsers.pages.ShowPageParser;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.discoverygo.util.DeviceUtils;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment passes itself as the listener to the info lozenges, the episodes/extras switch,
 * both list adapters and the share dialog's buttons, so their clicks come back to the methods
 * below.
 */
public class ShowFragment extends BaseContentFragment implements DataLoadable, ShowInfoButtonsClickListener, CustomSwitchListener, ShowDetailsListener, ShowVideoAdapterListener {

    /**
     * Used in the error text when the fragment is created without an arguments bundle.
     */
    String TAG = CrashlyticsLogger.getTag(this.getClass());

    /**
     * Pixel size of the row divider dimension, applied as the bottom margin of every row in both
     * lists.
     */
    protected int               mDividerSpace;
    protected RelativeLayout    mEpisodesContainer;
    protected RelativeLayout    mExtrasContainer;
    protected RelativeLayout    mShowCategoriesHeader;
    protected CustomImageView   mShowBackground;
    protected View              mShowBackgroundGradient;
    protected RecyclerView      mEpisodesRecyclerView;
    protected SlidingUpPanelLayout   mSlidingUpPanelLayout;
    protected TextView          mShowNameTextView;
    protected ShowInfoLozengesView mShowInfoLozenges;
    protected RelativeLayout    mShowMetadataContainer;

    /**
     * Resolves a show id into a show page href. It is created on first use, and cancelLoading
     * cancels it and clears it.
     */
    private ShowLoader mShowByIdTask;

    /**
     * Comes from the "show_href" argument, or is set by loadShowById once the id lookup succeeds.
     * From then on, loadData takes the href path.
     */
    private String              mShowHref;
    private String              mShowId;
    /**
     * Optional id of a season to preselect. loadShowPage compares it with each season's id.
     */
    String                      mSeasonId;
    private String              mShowExtrasHref;

    /**
     * Null until the show page loads. onFragmentDataLoaded shows the error view instead of the
     * page while it is null.
     */
    protected Show              mShow;
    protected Moreshows         mMoreshows;
    /**
     * May be null. onFragmentDataLoaded then hides the season spinner and falls back to the latest
     * episodes.
     */
    protected List<Season>      mSeasons;
    /**
     * Set from mSeasonId when the show page loads, or from the season spinner. Null means the
     * latest episodes are shown.
     */
    protected Season            mCurrentSeason;
    /**
     * First page of the show's latest episodes, taken from the show page. Later pages are appended
     * by mLatestEpisodesPagination.
     */
    protected SeasonEpisode     mLatestEpisodes;
    /**
     * Rows of the season on screen. loadEpisodes resets it to an empty list, and the first page
     * that arrives then replaces it. Later pages only add to the adapter. It is set to null when a
     * load fails before any row arrived.
     */
    protected List<Video>       mEpisodes;
    /**
     * Clips of the selected category, replaced whenever a category's list arrives.
     */
    protected List<Video>       mExtras;
    protected Video             mPreview;
    protected Category          mCurrentCategory;
    protected SeasonDropdownAdapter mShowSeasonAdapter;
    protected ShowCategoryDropdownAdapter mShowCategoryAdapter;
    protected Spinner           mShowSeasonSpinner;
    protected RecyclerView      mExtrasRecyclerView;
    protected Spinner           mExtrasSpinner;
    protected TextView          mSeasonNumberTextView;
    protected TextView          mCategoryTextView;
    protected RelativeLayout    mSeasonNumberTextLayout;
    protected RelativeLayout    mCategoryTextLayout;
    protected RelativeLayout    mShowSeasonHeader;
    private CustomSwitchView    mCustomSwitchView;

    protected ShowEpisodesAdapter mEpisodesAdapter;
    protected ShowVideoAdapter  mEpisodesExtrasAdapter;
    protected ShowCallbacks mShowActivityListener;
    protected LinearLayoutManager mEpisodesLayoutManager;
    protected LinearLayoutManager mExtrasLayoutManager;
    protected View              mOverlayLayout;

    /**
     * Pages through the latest episodes after the first page. It is driven only by the
     * latest-episodes scroll listener, and cancelLoading clears it.
     */
    PaginatedLoader mLatestEpisodesPagination;
    /**
     * Pages through the selected season's episodes. A new one is made for every season load.
     */
    private PaginatedLoader mEpisodesPagination;
    /**
     * Reused for the show page request. Its mAsyncWorker also runs the category request.
     */
    ShowLoader                 mShowPageTask;

    /**
     * Both scroll listeners are created once and reused. resetState is called before each reuse so
     * that their paging counters start over.
     */
    private EndlessScrollListener mEpisodesEndlessOnScrollListener;
    private EndlessScrollListener mLatestEpisodesEndlessOnScrollListener;

    /**
     * All four values may be null, but onCreate and loadData need a non-blank href or id. When
     * both are present, the href wins. The bundle keys must match the ones read in onCreate.
     */
    public static ShowFragment newInstance(@Nullable String showHref, @Nullable String showId, @Nullable String seasonId, @Nullable String showExtrasHref) {
        ShowFragment fragment = new ShowFragment();
        Bundle args = new Bundle();
        args.putString("show_href", showHref);
        args.putString("show_id", showId);
        args.putString("season_id", seasonId);
        args.putString("clips", showExtrasHref);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The host activity must implement ShowCallbacks, because every forwarded click goes through
     * mShowActivityListener. Otherwise attaching fails with a ClassCastException that carries a
     * clearer message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.mShowActivityListener = (ShowCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IShowActivityListener");
        }

    }

    /**
     * Binds the views and wires adapters, the sliding panel and both spinners. Nothing is loaded
     * here; onResume starts loading through loadData.
     */
    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logDebug2("onCreateDelegateView");
        final View view = inflater.inflate(R.layout.fragment_show, container, false);
        this.mShowBackgroundGradient = view.findViewById(R.id.background_gradient);
        this.mShowBackground = ((CustomImageView) view.findViewById(R.id.img_show_bg));
        this.mShowMetadataContainer = ((RelativeLayout) view.findViewById(R.id.container_show_metadata));
        this.mShowNameTextView = ((TextView) view.findViewById(R.id.txt_show_name));
        this.mShowInfoLozenges = (ShowInfoLozengesView) view.findViewById(R.id.action_lozenge_show);
        this.mOverlayLayout = view.findViewById(R.id.layout_watchlist_overlay);
        this.mShowSeasonHeader = (RelativeLayout) view.findViewById(R.id.header_sticky);
        this.mShowSeasonHeader.setBackgroundColor(ColorHelper.getThemeAccentColor());
        // The season header and the category header contain the same dropdown ids. Each lookup
        // therefore searches inside its own header, which yields separate label and spinner
        // instances.
        this.mSeasonNumberTextLayout = (RelativeLayout) this.mShowSeasonHeader.findViewById(R.id.layout_show_dropdown_text);
        this.mSeasonNumberTextView = (TextView) this.mShowSeasonHeader.findViewById(R.id.txt_dropdown_selected);
        this.mShowSeasonSpinner = (Spinner) this.mShowSeasonHeader.findViewById(R.id.show_spinner);
        this.mShowSeasonAdapter = new SeasonDropdownAdapter(getActivity());
        this.mShowSeasonSpinner.setAdapter(this.mShowSeasonAdapter);
        this.mShowCategoriesHeader = (RelativeLayout) view.findViewById(R.id.header_extras);
        this.mShowCategoriesHeader.setBackgroundColor(ColorHelper.getThemeAccentColor());
        this.mCategoryTextLayout = (RelativeLayout) this.mShowCategoriesHeader.findViewById(R.id.layout_show_dropdown_text);
        this.mCategoryTextView = (TextView) this.mShowCategoriesHeader.findViewById(R.id.txt_dropdown_selected);
        this.mExtrasSpinner = (Spinner) this.mShowCategoriesHeader.findViewById(R.id.show_spinner);
        this.mShowCategoryAdapter = new ShowCategoryDropdownAdapter(getActivity());
        this.mExtrasSpinner.setAdapter(this.mShowCategoryAdapter);
        this.mEpisodesContainer = (RelativeLayout) view.findViewById(R.id.episodes_container);
        this.mExtrasContainer = (RelativeLayout) view.findViewById(R.id.extras_container);
        // The same pixel spacing is given to both lists through BottomMarginDecoration below.
        this.mDividerSpace = getActivity().getResources().getDimensionPixelSize(R.dimen.row_show_video_divider_space);
        this.mEpisodesLayoutManager = new LinearLayoutManager(getActivity());
        this.mEpisodesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.mExtrasLayoutManager = new LinearLayoutManager(getActivity());
        this.mExtrasLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.mEpisodesRecyclerView = (RecyclerView) view.findViewById(R.id.rv_videos);
        // Turning off change animations makes a row updated in place redraw directly instead of
        // cross-fading. The extras list below does the same.
        RecyclerView.ItemAnimator itemAnimator = this.mEpisodesRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        this.mEpisodesRecyclerView.setLayoutManager(this.mEpisodesLayoutManager);
        this.mEpisodesRecyclerView.addItemDecoration(new BottomMarginDecoration(mDividerSpace));
        this.mCustomSwitchView = (CustomSwitchView) view.findViewById(R.id.custom_switchview);
        this.mCustomSwitchView.setCustomSwitchListener(this);
        this.mExtrasRecyclerView = (RecyclerView) view.findViewById(R.id.rv_extra_videos);
        RecyclerView.ItemAnimator itemExtrasAnimator = this.mExtrasRecyclerView.getItemAnimator();
        if (itemExtrasAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemExtrasAnimator;
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        this.mExtrasRecyclerView.setLayoutManager(this.mExtrasLayoutManager);
        this.mExtrasRecyclerView.addItemDecoration(new BottomMarginDecoration(mDividerSpace));
        // Both adapters receive the device form, which decides their layout, and this fragment as
        // their click listener.
        this.mEpisodesAdapter = new ShowEpisodesAdapter(inflater.getContext(), getDeviceForm(inflater.getContext()), this);
        this.mEpisodesRecyclerView.setAdapter(this.mEpisodesAdapter);
        this.mEpisodesExtrasAdapter = new ShowVideoAdapter(getDeviceForm(inflater.getContext()), this, ShowVideoAdapter.DisplayType.DISPLAY_FULL);
        this.mExtrasRecyclerView.setAdapter(this.mEpisodesExtrasAdapter);
        this.mSlidingUpPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        // The panel starts by scrolling the episodes list. onLeftSelected and onRightSelected
        // switch it to whichever list the switch shows.
        this.mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        this.mSlidingUpPanelLayout.setScrollableView(this.mEpisodesRecyclerView);
        this.mSlidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public final void onPanelSlide(float slideOffset) {
                // The alpha is the square of the offset. At 0.5 the metadata is at 0.25 alpha, and
                // at 0.8 it is at 0.64. The background alpha only changes above 0.5, so below that
                // it keeps its last value.
                mShowMetadataContainer.setAlpha(slideOffset * slideOffset);
                if (slideOffset > 0.5F) {
                    mShowBackground.setAlpha(slideOffset * slideOffset);
                }
            }

            @Override
            public final void onPanelCollapsed() {
                // setElevation exists from Lollipop on. When the panel collapses, the action bar
                // takes the default elevation and the season header goes flat. onPanelExpanded
                // swaps the two.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((BaseActivity) getActivity()).getSupportActionBar().setElevation(mDefaultElevation);
                    mShowSeasonHeader.setElevation(0.0F);
                }
            }

            @Override
            public final void onPanelExpanded() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((BaseActivity) getActivity()).getSupportActionBar().setElevation(0.0F);
                    mShowSeasonHeader.setElevation(mDefaultElevation);
                }
            }
        });
        // Reads the theme's action bar height and pads the top of the root view by it, so the
        // content starts below the bar. If the attribute is missing, the padding is 0. The
        // TypedArray has to be recycled once read.
        TypedArray a = getActivity().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) a.getDimension(0, 0);
        a.recycle();
        view.setPadding(0, actionBarHeight, 0, 0);

        // A season whose number equals the current one is ignored. Spinner also reports a
        // selection when onFragmentDataLoaded calls setSelection, so without this check the
        // episodes would load twice. If either season is null, the load still happens, and a null
        // season shows the latest episodes.
        mShowSeasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Season selectedSeason = (Season) parent.getItemAtPosition(position);

                if (!((mCurrentSeason != null) && (selectedSeason != null) && (mCurrentSeason.getNumber() == selectedSeason.getNumber()))) {
                    mCurrentSeason = selectedSeason;
                    loadEpisodes(mCurrentSeason);
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mExtrasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each new category clears the current clips and starts a fresh clips request for
                // that category.
                mCurrentCategory = (Category) parent.getItemAtPosition(position);

                // The shared episodes scroll listener is reset and made the only scroll listener
                // of the extras list.
                EndlessScrollListener endlessScrollListener = getEpisodesScrollListener();
                endlessScrollListener.resetState();
                mExtrasRecyclerView.clearOnScrollListeners();
                mExtrasRecyclerView.addOnScrollListener(endlessScrollListener);

                VideosLoader extrasLoader;
                // The old category's clips are cleared before the new load. onSuccessList replaces
                // mExtras and refills the adapter; failures are logged and empty the adapter.
                mExtras = mExtras == null ? new ArrayList<Video>() : mExtras;
                mExtras.clear();
                // Requests the clips behind the category's CLIPS_BY_CATEGORY link. onSuccess2 adds
                // items one by one, while onSuccessList replaces mExtras and refills the adapter.
                extrasLoader = new VideosLoader(mCurrentCategory.getLinksHref(RelEnum.CLIPS_BY_CATEGORY), new Callback<Video>() {
                    @Override
                    public final void onSuccess2(Video item) {
                        mExtras.add(item);
                    }

                    @Override
                    public final void onSuccessList(List<Video> items) {
                        mExtras = items;
                        mEpisodesExtrasAdapter.clearItems();
                        mEpisodesExtrasAdapter.addItems(mExtras);
                    }

                    @Override
                    public final void onNoNextUrl() {
                    }

                    @Override
                    public final void onFailure(Exception exception) {
                        CrashlyticsLogger.recordException(exception);
                        mEpisodesExtrasAdapter.clearItems();
                    }

                    @Override
                    public final void onCancelled() {

                    }

                    // The callback gets no context once the host activity is destroyed.
                    @Override
                    public final Context getContext() {
                        return isActivityDestroyed() ? null : getActivity();
                    }

                });
                // Nothing is requested until begin is called.
                extrasLoader.begin();
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {

            }
        });


        return view;
    }

    /**
     * Releases the view references when the view is torn down. cancelLoading runs before super, so
     * loaders are stopped while these fields are already cleared.
     */
    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        this.mShowBackground = null;
        this.mEpisodesAdapter = null;
        this.mEpisodesRecyclerView = null;
        this.mSlidingUpPanelLayout = null;
        this.mShowMetadataContainer = null;
        this.mShowSeasonHeader = null;
        this.mShowSeasonSpinner = null;
        this.mShowSeasonAdapter = null;
        this.mShowInfoLozenges = null;
        this.mShowNameTextView = null;
        this.mSeasonNumberTextLayout = null;
        this.mSeasonNumberTextView = null;
        this.mCategoryTextLayout = null;
        this.mCategoryTextView = null;
        this.mCustomSwitchView = null;
        cancelLoading();
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logDebug2("onCreate");
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // Without arguments there is nothing to load. The error view is shown and the fields stay
        // null.
        if (arguments == null) {
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "No arguments provided to " + TAG);
            return;
        }
        this.mShowHref = arguments.getString("show_href");
        this.mShowId = arguments.getString("show_id");
        this.mSeasonId = arguments.getString("season_id");
        this.mShowExtrasHref = arguments.getString("clips");
        // Blank is judged by trimmed length, so a value of spaces counts as empty. No return
        // follows here; loadData makes the same check again and shows the error there too.
        if ((this.mShowHref == null || TextUtils.getTrimmedLength(this.mShowHref) == 0)
                && (this.mShowId == null || TextUtils.getTrimmedLength(this.mShowId) == 0)) {
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "Show Href and Show id bundles are both null or empty");
        }
    }

    /**
     * Loaders are cancelled only while the page is still loading. Once it is loaded, they are left
     * as they are.
     */
    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        if (!isFragmentDataLoaded()) {
            cancelLoading();
        }
    }

    /**
     * The page is loaded from scratch until it has loaded once, including after a pause that
     * cancelled an unfinished load. After that, only the visible episode rows are rebound.
     */
    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        if (!isFragmentDataLoaded()) {
            loadData();
        } else if (mEpisodesAdapter != null) {
            CrashlyticsLogger.logError("updateVisibleItems");
            mEpisodesAdapter.notifyVisibleItemsChanged(mEpisodesRecyclerView);
        }
        mEpisodesAdapter.isLoaderVisible();
    }

    /**
     * Cancels and clears all four loaders. Clearing them makes loadShowPage and loadShowById
     * create fresh tasks, and it turns the scroll listeners' onLoadMore into a no-op.
     */
    private void cancelLoading() {
        CrashlyticsLogger.logError("doCancelLoad");
        if (mLatestEpisodesPagination != null) {
            mLatestEpisodesPagination.cancel();
            mLatestEpisodesPagination = null;
        }
        if (mEpisodesPagination != null) {
            mEpisodesPagination.cancel();
            mEpisodesPagination = null;
        }
        if (mShowByIdTask != null) {
            mShowByIdTask.cancelRequests();
            mShowByIdTask = null;
        }
        if (mShowPageTask != null) {
            mShowPageTask.cancelRequests();
            mShowPageTask = null;
        }
    }

    /**
     * Runs after the view exists, since it collapses the panel and scrolls the episodes list.
     * Earlier requests are cancelled first so that their callbacks cannot mix with the new load.
     * The loaded flag is cleared so that onPause and onResume treat the page as loading until
     * onFragmentDataLoaded's posted runnable sets it again.
     */
    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");
        cancelLoading();
        showLoaderView();
        setIsFragmentDataLoaded(false);
        mSlidingUpPanelLayout.collapsePanel();
        mEpisodesRecyclerView.scrollToPosition(0);
        // The href path wins. The id path costs one extra request and then continues with
        // loadShowPage.
        if (mShowHref != null && TextUtils.getTrimmedLength(mShowHref) > 0) {
            loadShowPage(); // Load Show with Href
        } else if (mShowId != null && TextUtils.getTrimmedLength(mShowId) > 0) {
            loadShowById(); // Load Show with ID
        } else {
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "Show Href and Show id bundles are both null or empty");
        }
    }

    /**
     * Fetches the show page and stores the show, related shows, seasons, preview and first page of
     * latest episodes. It prepares a pager for the remaining latest episodes and then requests the
     * clip categories. onFragmentDataLoaded runs only after the categories succeed, so a failed
     * category request shows the error view instead of the page.
     */
    private void loadShowPage() {
        if (mShowPageTask == null) {
            mShowPageTask = new ShowLoader();
        }
        mShowPageTask.loadShowPage(getActivity(), mShowHref, new TaskCallback() {
            @Override
            public void onSuccess(Object data) {
                ShowPageParser showPageParser = (ShowPageParser) data;
                CrashlyticsLogger.logDebug2("onSuccess");
                mShow = showPageParser.getShow();
                mMoreshows = showPageParser.getMoreshows();
                mSeasons = showPageParser.getAllSeasons();

                // A season is matched by id, and the first match wins. With no match,
                // mCurrentSeason keeps its previous value.
                if (mSeasonId != null && mSeasons != null) {
                    for (Season season : mSeasons) {
                        if (mSeasonId.equals(season.getId())) {
                            mCurrentSeason = season;
                            break;
                        }
                    }
                }

                mPreview = showPageParser.getPreview();
                mLatestEpisodes = showPageParser.getEpisodes();
                // Prepare paging through the remaining latest episodes
                if (mLatestEpisodes != null) {
                    // The pager starts at the next-page URL, but begin is not called here. Only
                    // the latest-episodes scroll listener fetches later pages, through
                    // loadNextUrl.
                    String nextUrl = mLatestEpisodes.getEmbedPagination().getNext();
                    VideosLoader videoLoader = new VideosLoader(nextUrl, new BaseCallback<Video>() {
                        @Override
                        public final void onSuccessList(List<Video> items) {
                            // Each later page is added both to the model and to the list on
                            // screen.
                            mLatestEpisodes.addItems(items);
                            mEpisodesAdapter.addItems(items);
                            showContentView();
                        }

                        @Override
                        public final Context getContext() {
                            return isActivityDestroyed() ? null : getActivity();
                        }

                        @Override
                        public final void onFailure(Exception exception) {
                            if (exception instanceof SessionInvalidatedException) {
                                onSessionInvalidated();
                                return;
                            }

                            // If no episode rows are held yet, mEpisodes is set to null and the
                            // list is redrawn. If rows are held, the failure is only recorded and
                            // the rows stay.
                            if (mEpisodes == null || mEpisodes.size() == 0) {
                                CrashlyticsLogger.recordException(exception);
                                mEpisodes = null;
                                updateEpisodesView();
                            } else {
                                CrashlyticsLogger.recordException(exception);
                            }
                        }

                        @Override
                        public final void onNoNextUrl() {
                            // When no next page exists, the adapter's loading row is hidden and
                            // its footer is shown.
                            super.onNoNextUrl();
                            if (mEpisodesAdapter != null) {
                                mEpisodesAdapter.hideLoader();
                                mEpisodesAdapter.setFooterVisible(true);
                            }
                        }
                    });
                    videoLoader.setNextUrl(nextUrl);
                    mLatestEpisodesPagination = videoLoader;
                }
                // Get Show Page Categories
                mShowPageTask.mAsyncWorker.startTask(new CategoryTask(mShowPageTask, mShowPageTask.mAsyncWorker, new TaskCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        @SuppressWarnings("unchecked") List<Category> categories = (List<Category>) data;
                        // Load the categories into the extras spinner
                        mShowCategoryAdapter.addAll(categories);
                        onFragmentDataLoaded();
                    }

                    @Override
                    public void onError(Exception e) {
                        CrashlyticsLogger.recordException(e);
                        if (e instanceof SessionInvalidatedException) {
                            onSessionInvalidated();
                            return;
                        }
                        // Display error message
                        showAndTrackErrorView(ErrorCode.SHOWS_ERROR, e.getMessage());
                    }

                    @Override
                    public void onCancelled() {
                        CrashlyticsLogger.logError("onCancelled");
                    }
                }, getActivity(), mShow.getLinksHref(RelEnum.CLIPS_CATEGORIES)));
            }

            @Override
            public void onError(Exception e) {
                CrashlyticsLogger.recordException(e);
                if (e instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                    return;
                }
                // Display error message
                showAndTrackErrorView(ErrorCode.SHOWS_ERROR, e.getMessage());
            }

            @Override
            public void onCancelled() {
                CrashlyticsLogger.logError("onCancelled");
            }
        });
    }

    /**
     * Fills the show id into the "{showId}" placeholder of the SHOW_WITH_ID link. For example, a
     * template ending in "{showId}" with id "42" ends in "42". When the request succeeds, the
     * show's SHOW_PAGE link is turned into mShowHref and loadShowPage continues the chain.
     */
    private void loadShowById() {
        // This only works if we have a Show ID
        String showByIdUrl = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.SHOW_WITH_ID);
        showByIdUrl = showByIdUrl.replace("{showId}", mShowId);
        if (mShowByIdTask == null) {
            mShowByIdTask = new ShowLoader();
        }
        mShowByIdTask.loadSingleShow(getActivity(), showByIdUrl, new TaskCallback() {
            @Override
            public void onSuccess(Object data) {
                Show show = (Show) data;
                String showPageUrl = show.getLinksHref(RelEnum.SHOW_PAGE);
                mShowHref = show.getShowPageHref(showPageUrl);
                loadShowPage();
            }

            @Override
            public void onError(Exception e) {
                CrashlyticsLogger.recordException(e);
                if (e instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                    return;
                }
                // Display error message
                showAndTrackErrorView(ErrorCode.SHOWS_ERROR, e.getMessage());
            }

            @Override
            public void onCancelled() {
                CrashlyticsLogger.logDebug2("loadShowPageById onCancelled");
            }
        });
    }

    /**
     * Fills in the loaded page. It needs a show and a live view, then records analytics, fills the
     * header, chooses which episodes to show, and finally sizes the sliding panel once the
     * background image view has been measured.
     */
    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");

        if (mShow == null) {
            // We must have this object in order to do anything, so show an error here.
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "Show is null");
            return;
        }

        // A load can finish after the view is gone. The error is then recorded with the show's
        // slug.
        if (getView() == null) {
            // The view may already have been destroyed by the time this is called.
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "View has been destroyed", null, mShow.getSlug());
            return;
        }

        // Without a preview, the preview label in the lozenges is hidden.
        if (mPreview == null) {
            CrashlyticsLogger.logError("Previews is null or empty");
            mShowInfoLozenges.setPreviewTextVisibility(View.GONE);
        }

        // Two analytics services get the same name, id and genre values. The type is stored under
        // a different key for the second. Genres are joined lower-case and separated by commas.
        HashMap<String, String> showProps = new HashMap<>();
        showProps.put(getString(R.string.ab_event_show_name_property), mShow.getName());
        showProps.put(getString(R.string.ab_event_show_id_property), mShow.getId());
        showProps.put(getString(R.string.ab_event_type_property), mShow.getTypeEnum().toString());
        showProps.put(getString(R.string.ab_event_genre_property), MediaAnalytics.joinLowerCaseNames(mShow.getGenres(), ","));
        MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_visited_show), showProps, getActivity());

        HashMap<String, String> kochavaProps = new HashMap<>();
        kochavaProps.put(getString(R.string.ab_event_show_name_property), mShow.getName());
        kochavaProps.put(getString(R.string.ab_event_show_id_property), mShow.getId());
        kochavaProps.put(getString(R.string.k_show_type), mShow.getTypeEnum().toString());
        kochavaProps.put(getString(R.string.ab_event_genre_property), MediaAnalytics.joinLowerCaseNames(mShow.getGenres(), ","));
        MediaAnalytics.sendKochavaEvent(kochavaProps, getResources().getString(R.string.ab_event_visited_show));

        // The tracker's timer is started before the show event is created on its queue.
        EventManager manager = MediaAnalytics.getEventTracker(getActivity());
        manager.ensureTimerStarted();
        ShowEvent showEvent = new ShowEvent(manager.eventsQueue);
        showEvent.clientAttributes = manager.clientAttributes;
        showEvent.productAttributes = manager.productAttributes;
        showEvent.trackShow(mShow.getId(), ShowEvent.ShowAction.VISITED);
        // The page name is built from the primary network code, the show-page text and the show
        // name.
        MediaAnalytics.sendShowViewEvent(getActivity(), mShow.getPrimaryNetwork().getCode() + getString(R.string.analytics_pageview_show_page) + mShow.getName(), getString(R.string.analytics_screentype_show_page), mShow);

        // Setup the info button views
        mShowNameTextView.setText(mShow.getName());
        mShowInfoLozenges.setContentItem(mShow);

        // A show counts as favorited when MyVideosManager returns a favorite for its id.
        mShowInfoLozenges.setFavoriteDisplay(MyVideosManager.getInstance().getFavorite(mShow.getId()) != null);
        mShowInfoLozenges.setShowInfoButtonsClickListener(this);

        // The episodes/extras switch is shown only when the show has at least one clip category.
        // Otherwise the lozenges are aligned to the bottom of the background placeholder.
        if (mShowCategoryAdapter.getCount() > 0) {
            mCustomSwitchView.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mShowInfoLozenges.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_show_bg_placeholder);
        }

        // Set Moreshows on Adapter
        mEpisodesAdapter.mMoreshows = mMoreshows;
        markLatestEpisode((List<Video>) null);

        // Reset the adapters and scroll listeners
        mShowSeasonAdapter.clear();
        mEpisodesAdapter.clearItems();
        getLatestEpisodesScrollListener().resetState();
        getEpisodesScrollListener().resetState();

        // A show that is not a series has no season header. With a null mCurrentSeason,
        // loadEpisodes falls back to the latest episodes.
        if (mShow.getTypeEnum() != TypeEnum.SERIES) {
            mShowSeasonHeader.setVisibility(View.GONE);
            loadEpisodes(mCurrentSeason);
        } else {
            // For Season Dropdown
            if (mSeasons == null) {
                // With no seasons there is no dropdown. The latest episodes are still listed when
                // the first page has any.
                mShowSeasonSpinner.setVisibility(View.GONE);
                // Without seasons there is no dropdown, but the latest episodes are still shown.
                if (mLatestEpisodes != null && mLatestEpisodes.getItems().size() > 0) {
                    showLatestEpisodes();
                }
            } else {
                if (mShowSeasonAdapter.getCount() == 0) {
                    mShowSeasonAdapter.addAll(mSeasons);
                }
                // The chosen season is loaded directly, and then the spinner is moved to it. The
                // selection listener then finds the same season number and skips a second load.
                if (mCurrentSeason != null) {
                    loadEpisodes(mCurrentSeason);
                    int position = mShowSeasonAdapter.getPosition(mCurrentSeason);
                    mShowSeasonSpinner.setSelection(position);
                } else if (mLatestEpisodes != null) {
                    // Find matching season from seasonnumber
                    for (Season season : mSeasons) {
                        if (season.getNumber() > 0 && season.getNumber() == mLatestEpisodes.getSeasonnumber()) {
                            int position = mShowSeasonAdapter.getPosition(season);
                            mShowSeasonSpinner.setSelection(position);
                            break;
                        }
                    }
                }
            }
        }

        // Posted so that the background image view has been measured before its image is fetched.
        getUiHandler().post(new Runnable() {
            @Override
            public final void run() {
                int imageWidth = mShowBackground.getMeasuredWidth();
                int imageHeight = mShowBackground.getMeasuredHeight();
                // Phones get a 1x1 image and placeholder, and other device forms get 4x3.
                RelEnum imageKey = getDeviceForm(mShowBackground.getContext()) == DeviceForm.Phone ? RelEnum.IMAGE_1x1 : RelEnum.IMAGE_4x3;
                int placeHolderResId = getDeviceForm(mShowBackground.getContext()) == DeviceForm.Phone ? R.drawable.loading_1_x_1 : R.drawable.loading_4_x_3;
                String imageUrl = mShow.getImageHref(imageKey, imageWidth);
                ImageLoader.loadInto(getActivity(), imageUrl, mShowBackground, placeHolderResId);
                if (getDeviceForm(mShowBackground.getContext()) == DeviceForm.Phone) {
                    Point screenSize = DeviceUtils.getScreenSize(getActivity());
                    // On phones, the panel height is the screen height minus the image height
                    // minus 250 pixels. A 1920 pixel screen with an 1080 pixel image gives 1920 −
                    // 1080 − 250 = 590.
                    int bottomPaddingMargin = screenSize.y - imageHeight;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mShowBackgroundGradient.getLayoutParams();
                    params.height = DeviceUtils.dpToPx(getActivity(), 150);
                    bottomPaddingMargin -= 250;
                    mSlidingUpPanelLayout.setPanelHeight(bottomPaddingMargin);
                } else {
                    // On other devices, the panel fills the space below the lozenges' bottom edge
                    // in the window. With the lozenges at y 600 and 200 pixels tall on a 1600
                    // pixel screen, the panel is 1600 − 800 = 800.
                    int[] location = new int[2];
                    int topPaddingMargin = mShowInfoLozenges.getMeasuredHeight();
                    mShowInfoLozenges.getLocationInWindow(location);
                    topPaddingMargin = location[1] + topPaddingMargin;
                    Point screenSize = DeviceUtils.getScreenSize(getActivity());
                    mSlidingUpPanelLayout.setPanelHeight(screenSize.y - topPaddingMargin);
                }
                // The loaded flag is set only here. A pause before this runnable runs therefore
                // still cancels the loaders, and the next resume reloads.
                showContentView();
                setIsFragmentDataLoaded(true);
            }
        });
    }

    /**
     * mPreview is null when the show page had no preview. The preview label is hidden in that
     * case.
     */
    @Override
    public final void onPreviewClick() {
        mShowActivityListener.onShowPlay(mShow, mPreview);
    }

    /**
     * When added is true, the show is wrapped as a MyVideosItem and the add is recorded with the
     * time zone offset and show name. A confirmation overlay is then animated in and out.
     */
    @Override
    public final void onFavoriteClick(boolean added) {
        if (added) {
            MyVideosManager myVideosManager = MyVideosManager.getInstance();
            Context context = getActivity();
            MyVideosItem item = new MyVideosItem((IMediaContent) mShow);
            ArrayList favorites = new ArrayList<>();
            favorites.add(MyVideosItem.toUserContent(item));
            myVideosManager.mFavoritesManager.containsAll(favorites);
            HashMap<String, Object> watchlistProps = new HashMap<>();
            watchlistProps.put(context.getString(R.string.analytics_dlv_utc_time_offset), DateTimeUtils.getTimeZoneOffsetHours());
            watchlistProps.put(context.getString(R.string.analytics_dlv_video_show_name), item.getItem().getName());
            MediaAnalytics.trackAction(context, context.getString(R.string.analytics_t_add_to_watchlist), watchlistProps);
            MyVideosManager.trackShowEvent(context, context.getString(R.string.ab_event_favorited_show), item.getItem());
            // Rearranges the overlay so the icon sits centered above the label. removeRule exists
            // from Jelly Bean MR1 on, so older devices keep the vertical centering and the
            // right-of rule.
            RelativeLayout.LayoutParams overlayIconLayoutParams = (RelativeLayout.LayoutParams) ((ImageView) mOverlayLayout.findViewById(R.id.img_watchlist_overlay_icon)).getLayoutParams();
            RelativeLayout.LayoutParams overlayLabelLayoutParams = (RelativeLayout.LayoutParams) ((TextView) mOverlayLayout.findViewById(R.id.txt_watchlist_add_remove_label)).getLayoutParams();
            overlayIconLayoutParams.addRule(RelativeLayout.ABOVE, R.id.txt_watchlist_add_remove_label);
            overlayIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                overlayIconLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                overlayLabelLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                overlayLabelLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
            }
            ((ImageView) mOverlayLayout.findViewById(R.id.img_watchlist_overlay_icon)).setLayoutParams(overlayIconLayoutParams);
            ((ImageView) mOverlayLayout.findViewById(R.id.img_watchlist_overlay_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_sow_added_check_icon));
            overlayLabelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((TextView) mOverlayLayout.findViewById(R.id.txt_watchlist_add_remove_label)).setLayoutParams(overlayLabelLayoutParams);
            ((TextView) mOverlayLayout.findViewById(R.id.txt_watchlist_add_remove_label)).setText(Html.fromHtml(getString(R.string.added_to_favorites) + "<b> " + getString(R.string.favorites) + "</b>"));
            // The overlay is made visible before the fade starts and hidden when the animation
            // ends. The null checks cover the listener firing while mOverlayLayout is null.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.watchlist_overlay_fade_in_out);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public final void onAnimationStart(Animation hide) {
                    if (mOverlayLayout != null) {
                        mOverlayLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    if (mOverlayLayout != null) {
                        mOverlayLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
            mOverlayLayout.setVisibility(View.VISIBLE);
            mOverlayLayout.startAnimation(animation);
            //Send Appboy Events and Custom Attributes to Appboy
            if (!AppPreferences.isFlagSet(getActivity(), "appboy_clicked_add_to_favorite_show")) {
                AppPreferences.setFlagTrue(getActivity(), "appboy_clicked_add_to_favorite_show");
                MediaAnalytics.setBrazeBooleanAttribute(getActivity(), getString(R.string.ab_custom_attributes_clicked_add_to_favorited), Boolean.TRUE);
            }
            if (AppPreferences.addToList(getActivity(), "appboy_list_favorite_shows", mShow.getName())) {
                MediaAnalytics.setBrazeAttributeArray(getActivity(), getString(R.string.ab_custom_attributes_favorite_shows), AppPreferences.getStringList(getActivity(), "appboy_list_favorite_shows"));
            }
        } else {
            MyVideosManager myVideosManager = MyVideosManager.getInstance();
            String showId = mShow.getId();
            ArrayList<String> showIds = new ArrayList<>();
            showIds.add(showId);
            myVideosManager.mFavoritesManager.containsAny(showIds).booleanValue();
        }
    }

    /**
     * Forwards the loaded show to the host.
     */
    @Override
    public final void onInfoClick() {
        mShowActivityListener.onShowInfo(mShow);
    }

    /**
     * Forwards the show to the host, records a tweet event with genre, name and id, and sends the
     * "clicked social share" attribute once, guarded by a stored flag.
     */
    @Override
    public final void onTwitterFollowClick() {
        mShowActivityListener.onShowTweet(mShow);
        HashMap<String, String> props = new HashMap<>();
        props.put(getString(R.string.ab_event_genre_property), MediaAnalytics.joinLowerCaseNames(mShow.getGenres(), ","));
        props.put(getString(R.string.ab_event_show_name_property), mShow.getName());
        props.put(getString(R.string.ab_event_show_id_property), mShow.getId());
        MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_tweeted_show), props, getActivity());
        //Send Custom Attribute
        if (!AppPreferences.isFlagSet(getActivity(), "appboy_clicked_social_share")) {
            AppPreferences.setFlagTrue(getActivity(), "appboy_clicked_social_share");
            MediaAnalytics.setBrazeBooleanAttribute(getActivity(), getString(R.string.ab_custom_attributes_clicked_shared_tweeted), Boolean.TRUE);
        }
    }

    /**
     * Shows a share dialog without a title. It closes from its close button or a tap outside. Its
     * action buttons report back to this fragment, with the info button hidden. The share event is
     * recorded before the dialog appears.
     */
    @Override
    public final void onShareClick() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_buttons);
        dialog.setCanceledOnTouchOutside(true);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.dialog_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
        ShowActionButtonsView actionButtons = (ShowActionButtonsView) dialog.findViewById(R.id.action_buttons_show);
        actionButtons.setActionButtonsClickListener(this);
        actionButtons.setInfoButtonVisibility(View.GONE);
        HashMap<String, String> props = new HashMap<>();
        props.put(getString(R.string.ab_event_genre_property), MediaAnalytics.joinLowerCaseNames(mShow.getGenres(), ","));
        props.put(getString(R.string.ab_event_show_name_property), mShow.getName());
        props.put(getString(R.string.ab_event_show_id_property), mShow.getId());
        //Send Appboy Event
        MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_shared_show), props, getActivity());
        dialog.show();
    }

    /**
     * The video is recorded as the last one clicked after the host has been told of the selection.
     */
    @Override
    public final void onVideoClick(Video video) {
        mShowActivityListener.onVideoSelected(video);
        setLastVideoClicked(video);
    }

    @Override
    public final void onVideoInfoClick(Video video) {
        mShowActivityListener.onVideoInfo(video);
    }

    @Override
    public final void onVideoWatchlistAdd(Video video) {
        mShowActivityListener.onVideoShare(video);
    }

    /**
     * Shows the episodes list and makes the panel scroll it, so the panel follows the list that is
     * visible.
     */
    @Override
    public final void onLeftSelected() {
        mEpisodesContainer.setVisibility(View.VISIBLE);
        mExtrasContainer.setVisibility(View.GONE);
        mSlidingUpPanelLayout.setScrollableView(mEpisodesRecyclerView);
    }

    /**
     * Shows the clips list and makes the panel scroll it. With exactly one category, a plain label
     * with its name replaces the spinner. INVISIBLE keeps the spinner's space in the header.
     */
    @Override
    public final void onRightSelected() {
        mEpisodesContainer.setVisibility(View.GONE);
        mExtrasContainer.setVisibility(View.VISIBLE);
        mSlidingUpPanelLayout.setScrollableView(mExtrasRecyclerView);
        if (mShowCategoryAdapter.getCount() == 1) {
            mCategoryTextLayout.setVisibility(View.VISIBLE);
            mCategoryTextView.setText(mShowCategoryAdapter.getItem(0).getName());
            mExtrasSpinner.setVisibility(View.INVISIBLE);
        } else {
            mCategoryTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the loaded show to the host.
     */
    public final void onShowInfoRequested() {
        mShowActivityListener.onShowDetails(mShow);
    }

    /**
     * Forwards the chosen related show to the host.
     */
    public final void onMoreShowClicked(Show show) {
        mShowActivityListener.onMoreShowSelected(show);
    }

    @Override
    public final void onVideoWatchlistRemove(Video video) {
        mShowActivityListener.onVideoPlay(video);
    }

    /**
     * Starts a season's list from empty. It pages through the season's episodes unless the season
     * is null or has an empty id, or the show is a series and this is its latest season; in those
     * cases the stored latest episodes are shown. For example, in a series whose latest is season
     * 3, season 2 is requested and season 3 is not.
     */
    private void loadEpisodes(Season season) {
        mEpisodes = new ArrayList<Video>();
        mEpisodesAdapter.clearItems();
        showLoaderView();
        if (season != null && season.getId().length() > 0 && (mShow.getTypeEnum() != TypeEnum.SERIES || !isLatestSeason(season))) {
            mEpisodesPagination = createEpisodesPagination(season);
            EndlessScrollListener endlessScrollListener = getEpisodesScrollListener();
            endlessScrollListener.resetState();
            // Removing every scroll listener also detaches the latest-episodes one, so scrolling
            // drives only this season's pager.
            mEpisodesRecyclerView.clearOnScrollListeners();
            mEpisodesRecyclerView.addOnScrollListener(endlessScrollListener);
            mEpisodesPagination.begin();
        } else {
            showLatestEpisodes();
        }
        mEpisodesAdapter.isLoaderVisible();
    }

    /**
     * Copies the stored latest episodes into mEpisodes, marks the newest one and fills the list.
     * The latest-episodes scroll listener is reset and attached so that scrolling can fetch later
     * pages.
     */
    private void showLatestEpisodes() {
        EndlessScrollListener endlessScrollListener = getLatestEpisodesScrollListener();
        endlessScrollListener.resetState();
        mEpisodesRecyclerView.addOnScrollListener(endlessScrollListener);
        mEpisodes = mEpisodes == null ? new ArrayList<Video>() : mEpisodes;
        mEpisodes.clear();
        if (mLatestEpisodes != null) {
            for (Video item : mLatestEpisodes.getItems()) {
                mEpisodes.add(item);
            }
        }
        markLatestEpisode(mEpisodes);
        updateEpisodesView();
        showContentView();
    }

    /**
     * Marks the video with the highest episode number as latest. Because the comparison is strict,
     * the first of equal numbers wins: for 5, 7, 7 the first 7 is marked. A null or empty list
     * changes nothing. The flag is only ever set to true here.
     */
    private static void markLatestEpisode(List<Video> videos) {
        if (videos != null && videos.size() != 0) {
            Video video = videos.get(0);
            for (Video v : videos) {
                if (video == null || v.getEpisodeNumber() > video.getEpisodeNumber()) {
                    video = v;
                }
            }
            video.setIsLatest(true);
        }
    }

    /**
     * A season is the latest only if its number is positive and equals the latest episodes' season
     * number. A season numbered 0 never matches.
     */
    private boolean isLatestSeason(Season season) {
        return season != null && mLatestEpisodes != null
                && season.getNumber() > 0 && season.getNumber() == mLatestEpisodes.getSeasonnumber();
    }

    /**
     * Adds mEpisodes to the adapter; callers clear the adapter first. When the show has exactly
     * one season, its name appears as a plain label in place of the spinner.
     */
    final void updateEpisodesView() {
        mEpisodesAdapter.addItems(mEpisodes);
        // Fill in season label
        if (mSeasons != null && mSeasons.size() == 1) {
            mShowSeasonSpinner.setVisibility(View.INVISIBLE);
            mSeasonNumberTextLayout.setVisibility(View.VISIBLE);
            mSeasonNumberTextView.setText(mSeasons.get(0).getName());
        } else {
            mSeasonNumberTextLayout.setVisibility(View.GONE);
        }
        showContentView();
    }

    /**
     * Created the first time it is needed and returned as is after that. It stays null while the
     * layout manager does not exist yet. Loading more does nothing after cancelLoading has cleared
     * the pager.
     */
    private EndlessScrollListener getLatestEpisodesScrollListener() {
        if (mEpisodesLayoutManager != null && mLatestEpisodesEndlessOnScrollListener == null) {
            mLatestEpisodesEndlessOnScrollListener = new EndlessScrollListener(mEpisodesLayoutManager) {
                @Override
                public final void onLoadMore() {
                    if (mLatestEpisodesPagination != null) {
                        mLatestEpisodesPagination.loadNextUrl();
                    }
                }
            };
        }
        return mLatestEpisodesEndlessOnScrollListener;
    }

    /**
     * Shared between the episodes list and the clips list, and created once, like the
     * latest-episodes listener.
     */
    protected final EndlessScrollListener getEpisodesScrollListener() {
        if (mEpisodesLayoutManager != null && mEpisodesEndlessOnScrollListener == null) {
            mEpisodesEndlessOnScrollListener = new EndlessScrollListener(mEpisodesLayoutManager) {
                @Override
                public final void onLoadMore() {
                    if (mEpisodesPagination != null) {
                        mEpisodesPagination.loadNextUrl();
                    }
                }

            };
        }
        return mEpisodesEndlessOnScrollListener;
    }

    /**
     * Builds a pager for the season's EPISODES link. It is started by loadEpisodes through begin.
     */
    private PaginatedLoader createEpisodesPagination(final Season season) {
        return new VideosLoader(season.getLinksHref(RelEnum.EPISODES), createEpisodesCallback(season));
    }

    /**
     * The first page replaces mEpisodes and, if this is the latest season, gets its newest episode
     * marked. Later pages go straight to the adapter.
     */
    private Callback<Video> createEpisodesCallback(final Season season) {
        return new BaseCallback<Video>() {
            @Override
            public final void onSuccessList(List<Video> items) {
                if (mEpisodes == null || mEpisodes.size() == 0) {
                    mEpisodes = items;
                    if (isLatestSeason(season)) {
                        markLatestEpisode(mEpisodes);
                    }
                    updateEpisodesView();
                } else {
                    mEpisodesAdapter.addItems(items);
                    showContentView();
                }
            }

            @Override
            public final Context getContext() {
                return isActivityDestroyed() ? null : getActivity();
            }

            @Override
            public final void onFailure(Exception exception) {
                // A session that is no longer valid is handed to onSessionInvalidated, without
                // recording or changing the list.
                if (exception instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                    return;
                }

                // If nothing was shown yet, mEpisodes is set to null and the list is redrawn. If
                // rows are shown, they are kept and the failure is only recorded.
                if (mEpisodes == null || mEpisodes.size() == 0) {
                    CrashlyticsLogger.recordException(exception);
                    mEpisodes = null;
                    updateEpisodesView();
                } else {
                    CrashlyticsLogger.recordException(exception);
                }
            }

            @Override
            public final void onNoNextUrl() {
                super.onNoNextUrl();
                if (mEpisodesAdapter != null) {
                    // The adapter change is posted to the list. RecyclerView rejects adapter
                    // changes made while it is scrolling or laying out, and this callback can
                    // follow a load triggered from a scroll.
                    mEpisodesRecyclerView.post(() -> {
                        mEpisodesAdapter.hideLoader();
                        mEpisodesAdapter.setFooterVisible(true);
                    });
                }
            }
        };
    }
}
