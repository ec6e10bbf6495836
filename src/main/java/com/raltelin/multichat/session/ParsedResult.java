package com.raltelin.multichat.session;

/**
 * Base for parse results and request models. type is the service id (2 YHO, 3 FBK, 4 GTK, 5 TWT,
 * 6 FBS); ProtocolConverter.parseMessage sets it from the reply's service field, and some
 * handlers set 5 or 6 from the record layout.
 */
public class ParsedResult
{
  public int type;

  public ParsedResult()
  {
    this.type = 0;
  }
}
