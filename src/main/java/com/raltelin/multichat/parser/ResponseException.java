/*
 * Checked exception holding a numeric code, which is 1004 when built without arguments.
 */
package com.raltelin.multichat.parser;

public class ResponseException extends Exception
{
  private int code;

  public ResponseException(String message, int code)
  {
    super(message);

    this.code = code;
  }

  public ResponseException()
  {
    this.code = 1004;
  }
}
