/*
 * Wraps one entry of a collection. It holds a settable IContentModel and a public CuratedRowItem,
 * and parcels both after the base fields. The iContentModel field is transient, which only affects
 * serializers that honour that modifier. It is still written to Parcels through writeValue, so any
 * object set there must be something a Parcel can write.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.ICollectionItem;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;

public class CollectionItem extends ContentModel implements ICollectionItem {

    private transient IContentModel iContentModel;

    @Override
    public IContentModel getItem() {
        return iContentModel;
    }

    @Override
    public void setItem(IContentModel item) {
        iContentModel = item;
    }

    public CuratedRowItem item;

    public CollectionItem() {
        super();
    }

    protected CollectionItem(Parcel in) {
        super(in);
        // The read order matches writeToParcel: the IContentModel first, then the CuratedRowItem.
        // Both are read with writeValue-style tags, so a null in either one round-trips as null.
        iContentModel = (IContentModel) in.readValue(IContentModel.class.getClassLoader());
        item = (CuratedRowItem) in.readValue(CuratedRowItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(iContentModel);
        dest.writeValue(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CollectionItem> CREATOR = new Parcelable.Creator<CollectionItem>() {
        @Override
        public CollectionItem createFromParcel(Parcel in) {
            return new CollectionItem(in);
        }

        @Override
        public CollectionItem[] newArray(int size) {
            return new CollectionItem[size];
        }
    };
}
