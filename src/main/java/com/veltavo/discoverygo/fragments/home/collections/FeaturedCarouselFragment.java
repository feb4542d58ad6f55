/*
 * Shows one page of a home-screen featured carousel. The page receives a list of featured items
 * and a position through its arguments, picks the item at that position, and fills a layout with
 * that item's art, optional network logo, show logo or name, tune-in text and call-to-action
 * controls. onCreate reads the arguments and onCreateDelegateView binds the views. onResume calls
 * loadData whenever the loaded flag is false. loadData sets the text at once, posts image loading
 * to the UI handler and then marks the data loaded. A single tap on the container is forwarded to
 * the attached activity, which onAttach requires to implement the featured listener.
 */
package com.veltavo.discoverygo.fragments.home.collections;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.controls.views.settings.DynamicSizeImageView;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.listeners.video.HomeActivityFeaturedListener;
import com.veltavo.discoverygo.models.api.FeaturedItem;
import com.veltavo.discoverygo.models.api.Image;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;
import com.veltavo.models.enums.TypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A page in the featured carousel. It implements DataLoadable so the base class's loaded flag and
 * loader/content views drive when binding happens.
 */
public class FeaturedCarouselFragment extends BaseContentFragment implements DataLoadable {
    private static final String TAG = CrashlyticsLogger.getTag(FeaturedCarouselFragment.class);
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String BUNDLE_FEATURED_ITEMS = "featured";
    public static final String BUNDLE_CAROUSEL_POSITION = "carousel_position";

    //Container Views
    private ViewGroup mContainer;
    // Data Views
    private TextView mFeatureNameTextView;
    private View mCallToActionView;
    private TextView mTuneInText;
    private ImageView mNetworkLogo;
    private ImageView mFeatureBackground;
    private DynamicSizeImageView mShowLogo;

    // Data Objects
    private List<FeaturedItem> mFeaturedItems;
    /**
     * Index into mFeaturedItems of the item this page shows. getFeaturedItem returns null when it
     * is not below the list size.
     */
    private int mCarouselPosition;

    // Image api call width for a show logo.
    public static final int PHONE_SHOW_LOGO_WIDTH = 230;
    /**
     * These widths fill the {width} slot of the show-logo URL template and, scaled by screen
     * density, cap the logo view's maximum width.
     */
    public static final int TABLET_SHOW_LOGO_WIDTH = 312;

    // Helper Variables
    private Context mContext;
    /**
     * Display density, read in onCreate only when the arguments hold a non-empty list.
     */
    private float mScreenDensityScale;

    // Interface to communicate featured item clicks to parent activity.
    private HomeActivityFeaturedListener mHomeActivityFeaturedListener;

/* Lifecycle events
 ***************************************************************************/

    /*
     * Creates a new instance of FeaturedCarouselFragment.
     *
     * Featured Item List and List Position are stored in a bundle and retrieved during the lifecycle of the Fragment.
     */
    public static FeaturedCarouselFragment newInstance(List<FeaturedItem> featuredItems, int carouselPosition) {
        FeaturedCarouselFragment fragment = new FeaturedCarouselFragment();

        Bundle bundle = new Bundle();
        // putParcelableArrayList needs an ArrayList, so the items are copied into a new one; a
        // null featuredItems list throws NullPointerException here.
        bundle.putParcelableArrayList(BUNDLE_FEATURED_ITEMS, new ArrayList<Parcelable>(featuredItems));
        bundle.putInt(BUNDLE_CAROUSEL_POSITION, carouselPosition);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The activity is kept so that onSingleTapUp can report the tapped item; an activity
            // without the interface fails attachment with a ClassCastException.
            mHomeActivityFeaturedListener = (HomeActivityFeaturedListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IHomeActivityFeaturedListener");
        }
    }

    @Override
    public void onDestroyView() {
        // The view references are cleared once the view is gone, so the runnable posted by
        // loadData finds null and skips those views.
        mContainer = null;

        mFeatureNameTextView = null;
        mCallToActionView = null;
        mTuneInText = null;
        mNetworkLogo = null;
        mFeatureBackground = null;
        mShowLogo = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logInfo2("onDetach");

        // The listener is dropped when the fragment leaves its activity.
        mHomeActivityFeaturedListener = null;

        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the returned view is attached by the caller.
        View view = inflater.inflate(R.layout.row_home_featured, container, false);

        mContainer = view.findViewById(R.id.container);

        mFeatureNameTextView = view.findViewById(R.id.txt_feature_name);
        mCallToActionView = view.findViewById(R.id.view_call_to_action);
        mTuneInText = view.findViewById(R.id.txt_tune_in);
        mNetworkLogo = view.findViewById(R.id.img_network_logo);
        mFeatureBackground = view.findViewById(R.id.img_feature_bg);
        mShowLogo = view.findViewById(R.id.img_show_logo);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mFeaturedItems = bundle.getParcelableArrayList(BUNDLE_FEATURED_ITEMS);
            // A missing or empty list shows the error view and returns early, leaving mContext and
            // the density unset; loadData then finds no item and only marks itself loaded.
            if (mFeaturedItems == null || mFeaturedItems.size() == 0) {
                showAndTrackErrorView(ErrorCode.FEATURED_SCREEN_ERROR, "Featured Items bundle null or empty");
                return;
            }

            // Only the upper bound of this position is checked later, in getFeaturedItem.
            mCarouselPosition = bundle.getInt(BUNDLE_CAROUSEL_POSITION);
        } else {
            showAndTrackErrorView(ErrorCode.FEATURED_SCREEN_ERROR, "Featured Items bundle is null");
            return;
        }

        mContext = getActivity();
        mScreenDensityScale = mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logInfo2("onPause");
        super.onPause();

        // Only logged; no load is cancelled here.
        if (!isFragmentDataLoaded()) {
            CrashlyticsLogger.logError("doCancelLoad");
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logInfo2("onResume");
        super.onResume();

        // The flag is set by onFragmentDataLoaded, so returning to an already bound page does not
        // bind it again.
        if (!isFragmentDataLoaded()) {
            loadData();
        }
    }

    /* Data Loader
     ***************************************************************************/
    @Override
    public final void loadData() {
        CrashlyticsLogger.logInfo2("doLoadData");
        CrashlyticsLogger.logError("doCancelLoad");

        // The loader is shown and the flag cleared first, so the flag turns true only after
        // binding finishes or is skipped.
        showLoaderView();
        setIsFragmentDataLoaded(false);

        final FeaturedItem featuredItem = getFeaturedItem(mCarouselPosition);

        //Second check in case List has data but no object information.
        final IContentModel item = (featuredItem != null) ? featuredItem.getItem() : null;

        // A null name view means the view does not exist yet; in either case the page is marked
        // loaded without binding anything.
        if(item == null || mFeatureNameTextView == null) {
            onFragmentDataLoaded();
            return;
        }

        // Image work runs later on the UI handler, after the text below is set; the views may be
        // destroyed by then, hence the null checks inside.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                String featuredUrl;
                // Loads background image for module.
                if (DeviceUtils.getDeviceForm(mContext) == DeviceForm.Phone) {
                    featuredUrl = item.getImageHref(RelEnum.IMAGE_1x1, DeviceUtils.getScreenSize(mContext).x);
                    ImageLoader.loadInto(mContext, featuredUrl,
                            mFeatureBackground, R.drawable.loading_1_x_1);
                } else {
                    featuredUrl = item.getImageHref(RelEnum.IMAGE_16x9, DeviceUtils.getScreenSize(mContext).x);
                    ImageLoader.loadInto(mContext, featuredUrl,
                            mFeatureBackground, R.drawable.loading_16_x_9);
                }
                // Load network logo if featured show is not tied to current provider.
                if (NetworkManager.getRequests().getCurrentNetwork() == null && item.getPrimaryNetwork() != null &&
                        DiscoveryApplication.getInstance().hasMultipleProviders()) {
                    if (mNetworkLogo != null) {
                        mNetworkLogo.setVisibility(View.VISIBLE);
                        ImageLoader.loadIntoView(mContext, item.getPrimaryNetwork().getLogoColorUrl(), mNetworkLogo);
                    }
                } else {
                    // Network logo not needed so hide image.
                    if (mNetworkLogo != null) {
                        mNetworkLogo.setVisibility(View.GONE);
                    }
                }

                // Load show logo if available
                if (item instanceof Show && ((Show) item).getAlternateImage(TypeEnum.SHOWLOGO_IMAGE) != null) {
                    Image image = ((Show) item).getAlternateImage(TypeEnum.SHOWLOGO_IMAGE);
                    if (image != null && mShowLogo != null) {
                        String imgUrl = image.
                                getLinksHref(RelEnum.IMAGE_ORIGINAL);
                        // The image link is a template. {width} becomes the device form's logo
                        // width and {height} becomes empty.
                        imgUrl = imgUrl.replace("{width}", String.valueOf(DeviceUtils.getDeviceForm(mContext) == DeviceForm.Phone ? PHONE_SHOW_LOGO_WIDTH : TABLET_SHOW_LOGO_WIDTH)).replace("{height}", "");
                        ImageLoader.loadIntoView(mContext, imgUrl, mShowLogo);
                        // The logical width is multiplied by density before getPixelSize; for
                        // example, a tablet at density 1.5 passes 312 × 1.5 = 468.
                        mShowLogo.setMaxWidth(DeviceUtils.getDeviceForm(mContext) == DeviceForm.Phone ? DeviceUtils.getPixelSize(mContext, PHONE_SHOW_LOGO_WIDTH * mScreenDensityScale) : DeviceUtils.getPixelSize(mContext, TABLET_SHOW_LOGO_WIDTH * mScreenDensityScale));
                        // The show logo replaces the text name, so the two are never visible
                        // together.
                        if (mFeatureNameTextView != null) {
                            mFeatureNameTextView.setVisibility(View.GONE);
                        }
                        mShowLogo.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mFeatureNameTextView != null) {
                        mFeatureNameTextView.setVisibility(View.VISIBLE);
                    }
                    if (mShowLogo != null) {
                        mShowLogo.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Name and tune-in text are set synchronously, before the posted image work runs.
        mFeatureNameTextView.setText(item.getName());
        mTuneInText.setText(featuredItem.getTunein());
        mTuneInText.setTextColor(ColorHelper.getThemeColor());

        final String callToActionText = featuredItem.getCallToAction();
        // A null or empty call-to-action string hides the whole call-to-action view.
        if (TextUtils.isEmpty(callToActionText)) {
            mCallToActionView.setVisibility(View.GONE);
        } else {
            mCallToActionView.setVisibility(View.VISIBLE);
            // The existing background is tinted with the theme color, matching the tune-in text.
            mCallToActionView.setBackground(ColorHelper.tintDrawable(mCallToActionView.getBackground(), ColorHelper.getThemeColor()));
            TextView callToActionTextView = mCallToActionView.findViewById(R.id.txt_call_to_action);
            callToActionTextView.setText(callToActionText);
            View callToActionContainer = mCallToActionView.findViewById(R.id.img_call_to_action_container);
            // Play and lock icons apply only to video content; other items keep just the text.
            if (!(item instanceof IVideoContentModel)) {
                callToActionContainer.setVisibility(View.GONE);
            } else {
                callToActionContainer.setVisibility(View.VISIBLE);
                ImageView playButton = callToActionContainer.findViewById(R.id.img_call_to_action_play);
                ImageView lockBtn = callToActionContainer.findViewById(R.id.img_call_to_action_lock);
                IVideoContentModel videoItem = (IVideoContentModel) item;
                // A play link means the item can be played, so a white play icon is shown. Without
                // one, a white lock icon is shown, picking the no_authz drawable when an affiliate
                // is signed in and no_auth otherwise.
                if (videoItem.getPlayLinkHref() != null) {
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setImageDrawable(ColorHelper.tintDrawable(playButton.getDrawable(), ContextCompat.getColor(getActivity(), R.color.white)));
                    lockBtn.setVisibility(View.GONE);
                } else {
                    int cardLockDrawableId;
                    if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(lockBtn.getContext()) != null) {
                        cardLockDrawableId = R.drawable.button_lock_cta_no_authz;
                    } else {
                        cardLockDrawableId = R.drawable.button_lock_cta_no_auth;
                    }
                    Drawable lockDrawable = getResources().getDrawable(cardLockDrawableId);
                    lockBtn.setImageDrawable(ColorHelper.tintDrawable(lockDrawable, ContextCompat.getColor(getActivity(), R.color.white)));
                    playButton.setVisibility(View.GONE);
                    lockBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        // listeners
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The featured item captured at bind time is passed up, so a tap always refers to
                // the item this page was bound with.
                mHomeActivityFeaturedListener.onFeaturedItemClicked(featuredItem);
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        // Returning true consumes every event, so the detector receives the whole down-to-up
        // sequence it needs to recognize a single tap.
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mGestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        // Reached only after a full bind; it swaps the loader for the content.
        onFragmentDataLoaded();
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logInfo2("onFragmentDataLoaded");
        setIsFragmentDataLoaded(true);
        showContentView();
    }

/* Getters
 ***************************************************************************/
    private int getFeaturedItemCount() {
        // A null list counts as zero items.
        return (mFeaturedItems != null) ? mFeaturedItems.size() : 0;
    }

    private FeaturedItem getFeaturedItem(int position) {
        // With 3 items, position 1 returns the second item and position 3 returns null, as does
        // any position when the list is null or empty.
        return (getFeaturedItemCount() > 0 && position < getFeaturedItemCount()) ? mFeaturedItems.get(position) : null;
    }
}
