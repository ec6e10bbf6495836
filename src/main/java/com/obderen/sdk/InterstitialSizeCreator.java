/*
 * Rebuilds InterstitialSize values from parcels and creates typed arrays. The raw Creator methods
 * delegate to the typed helpers.
 */
package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class InterstitialSizeCreator implements Parcelable.Creator {

	public InterstitialSize readFromParcel(Parcel source) {
		int intValue = source.readInt();
		// The parcelled int indexes values(), so a value outside 0 to 6 throws
		// ArrayIndexOutOfBoundsException.
		InterstitialSize value = InterstitialSize.values()[intValue];
		return value;
	}
	
	public InterstitialSize[] newSizeArray(int size) {
		return new InterstitialSize[size];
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
