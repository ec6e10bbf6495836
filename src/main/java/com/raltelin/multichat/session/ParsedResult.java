package com.raltelin.multichat.session;

/**
 * Base for parse results. type stays 0 unless a handler sets it; handlers here use 5 or 6.
 */
public class ParsedResult
{
  public int type;

  public ParsedResult()
  {
    this.type = 0;
  }
}
