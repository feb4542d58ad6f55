/*
 * Describes a button-type settings row that carries a title and a URL. The constructor wraps the
 * given callback in one View.OnClickListener, built once and returned by getClickListener, which
 * passes the clicked view and the row's URL to the callback and ignores clicks when the callback
 * is null.
 */
package com.veltavo.discoverygo.models.settings;

import android.view.View;

import com.veltavo.discoverygo.device.SettingsType;

public class SettingsButtonRow extends BaseSettingsRow {
    private String mUrl;
    private View.OnClickListener mClickListener;

    public SettingsButtonRow(String title, final SettingsButtonRowOnClickListener listener, String url) {
        mTitle = title;
        mUrl = url;
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view, mUrl);
                }
            }
        };
    }

    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    @Override
    public SettingsType getSettingsType() {
        return SettingsType.BUTTON;
    }

    public String getUrl() {
        return mUrl;
    }

    public interface SettingsButtonRowOnClickListener {
        void onClick(View view, String url);
    }
}
