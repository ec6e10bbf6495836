package com.obderen.markup;

import com.obderen.sdk.SdkException;

/**
 * Thrown when the ad server answers with no markup
 */
public class NoBannerException extends SdkException {

	public NoBannerException(String message)
	{
		super(message);
	}
}
