/*
 * Abstract base for the home screen's content fragments. It joins the shared content fragment with
 * data loading, logs when it detaches, and makes each subclass supply its own title.
 */
package com.veltavo.discoverygo.fragments.home;

import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public abstract class HomeBaseFragment extends BaseContentFragment implements DataLoadable {
    private String TAG = CrashlyticsLogger.getTag(getClass());

    //region Lifecycle Methods
    @Override
    public void onDetach() {
        CrashlyticsLogger.logDebug2("onDetach");
        super.onDetach();
    }

    public abstract String getTitle();

    /**
     * Names the tabs of the home screen; the fragments shown here do not refer to it.
     */
    public enum HomeTab {
        HOME,
        SHOWS,
        CONTINUE_WATCHING,
        FAVORITE_SHOWS,
        WATCH_LATER,
        BROWSE
    }
    //endregion
}
