/*
 * Checked exception carrying a numeric code; the no-argument form uses code 1001 and no message.
 */
package com.raltelin.multichat.parser;

public class MultichatException extends Exception
{
  private int code;

  public MultichatException(String message, int code)
  {
    super(message);

    this.code = code;
  }

  public MultichatException()
  {
    this.code = 1001;
  }

  public int getCode()
  {
    return this.code;
  }
}
