/*
 * Shows a support page in a web view. onCreate reads the href arguments, and loadData fetches the
 * page through a PageFetcher. The page's format then decides whether its content is rendered as
 * HTML markup or loaded as a URL. The fragment counts as loaded only once the web view finishes a
 * page without failure. A web view error clears the flag, so the next resume fetches again.
 */
package com.veltavo.discoverygo.fragments.support;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.PageFetcher;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.models.api.SupportPage;
import com.veltavo.discoverygo.models.api.enums.FormatEnum;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class SupportPageFragment extends BaseWebViewFragment implements DataLoadable
{
    //region Members
    private final static String TAG = CrashlyticsLogger.truncateTag(SupportPageFragment.class.getSimpleName());
    /**
     * mContent and mFormat are set together in the fetch callback and read in
     * onFragmentDataLoaded.
     */
    private String mHref;
    private String mHrefAnchor;
    private String mContent;
    private FormatEnum mFormat;
    private PageFetcher mSupportPageTask;
    //endregion

    //region Lifecycle
    public static SupportPageFragment newInstance(String supportPageHref, String supportPageHrefAnchor)
    {
        // The hrefs go into the argument Bundle, which the framework keeps when it recreates the
        // fragment.
        SupportPageFragment fragment = new SupportPageFragment();
        Bundle args = new Bundle();
        args.putString("href", supportPageHref);
        args.putString("href_anchor", supportPageHrefAnchor);
        fragment.setArguments(args);

        return fragment;
    }
    //endregion

    @Override
    public final String getHrefAnchor() {return mHrefAnchor;}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null)
        {
            mHref = args.getString("href");
            // A missing href argument leaves mHref null, and this equals call would throw. A match
            // with the front door CONTACT link sets mOpenOutsideOfApp.
            if (mHref.equals(FrontDoorFetcher.getRequests().getLinkHref(RelEnum.CONTACT)))
                mOpenOutsideOfApp = true;
            mHrefAnchor = args.getString("href_anchor");
        }
        else
        {
            // Without arguments mHref stays null, and the error view is shown instead.
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "No arguments provided to " + TAG);
        }
    }

    //region Fragment Lifecycle
    @Override
    public void onPause()
    {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        if (!isFragmentDataLoaded())
            cancelLoad();
    }

    @Override
    public void onResume()
    {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        if (!isFragmentDataLoaded())
            loadData();
    }
    //endregion

    //region BaseWebViewFragment req
    @Override
    public void onFragmentDataLoaded()
    {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");
        CrashlyticsLogger.logDebug2(String.format("mFormat: %s", mFormat));
        CrashlyticsLogger.logDebug2(String.format("mContent Length: %d", mContent == null ? 0 : mContent.length()));

        // A null mFormat would throw in this switch. Every format other than MARKUP treats the
        // content as a URL.
        switch (mFormat)
        {
            case MARKUP:
                doWebViewLoad(mContent);
                break;

            default:
                loadWebViewUrl(mContent);
                break;
        }
    }

    @Override
    public final void onWebViewPageFinished(WebView view, String url)
    {
        super.onWebViewPageFinished(view, url);
        // After a reported load failure, a finished page neither shows the content nor marks the
        // fragment as loaded.
        if (hasLoadFailed()) {
            return;
        }
        showContentView();
        setIsFragmentDataLoaded(true);
    }

    @Override
    public final void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onWebViewReceivedError(view, errorCode, description, failingUrl);
        // Clearing the flag makes onResume start a fresh load.
        setIsFragmentDataLoaded(false);
        showAndTrackErrorView(ErrorCode.SETTINGS_ERROR, description);
    }
    //endregion

    //region Helpers
    // Renders markup content directly into the web view
    private void doWebViewLoad(String content)
    {
        CrashlyticsLogger.logDebug2("doWebViewLoad");
        if (mWebView == null)
        {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Web View is null");
            return;
        }

        // The markup is loaded with "app:html" as its base URL. The history is then cleared so
        // that back navigation does not reach earlier pages in this web view.
        mWebView.loadDataWithBaseURL("app:html", content, "text/html", "UTF-8", null);
        mWebView.clearHistory();
    }

    private void cancelLoad()
    {
        CrashlyticsLogger.logDebug2("doCancelLoad");
        // Stopping the web view as well keeps a half-loaded page from finishing and setting the
        // loaded flag after a cancel.
        stopWebViewLoading();
        if (mSupportPageTask != null)
        {
            mSupportPageTask.cancelRequests();
            mSupportPageTask = null;
        }
    }

    @Override
    public final void loadData()
    {
        CrashlyticsLogger.logDebug2("doLoadData");
        // cancelLoad nulls the fetcher, so each call builds a new PageFetcher below.
        cancelLoad();
        showLoaderView();
        setIsFragmentDataLoaded(false);

        if (mSupportPageTask == null)
            mSupportPageTask = new PageFetcher();

        mSupportPageTask.getSupportPageByHref2(getActivity(), mHref, new TaskCallback()
        {
            @Override
            public void onSuccess(Object result)
            {

                SupportPage supportPage = (SupportPage) result;

                mContent = supportPage.getContent();
                mFormat = supportPage.getFormat();

                onFragmentDataLoaded();
            }

            @Override
            public void onError(Exception e)
            {
                CrashlyticsLogger.recordException(e);

                // An invalidated session goes to its own handler. Any other error shows a settings
                // error carrying the exception message.
                if (e instanceof SessionInvalidatedException)
                    onSessionInvalidated();
                else
                    showAndTrackErrorView(ErrorCode.SETTINGS_ERROR, e.getMessage());
            }

            @Override
            public void onCancelled()
            {
                // A cancel changes nothing else: the loaded flag stays false, so the next resume
                // loads again.
                CrashlyticsLogger.logError("onCancelled");
            }
        });
    }
    //endregion
}
