/*
 * Static checks on ad breaks and ads: whether a break is empty, preroll or postroll, and whether
 * an ad carries a click-through URL.
 */
package com.veltavo.ads;

import com.veltavo.models.enums.AdPosition;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

public final class AdUtils {

    public static final double EMPTY_AD_BREAK_DURATION = 0.0;

    public static boolean isEmptyAdBreak(final IAdBreak adBreak) {
        // A break counts as empty only when it has no ads and its duration is exactly 0.0; a break
        // with no ads but a nonzero duration is not empty.
        return adBreak.getAds().isEmpty() && adBreak.getDuration() == EMPTY_AD_BREAK_DURATION;
    }

    public static boolean isPrerollBreak(final IAdBreak adBreak) {
        return adBreak.getPosition().equals(AdPosition.PREROLL);
    }

    public static boolean isPostrollBreak(final IAdBreak adBreak) {
        return adBreak.getPosition().equals(AdPosition.POSTROLL);
    }

    public static boolean isEmptyPrerollBreak(final IAdBreak adBreak) {
        return isEmptyAdBreak(adBreak) && isPrerollBreak(adBreak);
    }

    public static boolean isEmptyPostrollBreak(final IAdBreak adBreak) {
        return isEmptyAdBreak(adBreak) && isPostrollBreak(adBreak);
    }

    public static boolean hasClickThroughUrl(final IAd ad) {
        // The size check comes first so an empty list returns false instead of failing on get(0).
        return !ad.getClickThroughUrl().isEmpty() && ad.getClickThroughUrl().get(0) != null;
    }
}
