/*
 * Rebuilds BannerAdSize values from parcels and creates typed arrays. The raw Creator methods
 * delegate to the typed helpers.
 */
package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class BannerAdSizeCreator implements Parcelable.Creator {

	public BannerAdSize readFromParcel(Parcel source) {
		int intValue = source.readInt();
		// The int read from the parcel indexes values(), so a value outside 0 to 6 throws
		// ArrayIndexOutOfBoundsException.
		BannerAdSize value = BannerAdSize.values()[intValue];
		return value;
	}
	
	public BannerAdSize[] newSizeArray(int size) {
		return new BannerAdSize[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return this.readFromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return this.newSizeArray(size);
	}

}
