/*
 * Outer holder of vendor stream attributes, carrying one UplynkAttributes under upLynk. Parcelling
 * it writes the nested UplynkAttributes, which in turn writes its Preplay, so the whole tree
 * round-trips through one call.
 */
package com.veltavo.discoverygo.models.api.streams;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * VendorAttributes class
 * <pre class="prettyprint">{
 *      "upLynk": {}
 * }</pre>
 *
 * @see com.veltavo.discoverygo.models.api.streams.UplynkAttributes the UplynkAttributes class
 */
public class VendorAttributes implements Parcelable
{
	private UplynkAttributes upLynk;

	public UplynkAttributes getUpLynk()
	{
		return this.upLynk;
	}

	public VendorAttributes() {}

	/**
	 * UplynkAttributes' class loader lets readValue find that class's CREATOR when rebuilding the
	 * nested object.
	 */
	protected VendorAttributes(Parcel in)
	{
		this.upLynk = (UplynkAttributes)in.readValue( UplynkAttributes.class.getClassLoader() );
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue( this.upLynk );
	}

	public static final Parcelable.Creator<VendorAttributes> CREATOR = new Parcelable.Creator<VendorAttributes>()
	{
		@Override
		public VendorAttributes createFromParcel(Parcel in)
		{
			return new VendorAttributes( in );
		}

		@Override
		public VendorAttributes[] newArray(int size)
		{
			return new VendorAttributes[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}
}
