/*
 * A deprecated enum with the same seven sizes and ad type ids as BannerAdSize. It is parcelled the
 * same way, by ordinal, through InterstitialSizeCreator, so the order of the constants must stay
 * fixed.
 */
package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

@Deprecated
public enum InterstitialSize implements Parcelable {
	SIZE_300x50(300, 50, 4),
    SIZE_320x50(320, 50, 5),
    SIZE_300x250(300, 250, 6),
    SIZE_320x480(320, 480, 7),
    SIZE_480x320(480, 320, 8),
    SIZE_768x1024(768, 1024, 9),
    SIZE_1024x768(1024, 768, 10);
    
    public static final EnumSet<InterstitialSize> ALL_SIZES = EnumSet.of(SIZE_300x50, SIZE_320x50, SIZE_300x250, SIZE_320x480, SIZE_480x320, SIZE_768x1024, SIZE_1024x768);

    public static final Parcelable.Creator CREATOR = new InterstitialSizeCreator();
    private int adTypeId;
    
    private int width;
    private int height;
	
	private InterstitialSize(int _width, int _height, int _adTypeId) {
		this.width = _width;
		this.height = _height;
		this.adTypeId = _adTypeId;
	}

	@Override
	public int describeContents() {
		return 0;
	}
    
	@Override
	public String toString() {
		// SIZE_300x50 prints as "[InterstitialSize width=300 height=50 adTypeId=4]".
		return String.format("[InterstitialSize width=%d height=%d adTypeId=%d]", this.width, this.height, this.adTypeId);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the ordinal travels in the parcel. For example, SIZE_1024x768 writes 6.
		dest.writeInt(this.ordinal());
	}
}
