package com.veltavo.models.api;

import com.veltavo.ads.GsonUtility;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.ICollectionSerializable;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IUserContent;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An entry of a user's list (watch later, favorites, continue watching) as the API stores it: the
 * content's id and type, and for a marker entry the id of its video.
 */
public class UserContent extends MediaContent implements IUserContent
{
    public static class CollectionSerializer extends ArrayList<UserContent> implements ICollectionSerializable<UserContent>
    {
        @Override
        public Collection<UserContent> fromJsonAsList(String json)
        {
            return GsonUtility.getGson().fromJson( json, (new TypeToken<ArrayList<UserContent>>(){}.getType()) );
        }

        @Override
        public Collection<UserContent> fromJsonAsList(Reader reader)
        {
            return GsonUtility.getGson().fromJson( reader, (new TypeToken<ArrayList<UserContent>>(){}.getType()) );
        }
    }

    private String videoId;

    public String getVideoId()
    {
        return videoId;
    }

    protected UserContent()
    {
    }

    /**
     * Keeps the content's own type, which the MediaContent copy resets to NULL.
     */
    public UserContent(IMediaContent copy)
    {
        super( copy );
        if ( copy == null )
        {
            return;
        }
        this.setType( copy.getType() );
        // A My Videos item has no type string, only its own show/video type: the entry takes the
        // type of the content it wraps.
        if ( copy.getTypeEnum() == TypeEnum.MYVIDEOS_SHOW ) this.setTypeEnum( TypeEnum.SHOW );
        if ( copy.getTypeEnum() == TypeEnum.MYVIDEOS_VIDEO ) this.setTypeEnum( TypeEnum.VIDEO );
    }

    public static UserContent fromMedia(MediaContent media)
    {
        return new UserContent( media );
    }

    public static String toJson(Collection<UserContent> items)
    {
        return GsonUtility.getGson().toJson( items );
    }
}
