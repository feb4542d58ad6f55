/*
 * Holds the episode list of one season, its season number and the pagination used to fetch more
 * episodes, with ICollection letting paging code set pagination and replace or append episodes. It
 * extends no base model, so it parcels only its own three fields, in the order season number,
 * items, pagination, which the Parcel constructor reads back in the same order.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.interfaces.ICollection;

import java.util.ArrayList;
import java.util.List;

//this class represents the episodes list of a particular season
public class SeasonEpisode implements Parcelable, ICollection {

    /**
     * Boxed, so it may be null; writeValue and readValue keep that null across a parcel.
     */
    private Integer seasonnumber;
    private List<Video> items;
    private EmbedPagination episodesPagination;

    public List<Video> getItems() {
        return items;
    }

    @Override
    public EmbedPagination getEmbedPagination() {
        return episodesPagination;
    }

    /**
     * Copies newItems into a new ArrayList, so later addItems calls append to this object's own
     * list and never to the caller's; a null newItems throws NullPointerException.
     */
    @Override
    public void setItems(List newItems) {
        items = new ArrayList<>(newItems);
    }

    @Override
    public void setEmbedPagination(EmbedPagination embedPagination) {
        this.episodesPagination = embedPagination;
    }

    /**
     * Appends to the current list, which exists only after setItems or parcel reading, since the
     * default constructor leaves items null.
     */
    public void addItems(List items) {
        getItems().addAll(items);
    }

    public Integer getSeasonnumber() {
        return seasonnumber;
    }

    public SeasonEpisode() {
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
        dest.writeValue(seasonnumber);
        dest.writeList(items);
        dest.writeValue(episodesPagination);
    }

    protected SeasonEpisode(Parcel in) {
        seasonnumber = (Integer) in.readValue(Integer.class.getClassLoader());
        items = new ArrayList<>();
        in.readList(items, Video.class.getClassLoader());
        episodesPagination = (EmbedPagination) in.readValue(EmbedPagination.class.getClassLoader());
    }

    public static final Creator<SeasonEpisode> CREATOR = new Creator<SeasonEpisode>() {
        @Override
        public SeasonEpisode createFromParcel(Parcel in) {
            return new SeasonEpisode(in);
        }

        @Override
        public SeasonEpisode[] newArray(int size) {
            return new SeasonEpisode[size];
        }
    };
}
