/*
 * SAX handler that fills a ProfileResult from a profileInfo element's pipe-separated args. A first
 * field of F selects type 6, where the fourth field, U or A, decides which fields follow; any
 * other first field is read as the type 5 layout. Both layouts then set userId and an
 * XML-unescaped userName from fields 2 and 3, and format a birthday from six comma-separated date
 * parts. An exception is logged, and the fields set before it are kept.
 */
package com.raltelin.multichat.session;

import java.util.Calendar;
import java.util.Objects;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ProfileHandler extends BaseHandler
{
  final ParseContext parent;
  private final ProfileResult profileData = new ProfileResult(Objects.requireNonNull(new Scope()));

  public ParsedResult getResult()
  {
    return this.profileData;
  }

  ProfileHandler(ParseContext context)
  {
    super(context);
    this.parent = context;
  }

  public void characters(char[] ch, int start, int length)
  {
  }

  public void endDocument()
  {
  }

  public void endElement(String uri, String localName, String qName)
  {
  }

  public void startDocument()
  {
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    try
    {
      if (localName.equalsIgnoreCase("profileInfo"))
      {
        String[] args = CommonUtilFunctions.splitByString(attributes.getValue("args"), "|");
        // These zero defaults are used unless the F/U layout supplies field 7.
        String[] dateParts = { "00", "00", "00", "00", "00", "00" };
        // Read before the layout is known; in the type 5 layout the same field becomes screenName.
        String kind = args[3];
        if (args[0].equalsIgnoreCase("F"))
        {
          // An F record whose kind is neither U nor A sets only the common fields below and leaves
          // type unchanged.
          if (kind.equals("U"))
          {
            this.profileData.type = 6;
            this.profileData.userId = args[1];
            this.profileData.userName = args[2];
            this.profileData.userType = kind;
            this.profileData.gender = args[4];
            this.profileData.work = args[5];
            // Only this branch replaces dateParts; fewer than six parts make the indexing below
            // throw, which is caught and logged.
            dateParts = CommonUtilFunctions.splitByString(args[6], ",");
            this.profileData.location = args[7];
            this.profileData.screenName = args[8];
            this.profileData.isFriend = args[9];
            this.profileData.category = args[10];
            this.profileData.defaultPic = "0";
            this.profileData.picHash = "";
          }
          else if (kind.equals("A"))
          {
            this.profileData.type = 6;
            this.profileData.userId = args[1];
            this.profileData.userName = args[2];
            this.profileData.userType = kind;
            this.profileData.category = args[4];
            this.profileData.work = args[5];
            this.profileData.defaultPic = "0";
            this.profileData.picHash = "";
          }
        }
        else
        {
          // The type 5 layout needs at least 13 fields, read from indexes 3 to 12.
          this.profileData.type = 5;
          this.profileData.category = "";
          this.profileData.screenName = args[3];
          this.profileData.location = args[4];
          this.profileData.followers = args[5];
          this.profileData.friends = args[6];
          this.profileData.statusesCount = args[7];
          this.profileData.work = args[8];
          this.profileData.defaultPic = args[9];
          this.profileData.picHash = args[10];
          this.profileData.isFollowing = args[11];
          this.profileData.isFollower = args[12];
        }
        // Overwrites the F branches' userId and userName with the same fields, with the name now
        // unescaped.
        this.profileData.userId = args[1];
        this.profileData.userName = CommonUtilFunctions.unescapeXml(args[2]);
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE and SECOND; the month is 1-based in the data.
        calendar.set(1, Integer.parseInt(dateParts[0]));
        calendar.set(2, Integer.parseInt(dateParts[1]) - 1);
        calendar.set(5, Integer.parseInt(dateParts[2]));
        calendar.set(11, Integer.parseInt(dateParts[3]));
        calendar.set(12, Integer.parseInt(dateParts[4]));
        calendar.set(13, Integer.parseInt(dateParts[5]));
        this.profileData.birthday = CommonUtilFunctions.formatTimestamp(calendar);
      }
      return;
    }
    catch (Exception e)
    {
      // Catches missing fields and bad numbers alike; birthday is not set when this happens.
      CommonUtilFunctions.logDebug("Error parseando Profile Info", e.getMessage());
    }
  }
}
