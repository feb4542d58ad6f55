package com.veltavo.models.api;

import com.google.common.base.Strings;

public class ServiceVersion
{
    /**
     * Get the minimum required app version to use service
     *
     * @return string
     */
    public String getMinimumVersionRequired()
    {
        return this.minimumVersionRequired;
    }

    public void setMinimumVersionRequired(String minimumVersionRequired)
    {
        this.minimumVersionRequired = minimumVersionRequired;
    }

    private String minimumVersionRequired;
    /**
     * Check whether the minimum required version is greater than the given app version
     *
     * @param currentVersion The current app version
     * @return true if the current version is below the minimum required
     */
    public boolean isGreaterThan(String currentVersion)
    {
        // An unset or empty minimum never blocks any version.
        if (Strings.isNullOrEmpty(this.minimumVersionRequired))
        {
            return false;
        }

        // Components are compared as integers from the left. currentVersion must be non-null and
        // every compared part numeric, or split or Integer.valueOf throws.
        String[] minimumVersionsString = this.minimumVersionRequired.split("\\.");
        String[] currentVersionsString = currentVersion.split("\\.");

        int minimumVersionSize = minimumVersionsString.length;
        int currentVersionSize = currentVersionsString.length;
        // Only the shared leading parts count, so minimum "1.2.1" against current "1.2" returns
        // false.
        int maxSize = Math.min(minimumVersionSize, currentVersionSize);

        int lastGratestIdx = -1;
        for (int i = 0; i < maxSize; i++)
        {
            int minVal = Integer.valueOf(minimumVersionsString[i]).intValue();
            int curVal= Integer.valueOf(currentVersionsString[i]).intValue();
            if (minVal > curVal)
            {
                // Every earlier part compared equal, or the loop would already have returned, so
                // reaching this point returns true. Example: minimum "2.1" against current "2.0.5"
                // gives true.
                if (lastGratestIdx < 0 ||
                    Integer.valueOf(minimumVersionsString[lastGratestIdx]).equals(Integer.valueOf(currentVersionsString[lastGratestIdx]))
                        && minVal > curVal)
                {
                    return true;
                }
                return false;
            }

            // A higher earlier component means the current version is newer
            if (minVal < curVal)
            {
                return false;
            }

            lastGratestIdx = i;
        }

        return false;
    }

    @Override
    public String toString()
    {
        return "minimumVersionRequired = " + minimumVersionRequired;
    }
}
