package com.obderen.sdk;

/**
 * Class used for exceptions thrown by this library
 */
public class SdkException extends RuntimeException {

	public SdkException()
	{
		super();
	}

	public SdkException(String message)
	{
		super(message);
	}
}
