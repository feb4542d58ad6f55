/*
 * Keeps a user's list of saved shows or videos (MyVideosItem) tagged with a type string from
 * MyVideosTypeEnum. The class extends ArrayList, but the methods defined here work on the separate
 * items field through getItems, which creates an empty list on first access. New items go to the
 * front, and lookups scan for the first item whose id matches. Next and previous navigation uses
 * positions in that same list. Only type and items are parcelled; the pagination and tag fields
 * are transient. fromJsonAsList parses a JSON array into a new collection and leaves this object
 * unchanged.
 */
package com.veltavo.discoverygo.models.myvideos;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.ads.GsonUtility;
import com.veltavo.discoverygo.models.api.EmbedPagination;
import com.veltavo.discoverygo.models.api.interfaces.ICollection;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.api.Video;
import com.veltavo.models.interfaces.ICollectionSerializable;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * MyVideos Class
 * <pre class="prettyprint">[ {}.. ]</pre>
 *
 * @see com.veltavo.discoverygo.models.api.interfaces.ICollection ICollection
 */
public class MyVideos extends ArrayList<MyVideosItem> implements Parcelable, ICollection, ICollectionSerializable<MyVideosItem>
{
	private transient String              TAG = CrashlyticsLogger.getTag( getClass() );

	/**
	 * Stored as the enum's string value; getType maps it back with fromValue.
	 */
	private           String              type;
	private           List<MyVideosItem>  items;
	/**
	 * Not written to the Parcel, so it is null after unparcelling.
	 */
	private transient EmbedPagination     embedPagination;

	/**
	 * Create MyVideos object from a Parcel
	 *
	 * @param in Parcel Parcelable object
	 */
	protected MyVideos( Parcel in )
	{
		this.type = in.readString();
		// readList fills an existing list, so the list must be created first.
		this.items = new ArrayList<>();
		in.readList( this.items, MyVideosItem.class.getClassLoader() );
	}
	/**
	 *
	 * @param mvte the type of MyVideos object
	 */
	public MyVideos( MyVideosTypeEnum mvte )
	{
		super();

		this.type = mvte.getValue();
	}

	/**
	 * Get the type
	 *
	 * @return MyVideosTypeEnum the type variable as an enum value
	 */
	public MyVideosTypeEnum getType()
	{
		return MyVideosTypeEnum.fromValue( this.type );
	}

	/**
	 * Keeps only the first max items. Zero, negative values or max at or above the size leave the
	 * list as is. Example: with 5 items, max 3 keeps indices 0 to 2 as a subList view of the old
	 * list.
	 */
	public void setMaxItems( int max )
	{
		if ( max > 0 && max < this.getItems().size() )
		{
			this.items = this.getItems().subList( 0, max );
		}
	}

	@Override
	public List<MyVideosItem> getItems()
	{
		// Lazy creation means callers never get null, even after Gson or the enum constructor left
		// items unset.
		if ( this.items == null )
		{
			this.items = new ArrayList<>();
		}
		return this.items;
	}

	@Override
	public void setItems( List items )
	{
		this.items = items;
	}

	@Override
	public EmbedPagination getEmbedPagination()
	{
		return this.embedPagination;
	}

	@Override
	public void setEmbedPagination( EmbedPagination embedPagination )
	{
		this.embedPagination = embedPagination;
	}

	@Override
	public void writeToParcel( Parcel parcel, int i )
	{
		parcel.writeString( this.type );
		parcel.writeList( items );
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Rejects an item whose id is already present. Otherwise it inserts at index 0, so
	 * removeLastItem drops the earliest item added this way.
	 */
	public boolean addItem( MyVideosItem item )
	{
		if ( this.getItem( item.getId() ) != null )
		{
			return false;
		}

		CrashlyticsLogger.logError( String.format( "addItem( %s - %s ) >>>>>", item.getId(), item.getItem().getName() ) );
		this.getItems().add( 0, item );
		return true;
	}

	public boolean updateItem( MyVideosItem item )
	{
		// Replaces the first item with the same id in place, so its position is kept.
		int position = this.getItemPosition( item.getId() );
		if ( position != -1 )
		{
			CrashlyticsLogger.logError( String.format( "updateItem( %s - %s ) >>>>>", item.getId(), item.getItem().getName() ) );
			this.getItems().set( position, item );
			return true;
		}

		return false;
	}

	/**
	 * Null or empty ids match nothing; only the first item with a matching id is removed.
	 */
	public boolean removeItem( String id )
	{
		if ( id == null || id.isEmpty() )
		{
			return false;
		}

		Iterator<MyVideosItem> iterator = this.getItems().iterator();
		while ( iterator.hasNext() )
		{
			MyVideosItem item = iterator.next();
			if ( id.equals( item.getId() ) )
			{
				CrashlyticsLogger.logError( String.format( "removeItem( %s - %s ) >>>>>", item.getId(), item.getItem().getName() ) );
				iterator.remove();
				return true;
			}
		}

		return false;
	}

	public boolean removeLastItem()
	{
		if ( this.getItems().size() > 0 )
		{
			this.getItems().remove( this.getItems().size() - 1 );
			return true;
		}

		return false;
	}

	public MyVideosItem getItem( String id )
	{
		int position = this.getItemPosition( id );
		if ( position != -1 )
		{
			return this.getItems().get( position );
		}

		return null;
	}

	/**
	 * Returns -1 for a null or empty id or when nothing matches. The comparison calls id.equals,
	 * so items with a null id never match.
	 */
	public int getItemPosition( String id )
	{
		if ( id == null || id.isEmpty() )
		{
			return -1;
		}

		int position = 0;
		for ( MyVideosItem item : this.getItems() )
		{
			if ( id.equals( item.getId() ) )
			{
				return position;
			}
			++position;
		}

		return -1;
	}

	@Override
	public void clear()
	{
		this.getItems().clear();
	}

	/**
	 * Finds an item whose id matches and returns the item delta positions away. Example: with ids
	 * a, b, c, getNextItem("c") computes position 3, outside the list, and gets null;
	 * getPrevItem("b") returns a.
	 */
	private MyVideosItem getNextPrevItem( String id, int delta )
	{
		if ( id == null || id.isEmpty() )
			return null;

		for ( int i = 0; i < this.getItems().size(); ++i )
		{
			if ( id.equals( this.getItems().get( i ).getId() ) )
			{
				int pos = i + delta;
				if ( pos >= 0 && pos < this.getItems().size() )
				{
					return this.getItems().get( pos );
				}
			}
		}

		return null;
	}

	public MyVideosItem getNextItem( String id )
	{
		return getNextPrevItem( id, 1 );
	}

	public MyVideosItem getPrevItem( String id )
	{
		return getNextPrevItem( id, -1 );
	}

	@Override
	public Collection<MyVideosItem> fromJsonAsList( String json )
	{
		// The TypeToken keeps the generic element type so Gson builds MyVideosItem objects rather
		// than maps.
		Type type = new TypeToken<ArrayList<MyVideosItem>>(){}.getType();
		return GsonUtility.getGson().fromJson( json, type );
	}

	@Override
	public Collection<MyVideosItem> fromJsonAsList( Reader reader )
	{
		Type type = new TypeToken<ArrayList<MyVideosItem>>(){}.getType();
		return GsonUtility.getGson().fromJson( reader, type );
	}

	public static final Parcelable.Creator<MyVideos> CREATOR = new Parcelable.Creator<MyVideos>()
	{
		@Override
		public MyVideos createFromParcel( Parcel parcel )
		{
			return new MyVideos( parcel );
		}

		@Override
		public MyVideos[] newArray( int i )
		{
			return new MyVideos[i];
		}
	};
}
