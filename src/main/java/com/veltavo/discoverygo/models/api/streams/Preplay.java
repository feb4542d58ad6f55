/*
 * Holds one playback session's preplay data: a URL prefix, a raw ads map, a session id and a list
 * of view URLs. getAdBreaks turns the "breaks" entry of the ads map into AdBreak objects on its
 * first call. It keeps only breaks with a non-negative duration, sorts them by start time and
 * caches the result. Parcels carry prefix, ads, sid and videoView in that order. The adBreaks
 * cache is not parcelled, so an unparcelled copy rebuilds it from ads on its next getAdBreaks
 * call.
 */
package com.veltavo.discoverygo.models.api.streams;

import android.os.Parcel;
import android.os.Parcelable;

import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.annimon.stream.Stream;
import com.veltavo.models.api.streams.AdBreak;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IAdContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Preplay class
 * <pre class="prettyprint">
 * {
 *      "prefix": "%%HOST%%/playback",
 *      "ads": {},
 *      "sid": "fb9a7a3b26c74582b5737670f42219a1",
 *      "videoView": {}
 * }
 * </pre>
 *
 * @see com.veltavo.discoverygo.models.api.streams.VendorAttributes the VendorAttributes class
 * @see com.veltavo.discoverygo.models.api.streams.UplynkAttributes the UplynkAttribute class
 */
public class Preplay implements Parcelable
{
	/**
	 * Key in the ads map whose value is read as a list of maps, one map per ad break.
	 */
	private static final String BREAKS = "breaks";

	private String              prefix;
	private Map                 ads;
	private String              sid;
	private List<String>        videoView;
	/**
	 * Cache filled by getAdBreaks; null means it has not been built yet for this instance.
	 */
	private List<IAdBreak>      adBreaks;

	public String getPrefix()
	{
		return this.prefix;
	}

	public String getSessionId()
	{
		return this.sid;
	}

	public Map getAds()
	{
		return this.ads;
	}

	public List<String> getVideoViewUrl()
	{
		return this.videoView;
	}

	public List<IAdBreak> getAdBreaks()
	{
		// Returning the cached list means the ads map is parsed only once per instance.
		if ( this.adBreaks != null )
		{
			return this.adBreaks;
		}

		// Example: break maps with start times 600, 0 and 300 and durations 30, -1 and 15 give two
		// breaks. The filter drops the one at 0, and the sort returns the 300 break before the 600
		// break.
		this.adBreaks = new ArrayList<>();
		// the casts pick the overload, since the stream methods all share one name
		Stream.of( (ArrayList<Map>)this.ads.get( BREAKS ) )
				     .map( (Function<Map, AdBreak>) AdBreak::new )
				     .filter( (Predicate<AdBreak>) element -> element.getDuration() >= 0d )
				     .forEach( (Consumer<AdBreak>) this.adBreaks::add );
		// The breaks are kept in the order of their start times.
		this.adBreaks = Stream.of( this.adBreaks ).sorted( com.annimon.stream.ComparatorCompat.comparing( IAdContainer::getStartTime ) ).toList();

		return this.adBreaks;
	}

	/**
	 * Reads prefix, ads, sid and videoView in the order writeToParcel writes them; reordering
	 * either side would shift every later field.
	 */
	public Preplay ( Parcel in )
	{
		this.prefix = in.readString();
		this.ads = (Map)in.readValue( Map.class.getClassLoader() );
		this.sid = in.readString();
		this.videoView = (List<String>) in.readValue( List.class.getClassLoader() );
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// This order must match the Parcel constructor.
		dest.writeString( this.prefix );
		dest.writeValue( this.ads );
		dest.writeString( this.sid );
		dest.writeValue( this.videoView );
	}

	public static final Parcelable.Creator<Preplay> CREATOR = new Parcelable.Creator<Preplay>()
	{
		@Override
		public Preplay createFromParcel( Parcel parcel )
		{
			return new Preplay( parcel );
		}

		@Override
		public Preplay[] newArray( int size )
		{
			return new Preplay[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}
}
