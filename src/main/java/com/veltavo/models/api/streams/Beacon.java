/*
 * Models one tracking beacon: its URL, its type and the stream time in seconds at which it should
 * fire, plus flags a caller sets once the beacon is sent and once a response comes back. The send
 * time is fixed at construction. It is either given directly or derived from an ad or ad break
 * through the type-driven switch in setSendTime.
 */
package com.veltavo.models.api.streams;

import com.veltavo.models.enums.BeaconActionEnum;
import com.veltavo.models.enums.BeaconTypeEnum;
import com.veltavo.models.interfaces.api.streams.IAdContainer;
import com.veltavo.models.interfaces.api.streams.IBeacon;

public class Beacon implements IBeacon {
    private BeaconTypeEnum type;
    /**
     * isSent and isResponseReceived start false, and action starts null, until their setters run.
     */
    private boolean isSent;
    private boolean isResponseReceived;
    private BeaconActionEnum action;
    private String beaconUrl;
    private float sendTime;

    /**
     * Derives the send time from the container; type must be assigned before setSendTime runs
     * because it switches on this.getType(), and a null type would make that switch throw.
     */
    public Beacon(IAdContainer adContainer, BeaconTypeEnum type, String beaconUrl) {
        this.type = type;
        this.beaconUrl = beaconUrl;
        this.sendTime = setSendTime(adContainer);
    }

    /**
     * Takes the send time in whole seconds, widened to float; no container is consulted.
     */
    public Beacon(int sendTime, BeaconTypeEnum type, String beaconUrl) {
        this.type = type;
        this.beaconUrl = beaconUrl;
        this.sendTime = sendTime;
    }
    @Override
    public BeaconActionEnum getAction() {
        return this.action;
    }

    @Override
    public void setAction(BeaconActionEnum beaconAction) {
        this.action = beaconAction;
    }

    @Override
    public BeaconTypeEnum getType() {
        return this.type;
    }

    @Override
    public String getBeaconUrl() {
        return this.beaconUrl;
    }

    @Override
    public boolean isSent() {
        return this.isSent;
    }

    @Override
    public void setIsSent(boolean isSent) {
        this.isSent = isSent;
    }

    @Override
    public boolean isResponseReceived() {
        return this.isResponseReceived;
    }

    @Override
    public void setIsResponseReceived(boolean isResponseReceived) {
        this.isResponseReceived = isResponseReceived;
    }

    @Override
    public float getSendTime() {
        return this.sendTime;
    }

    /**
     * Method looks at the beacon type, then returns where on the media vs duration it happens
     * @param container Can be either the adBreak OR the Ad
     * */
    private float setSendTime(IAdContainer container) {
        // Quartile types add that fraction of the duration to the start time. For example, start
        // 30 and duration 20 give 35, 40, 45 and 50 for first quartile, midpoint, third quartile
        // and complete. Every other type, including both impressions, fires at the start time.
        float seconds;
        switch (this.getType()) {
            case AD_BREAK_IMPRESSION:
                seconds = (float) container.getStartTime();
                break;
            case AD_IMPRESSION:
                seconds = (float) container.getStartTime();
                break;
            case AD_FIRST_QUARTILE:
                seconds = (float) (container.getStartTime() + container.getDuration() * .25);
                break;
            case AD_MIDPOINT:
                seconds = (float) (container.getStartTime() + container.getDuration() * .50);
                break;
            case AD_THIRD_QUARTILE:
                seconds = (float) (container.getStartTime() + container.getDuration() * .75);
                break;
            case AD_COMPLETE:
                seconds = (float) (container.getStartTime() + container.getDuration());
                break;
            default:
                seconds = (float) container.getStartTime();
                break;
        }
        return seconds;
    }

    @Override
    public String toString() {
        // Send time is printed with three decimals.
        return String.format("BeaconType: %s | Beacon Url: %s | sendTime: %.3f | isSent: %s",
                this.getType().getValue(), this.getBeaconUrl(), this.getSendTime(), this.isSent());
    }

}
