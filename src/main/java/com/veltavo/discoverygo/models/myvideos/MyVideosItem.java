/*
 * Represents one entry in a My Videos list: a MyVideosContentItem reference plus owner id, watch
 * position and an update time in epoch milliseconds. As an IMarker, it stores position in
 * milliseconds, converting from seconds when asked. Every public constructor routes its content
 * through setItem, which wraps any other model in a MyVideosContentItem, and then stamps the
 * current time. The Parcel carries timestamp, progress, item, progressInMs and userId in that
 * order. Id, name and type are read through the wrapped item, and equality compares ids.
 */
package com.veltavo.discoverygo.models.myvideos;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.ads.GsonUtility;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.interfaces.ICollectionItem;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.models.api.Image;
import com.veltavo.models.api.Link;
import com.veltavo.models.api.NetworkInfo;
import com.veltavo.models.api.UserContent;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.ISerializable;
import com.veltavo.models.interfaces.api.IGenre;
import com.veltavo.models.interfaces.api.IImage;
import com.veltavo.models.interfaces.api.IImageContainer;
import com.veltavo.models.interfaces.api.ILink;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.INetworkInfo;
import com.veltavo.models.interfaces.api.IShow;
import com.veltavo.models.interfaces.api.ISubgenre;
import com.veltavo.models.interfaces.api.IUserContent;
import com.veltavo.models.interfaces.api.IVideo;

import java.io.Reader;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

/**
 * MyVideosItem Class
 * <pre class="prettyprint">{@link Show}</pre>
 *
 * {
 *   "item": {},
 *   "userId": "userId",
 *   "timestamp": 139201920
 * }
 */
public class MyVideosItem implements Parcelable, ICollectionItem, ISerializable<MyVideosItem>, IMediaContent, IUserContent, IMarker
{
	private long                _progressWithoutAds;
	private String              userId;
	private MyVideosContentItem item;
	/**
	 * Set by two constructors and setProgress, and parcelled next to progressInMs.
	 */
	private float               progress;
	/**
	 * Position in milliseconds, returned by getPosition, getProgress and getProgressInMs alike.
	 */
	private long                progressInMs;
	/**
	 * Epoch milliseconds of the last update. Each public constructor sets it to the current time,
	 * and setUpdated replaces it.
	 */
	private long                timestamp;

    /****************************************
     * IMarker
     ****************************************/

    @Override public String      getId()       { MyVideosContentItem item = this.item; return (item != null) ? item.getId() : null; }
    /**
     * getId and setId return null or do nothing when item is null. The next two methods call
     * getItem directly and need item set.
     */
    @Override public void        setId( String id ) { MyVideosContentItem item = this.item; if ( item != null ) item.setId( id ); }
    @Override public String      getUserId()   { return userId;   }
    @Override public void        setUserId( String id )          { userId = id;   }
    @Override public String      getVideoId()                    { return getItem().getId();    }
    @Override public void        setVideoId( String videoId )     { getItem().setId( videoId );  }
    @Override public long        getPosition() { return progressInMs; }
    /**
     * Example: 90 with SECONDS stores 90000. Any other unit, including null, is taken as
     * milliseconds.
     */
    @Override public void        setPosition( long position, IMarker.TimeUnit timeUnit )
    {
		if ( timeUnit == IMarker.TimeUnit.SECONDS )    progressInMs = position * 1000;
		else                                           progressInMs = position;                   // MILLISECONDS
    }
	@Override public long        getTimestamp()      { return timestamp;      }
	@Override public IMarker.TimeUnit getTimeUnit() { return IMarker.TimeUnit.MILLISECONDS; }
	/**
	 * Joda builds the DateTime from epoch milliseconds in the default time zone.
	 */
	@Override public DateTime    getUpdated()        { return new DateTime( timestamp ); }
    @Override public void        setUpdated( DateTime date ) { timestamp = date.getMillis(); }


    /****************************************
     * Getters/Setters/hashCode/equals
     ****************************************/

	@Deprecated public long getProgress() { return progressInMs; }
    @Deprecated public long getProgressInMs() { return progressInMs; }
    @Deprecated public void setProgress( float progress ) { this.progress = progress; }

	/**
	 * Both methods delegate to item and need it non-null.
	 */
	@Override public TypeEnum             getTypeEnum()               { return this.item.getTypeEnum(); }
	@Override public void                 setType( String type )      { this.item.setType( type ); }

	@Override public IContentModel        getItem()                   { return this.item; }
	/**
	 * Keeps a MyVideosContentItem instance as given. Anything else, including null, gets wrapped
	 * in a new one, so item is never null afterwards.
	 */
	@Override public void                 setItem( IContentModel item )
	{
		if ( item instanceof MyVideosContentItem )    this.item = (MyVideosContentItem)item;
		else                                          this.item = new MyVideosContentItem( item );
    }

	public MyVideosItem( IContentModel item )
	{
		this.setItem( item );
		timestamp = System.currentTimeMillis();
	}

	/**
	 * Sets progress only; progressInMs stays 0 until set through setPosition or the three-argument
	 * constructor.
	 */
	public MyVideosItem( IContentModel item, float progress )
	{
		this.setItem( item );
		timestamp = System.currentTimeMillis();
		this.progress = progress;
	}

    public MyVideosItem( IContentModel item, float progress, long progressInMs )
    {
        this.setItem( item );
        timestamp = System.currentTimeMillis();
        this.progress = progress;
		this.progressInMs = progressInMs;
    }

	/**
	 * Reads timestamp, progress, item, progressInMs, userId in the order writeToParcel writes them.
	 * Fields outside the parcel come back at their defaults.
	 */
	protected MyVideosItem( Parcel in )
	{
		// Fields not in the Parcel, such as _progressWithoutAds, keep their defaults.
		timestamp = in.readLong();
		progress = in.readFloat();
		item = (MyVideosContentItem)in.readValue( MyVideosContentItem.class.getClassLoader() );
		progressInMs = in.readLong();
		userId = in.readString();
	}

	/**
	 * Copies an IVideo into a Video or an IShow into a Show before wrapping it. For a video with
	 * progress, the position is kept through setPosition, while setCompletion here discards its
	 * value. Any other media type leaves item null, which setItem wraps in an empty
	 * MyVideosContentItem.
	 */
	public MyVideosItem( IMediaContent mediaContent )
	{
		MyVideosContentItem item = null;

		// Checking IVideo first means a class implementing both interfaces is treated as a video.
		if ( IVideo.class.isAssignableFrom( mediaContent.getClass() ) )
		{
			IVideo video = (IVideo)mediaContent;
			item = new MyVideosContentItem( new Video( video ) );

			if ( video.getProgress() != null )
			{
				this.setCompletion( video.getProgress().getCompletion() );
				this.setPosition( video.getProgress().getPosition(), video.getProgress().getTimeUnit() );
			}
		}
		else if ( IShow.class.isAssignableFrom( mediaContent.getClass() ) )
		{
			item = new MyVideosContentItem( new Show( (IShow) mediaContent ) );
		}

		this.setItem( item );
		timestamp = System.currentTimeMillis();
	}

	@Override
	public void writeToParcel( Parcel parcel, int i )
	{
		// This order must match the Parcel constructor.
		parcel.writeLong( timestamp );
		parcel.writeFloat( progress );
		parcel.writeValue( item );
		parcel.writeLong( progressInMs );
		parcel.writeString( userId );
	}

	@Override
	public String toJson()
	{
		return GsonUtility.getGson().toJson( this );
	}

	@Override
	public MyVideosItem fromJson( String json )
	{
		// Both fromJson overloads return a new object and leave this one unchanged.
		return GsonUtility.getGson().fromJson( json, MyVideosItem.class );
	}

	@Override
	public MyVideosItem fromJson( Reader json )
	{
		return GsonUtility.getGson().fromJson( json, MyVideosItem.class );
	}

	@Override
	public String getName()
	{
		return this.getItem().getName();
	}

	@Override
	public void setName( String title )
	{
		this.getItem().setName( title );
	}

	public static IUserContent toUserContent( MyVideosItem myVideosItem )
	{
		// The cast to IMediaContent chooses that UserContent constructor, since this class also
		// implements IUserContent.
		return new UserContent( (IMediaContent)myVideosItem );
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
		{
			return true;
		}
		else if ( obj instanceof MyVideosItem == false )
		{
			return false;
		}

		MyVideosItem myVideosItem = (MyVideosItem)obj;

		// Compares ids only; this item's id must be non-null.
		return getId().equals( myVideosItem.getId() );
	}

	@Override
	public int hashCode()
	{
		// Built from item.hashCode, which depends only on the wrapped id, so it agrees with
		// equals.
		int result = 17;
		result = 23 * result + item.hashCode();
		result = 23 * result + item.hashCode();
		return result;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<MyVideosItem> CREATOR = new Parcelable.Creator<MyVideosItem>()
	{
		@Override
		public MyVideosItem createFromParcel( Parcel parcel )
		{
			return new MyVideosItem( parcel );
		}

		@Override
		public MyVideosItem[] newArray( int i )
		{
			return new MyVideosItem[i];
		}
	};

    //=============================================================================================
    // unused interface methods
    //=============================================================================================

    @Override
    public String getSlug() { return null; }

    @Override
    public boolean isAuthenticated() { return false; }

    @Override
    public List<? extends INetworkInfo> getNetworks() { return null; }

    @Override
    public void setNetworks( List<NetworkInfo> list ) {}

    @Override
    public String getSocialUrl() { return null; }

    @Override
    public void setSlug( String s ) {}

    @Override
    public String getType() { return null; }

    @Override
    public void setTypeEnum( TypeEnum typeEnum ) {}

    @Override
    public IImage getImage() { return null;  }

    @Override
    public void setImage( Image image ) {}

    @Override
    public Collection<? extends ILink> getLinks() { return null; }

    @Override
    public void setLinks( List<Link> list ) {}

    @Override
    public List<? extends IGenre> getGenres() { return null; }

    @Override
    public List<? extends ISubgenre> getSubgenres() { return null; }

    @Override
    public List<? extends IImageContainer> getAlternateImages() { return null; }

    /**
     * getCompletion always reports 0 and setCompletion discards its argument, so no completion
     * value is stored.
     */
    @Override
    public int getCompletion() { return 0; }

    @Override
    public void setCompletion( int completion ) { return; }
}
