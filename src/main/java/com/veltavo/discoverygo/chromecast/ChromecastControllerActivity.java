package com.veltavo.discoverygo.chromecast;

import android.graphics.Point;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

/**
 * Base of every activity: ties the screen to the cast session of DiscoveryCastManager. Until
 * DiscoveryCastManager.initialize has run there is no cast manager, and nothing is done.
 */
public abstract class ChromecastControllerActivity extends AppCompatActivity {

    private static final int MEDIA_ROUTE_MENU_ITEM_ID = 1;

    private View mCastIcon;
    private MenuItem mMediaRouteMenuItem;

    /**
     * @return whether this screen offers a cast button at all.
     */
    public abstract boolean isChromecastIconAvailable();

    /**
     * @return whether the cast button is an item of the options menu (otherwise the screen places
     * its own MediaRouteButton through {@link #addMediaRouterButton}).
     */
    public abstract boolean isChromecastMenuItemEnabled();

    protected void addMediaRouterButton(MediaRouteButton mediaRouteButton) {
        DiscoveryCastManager castManager = DiscoveryCastManager.getInstance();
        if (castManager != null && mediaRouteButton != null && isChromecastIconAvailable()) {
            castManager.addMediaRouterButton(mediaRouteButton);
            mCastIcon = mediaRouteButton;
        }
    }

    /**
     * @return whether a cast icon is shown and there is a device to cast to.
     */
    public boolean isChromecastIconVisible() {
        View castIcon = getCastIcon();
        DiscoveryCastManager castManager = DiscoveryCastManager.getInstance();
        return castIcon != null && castIcon.isShown() && castManager != null && castManager.canCast();
    }

    /**
     * @return the centre of the cast icon on screen, or (0, 0) while there is no laid-out icon.
     */
    public Point getChromecastIconLocation() {
        View castIcon = getCastIcon();
        if (castIcon == null || castIcon.getWidth() == 0) {
            return new Point(0, 0);
        }
        int[] location = new int[2];
        castIcon.getLocationOnScreen(location);
        return new Point(location[0] + castIcon.getWidth() / 2, location[1] + castIcon.getHeight() / 2);
    }

    private View getCastIcon() {
        if (mMediaRouteMenuItem != null && mMediaRouteMenuItem.getActionView() != null) {
            return mMediaRouteMenuItem.getActionView();
        }
        return mCastIcon;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DiscoveryCastManager castManager = DiscoveryCastManager.getInstance();
        if (castManager != null && isChromecastIconAvailable() && isChromecastMenuItemEnabled()) {
            mMediaRouteMenuItem = menu.add(Menu.NONE, MEDIA_ROUTE_MENU_ITEM_ID, Menu.NONE, "Cast");
            mMediaRouteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItemCompat.setActionProvider(mMediaRouteMenuItem, new MediaRouteActionProvider(this));
            castManager.addMediaRouterButton(menu, MEDIA_ROUTE_MENU_ITEM_ID);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DiscoveryCastManager castManager = DiscoveryCastManager.getInstance();
        if (castManager != null) {
            castManager.incrementUiCounter();
        }
    }

    @Override
    protected void onPause() {
        DiscoveryCastManager castManager = DiscoveryCastManager.getInstance();
        if (castManager != null) {
            castManager.decrementUiCounter();
        }
        super.onPause();
    }
}
