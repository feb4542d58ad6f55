/*
 * Maps two integer configuration keys to integer resources read through the held Context, for
 * callers that ask through ConfigurationSource.
 */
package com.veltavo.discoverygo.auth;

import android.content.Context;

import com.veltavo.ads.ConfigurationSource;
import com.veltavo.desgo.R;
import com.veltavo.models.enums.IntConfigurationKey;

public final class ApiConfigProvider implements ConfigurationSource {
    private Context _context;

    public ApiConfigProvider(Context context) {
        _context = context;
    }

    @Override
    public final int getInt(IntConfigurationKey key) {
        switch (key) {
            case DEFAULT_API_TIMEOUT_IN_MS:
                return _context.getResources().getInteger(R.integer.DEFAULT_API_TIMEOUT_IN_MS);
            case API_CONFIGURATION_EXPIRATION_IN_MINUTES:
                return _context.getResources().getInteger(R.integer.API_CONFIGURATION_EXPIRATION_IN_MINUTES);
            // Any other key yields 0 rather than an exception, so a caller cannot tell an unmapped
            // key from a configured zero.
            default:
                return 0;
        }
    }
}
