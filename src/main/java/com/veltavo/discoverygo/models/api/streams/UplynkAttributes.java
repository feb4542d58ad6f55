/*
 * Pairs a Preplay response with a ping URL so both travel together through a Parcel.
 * VendorAttributes holds one of these in its upLynk field, and the nested objects are parcelled
 * through writeValue and readValue.
 */
package com.veltavo.discoverygo.models.api.streams;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * UplynkAttributes class
 * <pre class="prettyprint">{
 *      "pingUrl": "%%HOST%%/ping",
 *      "preplay": {}
 * }</pre>
 *
 * @see com.veltavo.discoverygo.models.api.streams.VendorAttributes the VendorAttributes class
 */
public class UplynkAttributes implements Parcelable
{
	private Preplay preplay;
	private String  pingUrl;

	public Preplay getPreplay()
	{
		return this.preplay;
	}

	public String getPingUrl()
	{
		return this.pingUrl;
	}

	public UplynkAttributes() {}

	/**
	 * Reads preplay, then pingUrl, matching writeToParcel; Preplay's class loader lets readValue
	 * resolve its CREATOR.
	 */
	protected UplynkAttributes(Parcel in)
	{
		this.preplay = (Preplay)in.readValue( Preplay.class.getClassLoader() );
		this.pingUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// writeValue records a type marker with the object, so a null preplay round-trips as null.
		dest.writeValue( this.preplay );
		dest.writeString( this.pingUrl );
	}

	public static final Parcelable.Creator<UplynkAttributes> CREATOR = new Parcelable.Creator<UplynkAttributes>()
	{
		@Override
		public UplynkAttributes createFromParcel(Parcel in)
		{
			return new UplynkAttributes( in );
		}

		@Override
		public UplynkAttributes[] newArray(int size)
		{
			return new UplynkAttributes[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}
}
