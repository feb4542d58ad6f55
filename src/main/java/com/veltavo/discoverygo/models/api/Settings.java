/*
 * Wraps the app settings entries and answers questions from them: minimum required version,
 * Chromecast app id, store download URL, affiliate logo link and whether an upgrade is required.
 * Each getter reaches through entries into a nested section, so entries and that section must be
 * present. isUpgradeRequired compares the built-in current version with the minimum version
 * component by component.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.settings.Entries;

public class Settings extends ContentModel {

    private Entries entries;
    public Entries getEntries() {return this.entries;}

    public String getMinimumVersionRequired() {
        return entries.getVersion().getMinimumVersionRequired();
    }

    public String getChromecastAppId() throws Exception {
        return entries.getChromecastInfo().getApplicationID();
    }

    public String getDownloadUrl() {
        return entries.getStore().getDownloadUrl();
    }

    /**
     * Looks up the logo entry keyed by the auth client id plus "_logoUrl", e.g. client id "abc"
     * gives key "abc_logoUrl", and casts the stored value to String.
     */
    public String getAffiliateLink() {
        return (String) getEntries().getAffiliates().getLogoMap().get(AuthManager.getInstance().mAuthClientId + "_logoUrl");
    }

    public boolean isUpgradeRequired() {
        boolean updateRequired = false;
        // Letters and hyphens are stripped from the current version only; the minimum version is
        // used as received, trimmed of surrounding whitespace.
        String currentVersion = "2.18.9".replaceAll("[a-zA-Z-]", "");
        String minimumVersion = getMinimumVersionRequired();

        // A null, empty or all-whitespace minimum version means no upgrade is required.
        if (minimumVersion != null && !minimumVersion.isEmpty() && minimumVersion.trim().length() != 0) {
            String[] versions = currentVersion.split("\\.");
            String[] versionsSettings = minimumVersion.trim().split("\\.");

            // Skips leading components that match as text, so i stops at the first differing
            // component.
            int i = 0;
            while(i < versions.length && i < versionsSettings.length
                    && versions[i].equals(versionsSettings[i])) {
                i++;
            }

            // With current 2.18.9: minimum "2.19.0" stops at i=1, 18 against 19 is negative, so an
            // upgrade is required; "2.18.3" compares 9 against 3, so none is. A non-numeric
            // component throws NumberFormatException.
            if (i < versions.length && i < versionsSettings.length) {
                int diff =  Integer.valueOf(versions[i]).compareTo(
                        Integer.valueOf(versionsSettings[i]));
                updateRequired = Integer.signum(diff) < 0;
            } else {
                updateRequired = Integer.signum(versions.length - versionsSettings.length) < 0;
            }
        }

        return updateRequired;
    }

    /*************************************************************************************************************
     * Parcelable
     *************************************************************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(entries);
    }

    protected Settings(Parcel in) {
        super(in);
        entries = (Entries) in.readValue(Entries.class.getClassLoader());
    }

    public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel in) {
            return new Settings(in);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };
}
