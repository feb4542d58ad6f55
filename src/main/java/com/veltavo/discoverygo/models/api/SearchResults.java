/*
 * Wraps a list of search results together with the total hit count, exposing both through getters
 * only. The Parcel constructor reads the results list and then the count, matching the order
 * writeToParcel uses after the ContentModel fields.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;

import java.util.ArrayList;
import java.util.List;

public class SearchResults extends ContentModel {

    public SearchResults() {
    }

    private List<SearchResult> results;
    /**
     * Zero unless set by field population or read from a parcel.
     */
    private int totalHits;

    public List<SearchResult> getSearchResults() {
        return results;
    }

    public int getTotalHits() {
        return totalHits;
    }

    /*************************************************************************************************************
     * Parcelable
     *************************************************************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(results);
        dest.writeInt(totalHits);
    }

    protected SearchResults(Parcel in) {
        super(in);
        // Read into a new list, so results are non-null after unparceling, with each entry rebuilt
        // using SearchResult's class loader.
        results = new ArrayList<>();
        in.readList(results, SearchResult.class.getClassLoader());
        totalHits = in.readInt();
    }

    public static final Parcelable.Creator<SearchResults> CREATOR = new Parcelable.Creator<SearchResults>() {
        @Override
        public SearchResults createFromParcel(Parcel in) {
            return new SearchResults(in);
        }

        @Override
        public SearchResults[] newArray(int size) {
            return new SearchResults[size];
        }
    };






}
