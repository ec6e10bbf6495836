/*
 * SAX handler building a Category of UserInfo entries. An ntfcList element sets the header fields
 * and type 6. Every other element is read as a record of at least 13 pipe-separated fields, whose
 * second field decides which optional fields are filled. The thirteenth field is a comma-separated
 * date used both for the entry key and, once formatted, for the country field.
 */
package com.raltelin.multichat.session;

import java.util.Calendar;
import java.util.Objects;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

class NotificationHandler extends BaseHandler
{
  final ParseContext parent;
  private final Category notificationData = new Category(Objects.requireNonNull(new Scope()));

  public ParsedResult getResult()
  {
    return this.notificationData;
  }

  NotificationHandler(ParseContext context)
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
    // Exact, case-sensitive name match; every other element is treated as a record.
    if (localName.equals("ntfcList"))
    {
      this.notificationData.name = attributes.getValue("syncId");
      this.notificationData.label = attributes.getValue("count");
      this.notificationData.type = 6;
    }
    else
    {
      String[] args = new String[1];
      args[0] = "00,00,00,00,00,00";
      args = CommonUtilFunctions.splitByString(attributes.getValue("args"), "|");
      // Records with a null split or fewer than 13 fields are skipped.
      if (args == null || args.length < 13)
        return;
      UserInfo notification = new UserInfo(Objects.requireNonNull(new Scope()));
      notification.nickname = args[0];
      notification.email = args[1];
      notification.phone = args[2];
      notification.address = args[3];
      notification.website = args[4];
      notification.city = args[5];
      notification.state = args[6];
      notification.bio = args[7];
      // A second field of P, A or U fills avatar, createdAt, updatedAt and status from fields 9 to
      // 12. F fills only zip from field 9. Any other value leaves these fields unset.
      if ((notification.email.equalsIgnoreCase("P")) || (notification.email.equalsIgnoreCase("A")) || (notification.email.equalsIgnoreCase("U")))
      {
        notification.avatar = args[8];
        notification.createdAt = args[9];
        notification.updatedAt = args[10];
        notification.status = args[11];
      }
      else if (notification.email.equalsIgnoreCase("F"))
      {
        notification.zip = args[8];
      }
      String[] dateParts = CommonUtilFunctions.splitByChar(args[12], ',');
      // A date with fewer than six comma parts skips the record.
      if (dateParts == null || dateParts.length < 6)
        return;
      // The key is the nickname plus the six date parts joined: bob with 2012,3,5,14,7,9 gives
      // bob2012351479, so two records with the same nickname and second collide.
      notification.name = (notification.nickname + dateParts[0] + dateParts[1] + dateParts[2] + dateParts[3] + dateParts[4] + dateParts[5]);
      Calendar calendar = Calendar.getInstance();
      // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE
      // and SECOND. MONTH is zero-based, hence the minus 1. Milliseconds keep the current time's
      // value, and a non-numeric part throws NumberFormatException.
      calendar.set(1, Integer.parseInt(dateParts[0]));
      calendar.set(2, Integer.parseInt(dateParts[1]) - 1);
      calendar.set(5, Integer.parseInt(dateParts[2]));
      calendar.set(11, Integer.parseInt(dateParts[3]));
      calendar.set(12, Integer.parseInt(dateParts[4]));
      calendar.set(13, Integer.parseInt(dateParts[5]));
      notification.country = CommonUtilFunctions.formatTimestamp(calendar);
      try
      {
        // Any failure while storing is swallowed and the record is dropped.
        this.notificationData.entries.put(notification.name, notification);
      }
      catch (Throwable e)
      {
      }
    }
  }
}
