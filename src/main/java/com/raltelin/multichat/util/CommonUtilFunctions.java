/*
 * Static helpers for a multi-service chat client. They convert presence codes and service ids to
 * and from three-letter codes, labels, icons and colors. They build SQL WHERE fragments from the
 * hide preferences and run roster and message searches through content URIs. They turn message
 * text into spans for links, contacts and hashtags, format server timestamps relative to the
 * server clock, and wipe stored rows for one service or for all of them. Shared state is a set of
 * public static flags plus a held Context: getContext prefers the one given to setContext and
 * otherwise uses the application's, and the dialog and query helpers go through it.
 * formatFeedTime, formatChatTime and formatDate all fall back to formatMonthDate and getMonthName
 * for their absolute form.
 */
package com.raltelin.multichat.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.CursorLoader;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.AllPicturesContract;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.ContactImageContract;
import com.raltelin.multichat.database.ContactInfoContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.FeedsNotificationContract;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.NotReadNotificationCountContract;
import com.raltelin.multichat.database.ProfileInfoContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.database.SyncIdContract;
import com.raltelin.multichat.database.UserFeedsContract;
import com.raltelin.multichat.database.UserGroupContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Location;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.ui.WebDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Every member is static, so the flags below are shared by every caller in the process.
 */
public class CommonUtilFunctions {
	
	public static boolean isFirstRun = false;
	/**
	 * Set by setContext and returned first by getContext. When it is null, getContext falls back
	 * to the application context.
	 */
	private static Context appContext;
	public static boolean isMenuVisible = false;
	public static boolean isSoundEnabled = true;
	public static boolean isNotifyOnly = false;
	public static float fontScale = 1.1f;
	/**
	 * Gates logDebug. Nothing in this class assigns it, so logDebug writes nothing while it keeps
	 * its initial false.
	 */
	private static boolean isLoggingEnabled = false;
	/**
	 * Read by openLink. When true, a link first opens a confirmation dialog; when false, it goes
	 * straight to a WebDialog.
	 */
	public static boolean isOpenLinkConfirm = false;
	/**
	 * Stays null until initResources runs.
	 */
	public static Resources resources;


	
	/**
	 * Maps a presence byte to a status drawable. Codes 2 to 4 share one icon, 5 and 6 share
	 * another, and 7 and 9 share a third. Any other code returns 0, including 8 and the 11 to 16
	 * codes that presenceStringToCode can produce, so a caller has to check for 0 before using the
	 * value as a resource.
	 */
	public static int getPresenceIcon(byte presence)
	{
		int iconId = 0;
		
		switch (presence)
		{
		case 1:
			iconId = R.drawable.new_status_online2;
			break;
		case 2:
		case 3:
		case 4:
			iconId = R.drawable.new_status_away2; 
			break;
		case 5:
		case 6:
			iconId = R.drawable.new_status_busy2; 
			break;
		case 7:
		case 9:
			iconId = R.drawable.new_status_offline2;
			break;
		case 10:
			iconId = R.drawable.new_displaypic_invisible_small;
			break;
		}
		return iconId;
	}
	
	/**
	 * Case-insensitive mapping from a three-letter status to a numeric code. Unknown strings and
	 * "OFF" both give the default 9, and a null status throws because equalsIgnoreCase is called
	 * on it. presenceCodeToString reverses the mapping for codes 1 to 6, 9 and 11 to 16.
	 */
	public static int presenceStringToCode(String status)
	{
		int retVal = 9;
		
		if(status.equalsIgnoreCase("ONL"))
		{
			retVal = 1;
		}
		
		else if(!status.equalsIgnoreCase("OFF"))
		{
			// Only strings other than ONL and OFF reach this chain. For example, "bsy" gives 5,
			// while "XYZ" matches nothing and keeps 9.
			if(status.equalsIgnoreCase("AWY"))
			{
				retVal = 2;
			}
			else if(status.equalsIgnoreCase("BRB"))
			{
				retVal = 3;
			}
			else if(status.equalsIgnoreCase("OTL"))
			{
				retVal = 4;
			}
			else if(status.equalsIgnoreCase("BSY"))
			{
				retVal = 5;
			}
			else if(status.equalsIgnoreCase("OTP"))
			{
				retVal = 6;
			}
			else if(status.equalsIgnoreCase("OFF"))
			{

			}

			else if(status.equalsIgnoreCase("NAH"))
			{
				retVal = 11;
			}
			else if(status.equalsIgnoreCase("NMD"))
			{
				retVal = 12;
			}
			else if(status.equalsIgnoreCase("NTO"))
			{
				retVal = 13;
			}
			else if(status.equalsIgnoreCase("OVC"))
			{
				retVal = 14;
			}
			else if(status.equalsIgnoreCase("STO"))
			{
				retVal = 15;
			}
			else if(status.equalsIgnoreCase("IDL"))
			{
				retVal = 16;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns message rows, newest first, whose contact is a messenger user in the roster of a
	 * visible service and whose display name or user name contains the term. The query goes
	 * through getContext(). loadInBackground runs the query on the calling thread and hands back
	 * the cursor, which the caller then owns and closes. For example, the term o'neil is escaped
	 * to o''neil and lands in the SQL as like '%o''neil%'.
	 */
	public static Cursor searchContacts(String term, Context ctx)
	{
		String escapedTerm = escapeSqlQuotes(term);
		String filter = buildServiceFilter();
		// The filter may hold several ORs. Without parentheses, "userservice = 3 or userservice =
		// 2 and contactid in (...)" would bind the AND to the last comparison only.
		filter = "("+filter+")";

		// The same service filter appears twice: on the message rows in the outer clause, and on
		// the roster rows inside the subquery.
		String whereclause= filter+" and contactid in (Select contactid from Roster where ("+filter+") and ismessengeruser=1 and ( displayname like '%"+escapedTerm+"%' or username like'%"+escapedTerm+"%' ))";
        CursorLoader loader = new CursorLoader( getContext() ,MessageContract.contentUri, null,  whereclause, null, "timestamp desc");
        return loader.loadInBackground();
	}

	/**
	 * Same as the five-argument form with no contact locations.
	 */
	public static SpannableStringBuilder linkifyText(String text, byte accountType, String baseUri, String userAgent)
	{
		return linkifyText(text, accountType, baseUri, userAgent, null);
	}
	
	/**
	 * Spans are set on a builder over the original text, while matching runs on a copy with
	 * newlines turned into spaces. Each newline is swapped for exactly one character, so match
	 * offsets in the copy are valid in the builder. Link spans are applied first, then contact
	 * spans, then hashtag styling.
	 */
	public static SpannableStringBuilder linkifyText(String text, byte accountType, String baseUri, String userAgent, List loadedLocation)
	{
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
		String replacedWord = text.replace("\n", " ");
		
		String urlExp = "((https?|ftp):\\/\\/|(www|ftp)\\.)[0-9A-Za-z-\\.@:%_\\+~#=\\/\\-?Ññ&]+(\\.[a-z0-9-]+)+([\\/]?+[0-9A-Za-z-\\.@:%_+~#\\=\\/\\-?Ññ&]*)";
		Pattern pattern = Pattern.compile(urlExp);
	    Matcher matcher = pattern.matcher(replacedWord);
	    
	    // Make URLs clickable
	    while(matcher.find())
	    {
	        String urlString = replacedWord.substring(matcher.start(),matcher.end());
	        // Each LinkSpan receives the matched text together with the account type and baseUri.
	        // Flags of 0 leave the span's behaviour on insertion at its default.
	        spannableStringBuilder.setSpan(new LinkSpan(urlString, accountType, baseUri), matcher.start(), matcher.end(), 0);
	    }
	    
	    // The raw list is cast to Location items. Each item's zip is parsed as the span start and
	    // its country as the span length, so zip "4" and country "6" give a span over offsets 4 to
	    // 10. A non-numeric field throws NumberFormatException, and an end beyond the text makes
	    // setSpan throw IndexOutOfBoundsException.
	    if(loadedLocation!=null)
	    {
	    	for(Location location : (List<Location>) loadedLocation)
	    	{
	    		int locationStart = Integer.valueOf(location.zip).intValue();
	    		int locationEnd = Integer.valueOf(location.country).intValue() + locationStart;
				spannableStringBuilder.setSpan(new ContactLinkSpan(location), locationStart, locationEnd, 0);
	    	}
	    }

	    // Matches '#' followed by 1 to 140 word characters or ñ and Ñ. Because the run is greedy
	    // and capped, a tag longer than 140 characters is styled only for its first 140.
	    String hashtag = "((?:#){1}[\\w\\d(ñÑ)]{1,140})";
	    Pattern pattern1 = Pattern.compile(hashtag);
	    Matcher matcher1 = pattern1.matcher(replacedWord);
	    while(matcher1.find())
	    {
	        // A black foreground with fake bold. It is laid over any link span already covering
	        // the same range, and both spans apply.
	        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK)
	        {
	        	@Override
	        	public void updateDrawState(TextPaint textPaint)
	        	{
	        		super.updateDrawState(textPaint);
	        		textPaint.setFakeBoldText(true);
	        	}
	        }, matcher1.start(), matcher1.end(), 0);
	    }
	    
	    return spannableStringBuilder;
	}
	
	/**
	 * Styles every occurrence of baseUri inside status in bold black. The matching is
	 * case-sensitive because the pattern is compiled with only the LITERAL flag.
	 */
	public static SpannableStringBuilder highlightFanPage(String status, String baseUri, String title, String imageUri)
	{
		String nameToMatch = baseUri;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(status);
		// The name is matched literally, brackets and other regex characters included.
		Pattern pattern = Pattern.compile(nameToMatch, Pattern.LITERAL);
		Matcher matcher = pattern.matcher(status);
		while (matcher.find())
		{
			spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK)
			{
				@Override
				public void updateDrawState(TextPaint textPaint)
				{
					super.updateDrawState(textPaint);
					textPaint.setFakeBoldText(true);
				}
			}, matcher.start(), matcher.end(), 0);
		}
		return spannableStringBuilder;
	}
	
	/**
	 * Each test is a substring check on the whole absolute path, not an ending check. A match
	 * anywhere, in a folder name or inside a longer extension, returns false; for example, a path
	 * containing ".json" also contains ".js". A path that passes every test returns true.
	 */
	public static Boolean isSafeAttachment(File attachment)
	{
		// Rejects any path containing a known dangerous file extension
		if (attachment.getAbsolutePath().contains(".ade"))
			return false;
		if (attachment.getAbsolutePath().contains(".adp"))
			return false;
		if (attachment.getAbsolutePath().contains(".app"))
			return false;
		if (attachment.getAbsolutePath().contains(".asp"))
			return false;
		if (attachment.getAbsolutePath().contains(".bas"))
			return false;
		if (attachment.getAbsolutePath().contains(".bat"))
			return false;
		if (attachment.getAbsolutePath().contains(".cer"))
			return false;
		if (attachment.getAbsolutePath().contains(".chm"))
			return false;
		if (attachment.getAbsolutePath().contains(".cmd"))
			return false;
		if (attachment.getAbsolutePath().contains(".com"))
			return false;
		if (attachment.getAbsolutePath().contains(".cpl"))
			return false;
		if (attachment.getAbsolutePath().contains(".crt"))
			return false;
		if (attachment.getAbsolutePath().contains(".csh"))
			return false;
		if (attachment.getAbsolutePath().contains(".exe"))
			return false;
		if (attachment.getAbsolutePath().contains(".fxp"))
			return false;
		if (attachment.getAbsolutePath().contains(".F30hlp"))
			return false;
		if (attachment.getAbsolutePath().contains(".hta"))
			return false;
		if (attachment.getAbsolutePath().contains(".inf"))
			return false;
		if (attachment.getAbsolutePath().contains(".ins"))
			return false;
		if (attachment.getAbsolutePath().contains(".isp"))
			return false;
		if (attachment.getAbsolutePath().contains(".its"))
			return false;
		if (attachment.getAbsolutePath().contains(".js"))
			return false;
		if (attachment.getAbsolutePath().contains(".jse"))
			return false;
		if (attachment.getAbsolutePath().contains(".ksh"))
			return false;
		if (attachment.getAbsolutePath().contains(".lnk"))
			return false;
		if (attachment.getAbsolutePath().contains(".mad"))
			return false;
		if (attachment.getAbsolutePath().contains(".maf"))
			return false;
		if (attachment.getAbsolutePath().contains(".mag"))
			return false;
		if (attachment.getAbsolutePath().contains(".mam"))
			return false;
		if (attachment.getAbsolutePath().contains(".mar"))
			return false;
		if (attachment.getAbsolutePath().contains(".maq"))
			return false;
		if (attachment.getAbsolutePath().contains(".mas"))
			return false;
		if (attachment.getAbsolutePath().contains(".mat"))
			return false;
		if (attachment.getAbsolutePath().contains(".man"))
			return false;
		if (attachment.getAbsolutePath().contains(".mau"))
			return false;
		if (attachment.getAbsolutePath().contains(".mav"))
			return false;
		if (attachment.getAbsolutePath().contains(".maw"))
			return false;
		if (attachment.getAbsolutePath().contains(".mds"))
			return false;
		if (attachment.getAbsolutePath().contains(".mdb"))
			return false;
		if (attachment.getAbsolutePath().contains(".mde"))
			return false;
		if (attachment.getAbsolutePath().contains(".mdt"))
			return false;
		if (attachment.getAbsolutePath().contains(".mdw"))
			return false;
		if (attachment.getAbsolutePath().contains(".mdz"))
			return false;
		if (attachment.getAbsolutePath().contains(".msc"))
			return false;
		if (attachment.getAbsolutePath().contains(".msi"))
			return false;
		if (attachment.getAbsolutePath().contains(".msp"))
			return false;
		if (attachment.getAbsolutePath().contains(".mst"))
			return false;
		if (attachment.getAbsolutePath().contains(".ops"))
			return false;
		if (attachment.getAbsolutePath().contains(".pcd"))
			return false;
		if (attachment.getAbsolutePath().contains(".pif"))
			return false;
		if (attachment.getAbsolutePath().contains(".prf"))
			return false;
		if (attachment.getAbsolutePath().contains(".prg"))
			return false;
		if (attachment.getAbsolutePath().contains(".pst"))
			return false;
		if (attachment.getAbsolutePath().contains(".reg"))
			return false;
		if (attachment.getAbsolutePath().contains(".scf"))
			return false;
		if (attachment.getAbsolutePath().contains(".scr"))
			return false;
		if (attachment.getAbsolutePath().contains(".sct"))
			return false;
		if (attachment.getAbsolutePath().contains(".shb"))
			return false;
		if (attachment.getAbsolutePath().contains(".shs"))
			return false;
		if (attachment.getAbsolutePath().contains(".tmp"))
			return false;
		if (attachment.getAbsolutePath().contains(".url"))
			return false;
		if (attachment.getAbsolutePath().contains(".vb"))
			return false;
		if (attachment.getAbsolutePath().contains(".vbe"))
			return false;
		if (attachment.getAbsolutePath().contains(".vbs"))
			return false;
		if (attachment.getAbsolutePath().contains(".vsd"))
			return false;
		if (attachment.getAbsolutePath().contains(".vsmacros"))
			return false;
		if (attachment.getAbsolutePath().contains(".vss"))
			return false;
		if (attachment.getAbsolutePath().contains(".vst"))
			return false;
		if (attachment.getAbsolutePath().contains(".vsw"))
			return false;
		if (attachment.getAbsolutePath().contains(".ws"))
			return false;
		if (attachment.getAbsolutePath().contains(".wsc"))
			return false;
		if (attachment.getAbsolutePath().contains(".wsf"))
			return false;
		if (attachment.getAbsolutePath().contains(".wsh"))
			return false;

		return true;
	}
	
	/**
	 * Reverses presenceStringToCode. Any code without a case, such as 7, 8 or 10, keeps the
	 * default "OFF".
	 */
	public static String presenceCodeToString(int value)
	{
		String retVal = "OFF";
		switch(value)
		{
		case 1:
			retVal = "ONL";
			break;
		
		case 2:
			retVal = "AWY";
			break;
		
		case 3:
			retVal = "BRB";
			break;
		
		case 4:
			retVal = "OTL";
			break;
		
		case 5:
			retVal = "BSY";
			break;
		
		case 6:
			retVal = "OTP";
			break;
		
		
		case 9:
			retVal = "OFF";
			break;
		case 11:
			retVal = "NAH";
			break;
		case 12:
			retVal = "NMD";
			break;
		case 13:
			retVal = "NTO";
			break;
		case 14:
			retVal = "OVC";
			break;
		case 15:
			retVal = "STO";
			break;
		case 16:
			retVal = "IDL";
			break;
		}
		return retVal;
	}
	
	/**
	 * Puts the request id first and the packet type second, the reverse of the parameter order.
	 * For example, makeKey(3, 42) gives "42_3".
	 */
	public static String makeKey(int packetType, int requestID)
	{
		return new StringBuilder(String.valueOf(String.valueOf(requestID))).append("_").append(String.valueOf(packetType)).toString();
	}
	
	/**
	 * A requestCount of exactly 2 limits the labels to online, busy and invisible, so code 2 or 9
	 * then yields "". Any other count also allows away and offline. Unlisted codes always give "".
	 */
	public static String getPresenceText(int presenceCode, int requestCount, Context context)
	{
		String retVal = "";
		
		
		if(requestCount==2)
		{
			switch(presenceCode)
			{
			case 1:
				retVal = context.getString(R.string.online);
				break;
			
			case 5:
				retVal = context.getString(R.string.busy);
				break;
			
			case 7:
				retVal = context.getString(R.string.invisible);
				break;
			}
		}
		else
		{
			switch(presenceCode)
			{
			case 1:
				retVal = context.getString(R.string.online);
				break;
			case 2:
				retVal = context.getString(R.string.away);
				break;
			case 5:
				retVal = context.getString(R.string.busy);
				break;
			case 7:
				retVal = context.getString(R.string.invisible);
				break;
			case 9:
				retVal = context.getString(R.string.offline);
				break;
			}
		}
		
		return retVal;
	}
	
	
	
	/**
	 * Any failure while reading the package info returns the fixed string "01.01.01" instead of
	 * throwing.
	 */
	public static String getAppVersion(Context context)
	{
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			version = "01.01.01";
		}
		return version;
	}
	
	/**
	 * rawTime must contain a date and a time separated by a space, with the date ordered
	 * year/month/day and split on '/', and the time split on ':'. A rawTime without a space makes
	 * splitFeed[1] throw. With isNow false the result is always absolute, with the year. With
	 * isNow true it is compared field by field with the server clock and worded relative to it.
	 */
	public static String formatFeedTime(String rawTime, boolean isNow)
	{
		String formattedTime;
		String[] splitFeed = splitByString(rawTime," ");
		String[] splitDate = splitFeed[0].split("/");
		String[] splitTime = splitFeed[1].split(":");
		if(isNow)
		{
			// Only the fields from year to minute are set; seconds and milliseconds keep their
			// current values. This does not affect the result, because only the set fields are
			// compared below.
			Calendar thenCalendar = Calendar.getInstance();
			thenCalendar.set(Calendar.YEAR, Integer.parseInt(splitDate[0]));
			// Calendar months start at zero, so a month part of "03" becomes Calendar.MONTH 2.
			thenCalendar.set(Calendar.MONTH, (Integer.parseInt(splitDate[1])-1));
			thenCalendar.set(Calendar.DATE, Integer.parseInt(splitDate[2]));
			
			thenCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitTime[0]));
			thenCalendar.set(Calendar.MINUTE, Integer.parseInt(splitTime[1]));
			
			Calendar nowCalendar = ServerClock.instance.getServerTime();
			
			if(thenCalendar.get(Calendar.YEAR)==nowCalendar.get(Calendar.YEAR))
			{
				if(thenCalendar.get(Calendar.MONTH)==nowCalendar.get(Calendar.MONTH))
				{
					if(thenCalendar.get(Calendar.DATE)==nowCalendar.get(Calendar.DATE))
					{
						if(thenCalendar.get(Calendar.HOUR_OF_DAY)==nowCalendar.get(Calendar.HOUR_OF_DAY))
						{
							// Same hour: a minute difference of 0 or 1 uses the singular minute
							// text. A then-minute later than now's gives a negative difference,
							// which also takes this branch.
							if(thenCalendar.get(Calendar.MINUTE)==nowCalendar.get(Calendar.MINUTE) || (nowCalendar.get(Calendar.MINUTE)-thenCalendar.get(Calendar.MINUTE))<=1)
							{
								formattedTime = MultichatApplication.getInstance().getApplicationContext().getString(R.string.feedTime_Minute);
							}
							else
							{
								// For example, then 10:05 and now 10:20 pass "15" into the plural
								// minutes string.
								formattedTime = MultichatApplication.getInstance().getApplicationContext().getString(R.string.feedTime_Minutes, String.valueOf(nowCalendar.get(Calendar.MINUTE)-thenCalendar.get(Calendar.MINUTE)));
							}
						}
						else
						{
							// Across an hour boundary, for example then 9:50 and now 10:10, the
							// hour difference is 1. Because now's minute 10 is below 50, the
							// result is 10 + 60 - 50 = 20 minutes, not one hour.
							int hoursDifference = nowCalendar.get(Calendar.HOUR_OF_DAY)-thenCalendar.get(Calendar.HOUR_OF_DAY);
							if(hoursDifference==1)
							{
								if(nowCalendar.get(Calendar.MINUTE)<thenCalendar.get(Calendar.MINUTE))
								{
									int differenceInMinutes = nowCalendar.get(Calendar.MINUTE)+60-thenCalendar.get(Calendar.MINUTE);
									formattedTime = MultichatApplication.getInstance().getApplicationContext().getString(R.string.feedTime_Minutes, String.valueOf(differenceInMinutes));
								}
								else
								{
									// Exactly one hour apart with now's minute at or past then's
									// minute, such as 9:10 and 10:30, uses the singular hour text.
									formattedTime = MultichatApplication.getInstance().getApplicationContext().getString(R.string.feedTime_Hour);
								}
							}
							else
							{
									// A negative hour difference, which means then is later in the
									// day than now, is shown as the singular minute text.
									if(hoursDifference<1)
									{
										formattedTime = MultichatApplication.getInstance().getApplicationContext().getString(R.string.feedTime_Minute);
									}
									else
									{
										// For example, then 7:00 and now 10:00 give "3" in the
										// plural hours string.
										formattedTime = MultichatApplication.getInstance().getApplicationContext().getString(R.string.feedTime_Hours, String.valueOf(hoursDifference));
									}	
							}
						}
					}
					else
					{
						// Only the day of the month differs. A difference of 1 shows "yesterday";
						// any other difference shows the day, month name and time without a year.
						// Different months go to the absolute form further down.
						int daysDifference = nowCalendar.get(Calendar.DATE)-thenCalendar.get(Calendar.DATE);
						if(daysDifference==1)
						{
							formattedTime = MultichatApplication.getInstance().getApplicationContext().getString(R.string.feedTime_Yesterday);
						}
						else
						{
							formattedTime = formatMonthDate(splitDate)+" "+splitTime[0]+":"+splitTime[1];
						}
					}
				}
				else
				{
					formattedTime = formatMonthDate(splitDate)+" "+splitTime[0]+":"+splitTime[1];
				}
			}
			else
			{
				// A different year adds the year after the day and month name, with a comma
				// between them.
				formattedTime = formatMonthDate(splitDate)+", "+splitDate[0]+" "+splitTime[0]+":"+splitTime[1];
			}
		}
		else
		{
			formattedTime = formatMonthDate(splitDate)+", "+splitDate[0]+" "+splitTime[0]+":"+splitTime[1];
		}
		
		return formattedTime;
	}
	
	/**
	 * Builds year/month/day hour:minute:second with each part padded by padTwoDigits. The date and
	 * time are separated by one space, which is the layout formatFeedTime splits. The month is
	 * shifted back up by one, and a null time gives "".
	 */
	public static String formatTimestamp(Calendar time)
	{
		String formattedTimestamp = "";
		if(time!=null)
		{
			formattedTimestamp = padTwoDigits(time.get(Calendar.YEAR))+'/'+padTwoDigits(time.get(Calendar.MONTH)+1)+'/'+padTwoDigits(time.get(Calendar.DATE))+" "+padTwoDigits(time.get(Calendar.HOUR_OF_DAY))+":"+padTwoDigits(time.get(Calendar.MINUTE))+":"+padTwoDigits(time.get(Calendar.SECOND));
		}
		return formattedTimestamp;
	}
	
	/**
	 * Day part, then the localized separator, then the month name. If the month part is not a
	 * number, or the string lookup throws, the result falls back to day/month, for example
	 * "05/03".
	 */
	private static String formatMonthDate(String[] splitDate)
	{
		String formattedMonthDate;
		try
		{
			formattedMonthDate = splitDate[2]+" "+MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_year_sep)+" "+getMonthName(Integer.parseInt(splitDate[1]));
		}catch(Exception e)
		{
			formattedMonthDate = splitDate[2]+"/"+splitDate[1];
		}
		return formattedMonthDate;
	}
	
	/**
	 * Caches the application resources in the static field. Until this runs, resources stays null.
	 */
	public static void initResources()
	{
		resources = MultichatApplication.getInstance().getApplicationContext().getResources();
	}
	
	/**
	 * A mapID of -1 clears rows of every service; any other value clears only that service's rows.
	 * Both paths first clear notifications, the session state and friend pictures that are not
	 * favorites. With fromLogout, stored messages, feeds, accounts, pictures and profile rows are
	 * also deleted and favorites are unmarked. Both paths then prune orphaned rows.
	 */
	public static void clearServiceData(byte mapID, boolean fromLogout)
	{
		MPNotificationManager.clearAllNotifications();
		MPService.getInstance().getSession().clearByService(mapID);
		
		MultichatApplication.getInstance().getAppContext().getContentResolver().delete(AllPicturesContract.contentUri, "isfriend = 1 AND isfavorite != 1", null);

		
		// Every roster row is set to presence 9, the same code presenceStringToCode gives for
		// "OFF".
		if(mapID == -1)
		{
			ContentValues valuesForPresence = new ContentValues();
			valuesForPresence.put("presence", (byte) 9);
			MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, valuesForPresence, null, null);
			
			if(fromLogout)
			{
				//Clear service session dates
				SessionManager.clearDates((byte) 6);
				SessionManager.clearDates((byte) 5);
				
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(MessageContract.contentUri, null, null);
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(FeedsContract.contentUri, null, null);
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(AccountsContract.contentUri, null, null);
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(AllPicturesContract.contentUri,null,null);
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ProfileInfoContract.contentUri, null, null);
				
				//clear feeds notification data as well
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(FeedsNotificationContract.contentUri, null,null);
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(NotReadNotificationCountContract.contentUri,null,null);

				
				//unmark all roster favorites
				ContentValues valuesForUnFavorite = new ContentValues();
				valuesForUnFavorite.put("isfavorite", false);
				MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, valuesForUnFavorite, null, null);
			}
			
			// The order of these deletes matters. Groups are pruned against the roster that
			// remains after the roster prune, and contact images are pruned against both messages
			// and the roster. After a logout, messages were deleted and favorites unmarked just
			// above, so this prune leaves only rows whose favorite flag does not compare unequal
			// to 1.
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(RosterContract.contentUri, "contactid not in (Select contactid from message) AND isfavorite != 1", null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(UserGroupContract.contentUri,"groupid not in (Select groupid from roster)",null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ContactImageContract.contentUri, "contactid not in (Select contactid from message) AND contactid not in (Select contactid from roster)", null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ChatInfoContract.contentUri, "contactid not in (Select contactid from message)", null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ContactInfoContract.contentUri, null, null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(SyncIdContract.contentUri,null,null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(FileTransferContract.contentUri,null,null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(UserFeedsContract.contentUri,null,null);
		}
		else
		{
			if(fromLogout)
			{
				// The album cache is cleared only on a per-service logout. The -1 path does not
				// touch it.
				AlbumCacheManager.getInstance().clearCache();
				
				//Clear service session dates
				SessionManager.clearDates(mapID);
				
				// Column names differ between tables (userservice, feednetwork, service,
				// notificationservice, profileservice, Service). mapID is a byte, so the
				// concatenated text holds only digits and an optional minus sign.
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(MessageContract.contentUri, "userservice="+mapID, null);
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(FeedsContract.contentUri, "feednetwork="+mapID, null);
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(AccountsContract.contentUri, "service="+mapID, null);

                //clear feeds notification data as well
                MultichatApplication.getInstance().getAppContext().getContentResolver().delete(FeedsNotificationContract.contentUri, "notificationservice="+mapID,null);
                // The not-read count rows are deleted for every service here, not only for mapID,
                // as are the contact info rows further down.
                MultichatApplication.getInstance().getAppContext().getContentResolver().delete(NotReadNotificationCountContract.contentUri,null,null);

				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(AllPicturesContract.contentUri, "service="+mapID, null);
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ProfileInfoContract.contentUri, "profileservice="+mapID, null);
				
				//unmark all roster favorites of this service
				ContentValues valuesForUnFavorite = new ContentValues();
				valuesForUnFavorite.put("isfavorite", false);
				MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, valuesForUnFavorite, "userservice="+mapID, null);
			}
			
			// The same prune as in the -1 path, with each condition narrowed to this service's
			// column.
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(RosterContract.contentUri, "userservice="+mapID+" and contactid not in (Select contactid from message) AND isfavorite != 1", null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(UserGroupContract.contentUri,"userservice="+mapID+" and groupid not in (Select groupid from roster)",null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ContactImageContract.contentUri, "service="+mapID+" and contactid not in (Select contactid from message) AND contactid not in (Select contactid from roster)", null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ChatInfoContract.contentUri, "userservice="+mapID+" and contactid not in (Select contactid from message)", null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ContactInfoContract.contentUri, null, null);
			
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(SyncIdContract.contentUri,"service="+mapID,null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(FileTransferContract.contentUri,"Service="+mapID,null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(UserFeedsContract.contentUri,"feednetwork="+mapID,null);
		}
	}
	
	/**
	 * Reads the first row of builds through the raw-query URI. "|||" in the stored text becomes a
	 * newline, and the URL is appended straight after the text with no separator. If the stored
	 * text is null or empty, the invite_text string is used. If the query returns a null cursor,
	 * both stay empty and the default text is not applied. The chooser is started from the given
	 * activity.
	 */
	public static void shareInvite(Activity activity)
	{
		Cursor cursor = getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, "SELECT invitetxt,inviteurl FROM builds", null, null);
		String inviteUrl="", inviteTxt="";
		if(cursor!=null){
			if(cursor.moveToFirst()){
			inviteUrl = cursor.getString(cursor.getColumnIndex("inviteurl"));
			inviteTxt = cursor.getString(cursor.getColumnIndex("invitetxt"));
			}
			if(inviteTxt==null||inviteTxt.equalsIgnoreCase(""))			
				inviteTxt = MultichatApplication.getInstance().getResources().getText(R.string.invite_text).toString();
			if(inviteUrl==null)
				inviteUrl="";
			cursor.close();
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, inviteTxt.replace("|||", "\n") + inviteUrl);
		shareIntent.setType("text/plain");
		activity.startActivity(Intent.createChooser(shareIntent,MultichatApplication.getInstance().getResources().getText(R.string.invite_title)));
	}
		
	
	/**
	 * Returns the Context set by setContext if there is one, otherwise the application context,
	 * otherwise null.
	 */
	public static Context getContext()
	{
		if(appContext!=null)
		{
			return appContext;
		}
		else if(MultichatApplication.getInstance().getApplicationContext()!=null)
		{
			return MultichatApplication.getInstance().getApplicationContext();
		}
		
		return null;
	}
	
	/**
	 * Searches roster rows of visible services that are messenger users and whose display name or
	 * user name contains the key. Quotes are escaped first. Results are sorted by chat state, then
	 * status, then display name compared in upper case, which gives a case-insensitive name order.
	 * The query runs synchronously on the given ctx, and the caller closes the cursor.
	 */
	public static Cursor searchRoster(String search_key, Context ctx)
	{
        String[] projection = {
                "_id",
                "contactid",
                "displayname",
                "status",
                "username",
                "chatstate",
                "isblocked",
                "email",
                "customstate",
                "userservice",
                "presence"
        };

		String escapedKey = escapeSqlQuotes(search_key);
		String filter = buildServiceFilter();

		String selection=  "("+filter+") and ismessengeruser=1 and ( displayname like '%"+escapedKey+"%' or username like '%"+escapedKey+"%')";
		
        CursorLoader loader = new CursorLoader( ctx, RosterContract.contentUri , projection , selection ,null,  "chatstate,status,UPPER(displayname)");
        return loader.loadInBackground();
	}
	
	/**
	 * Returns the userId of the stored account for the given service type. isServiceNamed compares
	 * against this value.
	 */
	public static String getServiceName(byte accountType)
	{
		AccountDao dao = new AccountDao(CommonUtilFunctions.getContext());
		AccountValue value = dao.findByService(accountType);
		return value.userId;
	}
	
	/**
	 * Ids 5 and 6 give "", and any id outside 2 to 6 gives null, so callers must handle both.
	 */
	public static String getGroupName(int defaultGroup)
	{
		String groupName = null;
		switch (defaultGroup) {
		case 2:
			groupName = MultichatApplication.getInstance().getApplicationContext().getString(R.string.default_group_YHO);
			break;
		case 3:
			groupName = MultichatApplication.getInstance().getApplicationContext().getString(R.string.default_group_FBK);
		break;
		case 4:
			groupName = MultichatApplication.getInstance().getApplicationContext().getString(R.string.default_group_GTK);
			break;	
		case 5:
			groupName = "";
			break;
		case 6:
			groupName = "";
			break;
		}
		return groupName;
	}
	
	/**
	 * Replaces every literal "{0}", not only the first one. For example, "{0} and {0}" with "x"
	 * becomes "x and x".
	 */
	public static String replacePlaceholder(String input, String replacement)
	{
		String placeHolder = "{0}";
		return input.replace(placeHolder, replacement);
	}
	
	public static void setContext(Context context)
	{
		appContext = context;
	}
	
	/**
	 * Lasts 150 ms. fillAfter is not set, so the view returns to its own alpha when the animation
	 * ends. fadeIn below works the same way over 300 ms.
	 */
	public static void fadeOut(View view, float start, float end)
	{
		AlphaAnimation animation = new AlphaAnimation(start, end);
		animation.setDuration(150);
		animation.setStartOffset(0);
		view.startAnimation(animation);
	}
	
	public static void fadeIn(View view, float start, float end)
	{
		AlphaAnimation animation = new AlphaAnimation(start, end);
		animation.setDuration(300);
		animation.setStartOffset(0);
		view.startAnimation(animation);
	}
	
	/**
	 * Holds the last Parcelable passed to setSavedState.
	 */
	private static Parcelable savedState = null;
	public static void setSavedState(Parcelable parcelable)
	{
		savedState = parcelable;
	}

	
	/**
	 * Does nothing when no Context is available. In confirm mode the two create() results are
	 * discarded, and show() builds and shows the dialog, with the url and account type handed to
	 * the Ok listener. Without confirmation, XML entities in the url are decoded first, and the
	 * WebDialog opens with an empty user agent.
	 */
	public static void openLink(String url, byte accountType)
	{
		if(getContext()!=null)
		{
			if(isOpenLinkConfirm)
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
				dialog.setMessage(R.string.open_link);
				dialog.setPositiveButton(R.string.alert_dialog_Ok, new ContactDialogListener(url, accountType))
					.setCancelable(true)
					.create();
				dialog.setNegativeButton(R.string.alert_dialog_Cancel, new DismissListener())
					.setCancelable(true)
					.create();
				dialog.show();
			}
			else
			{
				url = unescapeXml(url);
				new WebDialog(getContext(), url, accountType, true, "").show();
			}
		}
	}
	
	/**
	 * A case-insensitive comparison of protocol with the account userId from getServiceName. A
	 * null protocol throws.
	 */
	public static boolean isServiceNamed(byte accountType, String protocol)
	{
		return protocol.equalsIgnoreCase(getServiceName(accountType));
	}
	
	/**
	 * Unlike String.split, this keeps every empty field, including trailing ones. For example,
	 * "a,,b," gives ["a", "", "b", ""], a string without the separator gives a one-element array,
	 * and null gives null.
	 */
	public static String[] splitByChar(String s, char separator)
	{
		String[] results;
		if(s == null)
		{
			results = null;
		} else 
		{
			int firstIndex = s.indexOf(separator);
			if(firstIndex == -1)
			{
				results = new String[1];
				results[0] = s;
			} else
			{
				Vector tmpv = new Vector();
				int startIndex = 0;
				do
				{
					tmpv.addElement(s.substring(startIndex, firstIndex));
					startIndex = firstIndex + 1;
					firstIndex = s.indexOf(separator, startIndex);
				} while(firstIndex != -1);

				// Adds the text after the last separator, which is "" when the string ends with
				// one.
				tmpv.addElement(s.substring(startIndex));
				results = new String[tmpv.size()];
				tmpv.copyInto(results);
			}
		}
		return results;
	}
	
	/**
	 * Splits on a literal separator and keeps empty fields, so "a  b" split on " " gives ["a", "",
	 * "b"]. s must not be null. The separator must be non-empty: with an empty one, indexOf keeps
	 * returning 0 and the loop never ends.
	 */
	public static String[] splitByString(String s, String separator)
	{
		Vector results = new Vector();

		int index = s.indexOf(separator);
		while (index >= 0)
		{
			results.addElement(s.substring(0, index));
			s = s.substring(index + separator.length());

			index = s.indexOf(separator);
		}
		results.addElement(s);

		String[] toreturn = new String[results.size()];

		if(results.size() > 0)
		{
			for(int i = 0; i < results.size(); i++)
			{
				toreturn[i] = (String) results.elementAt(i);
			}
		}

		return toreturn;
	}
	public static void openLinkInternal(String url, byte accountType, String linkTitle)
	{
		if(!url.contains("http"))
		{
			url = "http://"+url;
		}
		String userAgent = "";
		if(accountType==5)
		{
			if(linkTitle!=null && !linkTitle.equalsIgnoreCase(""))
			{
				userAgent = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
			}
		}
		if(getContext()!=null)
		{
			new WebDialog(getContext(), url, accountType, true, userAgent).show();
		}
	}
	
	/**
	 * Trims the value and then compares case-sensitively, so " FBK " gives 3 but "fbk" gives 0.
	 * serviceIdToCode reverses this for ids 2 to 6 and gives "" for any other id.
	 */
	public static int getServiceIdFromCode(String value)
	{
		int serviceId = 0;
		value = value.trim();
		if (value.trim().equals("YHO"))
			serviceId = 2;

		else if (value.trim().equals("FBK"))
			serviceId = 3;

		else if (value.trim().equals("GTK"))
			serviceId = 4;
		
		else if (value.trim().equals("TWT"))
			serviceId = 5;
		
		else if (value.trim().equals("FBS"))
			serviceId = 6;
		
		return serviceId;
	}
	
	public static String serviceIdToCode(int serviceId)
	{
		String value = "";
		switch (serviceId)
		{
			case 2:
				value = "YHO";
				break;
			
			case 3:
				value = "FBK";
				break;
			
			case 4:
				value = "GTK";
				break;
			
			case 5:
				value = "TWT";
				break;
				
			case 6:
				value = "FBS";
				break;
		}
		
		return value;
	}
	
	/**
	 * Writes at debug level only while isLoggingEnabled is true.
	 */
	public static void logDebug(String tag, String msg)
	{
		if (CommonUtilFunctions.isLoggingEnabled)
		{
			Log.d(tag, msg);
		}
	}
	
	/**
	 * Null or empty input gives null, not an empty array. String.split drops trailing empty
	 * fields, so "a,b," gives ["a", "b"], unlike splitByChar.
	 */
	public static String[] splitCommaList(String inputString)
	{
		String[] stringArray = null;
		
		if (inputString != null && !inputString.equalsIgnoreCase(""))
		{
			stringArray = inputString.split(",");
		}
		
		return stringArray;
	}
	
	/**
	 * Returns "" for ids outside 2 to 6. For ids 4 and 6, getServiceFullName returns different
	 * labels from this method.
	 */
	public static String getServiceDisplayName(int serviceId)
	{
		String retVal = "";
		
		switch(serviceId)
		{
		case 2:
			retVal = "Yahoo Messenger";
			break;
		case 3:
			retVal = "Facebook Chat";
			break;
		case 4:
			retVal = "Google Talk";
			break;
		case 5:
			retVal = "Twitter";
			break;
		case 6:
			retVal = "Facebook";
			break;		
		}
		
		return retVal;
	}
	
	/**
	 * Appends the ids 3, 2 and 4, in that order, for each service whose hide preference is off,
	 * joined by " or userservice = ". For example, with only the 2 preference set the result is
	 * "userservice = 3 or userservice = 4". Ids 5 and 6 are never included. The result holds bare
	 * ORs, so callers wrap it in parentheses.
	 */
	public static String buildServiceFilter()
	{
		String filter = "userservice = ";
		int filterCount = 0;
		
		//hide Facebook chat from chats, contacts and searches
		if(!Prefs.getPrefBool("is_HIDE_FBK_CHECKED", false))
		{
			filter += 3;
			filterCount++;
		}
		//hide Yahoo from chats, contacts and searches
		if(!Prefs.getPrefBool("is_HIDE_YHO_CHECKED", false))
		{
			if(filterCount >= 1 )
			{
				filter += " or userservice = ";
			}
			filter += 2;
			filterCount++;
		}
		//hide Gtalk from chats, contacts and searches
		if(!Prefs.getPrefBool("is_HIDE_GTK_CHECKED", false))
		{
			if(filterCount >= 1 )
			{
				filter += " or userservice = ";
			}
			filter += 4;
			filterCount++;
		}
		// With every chat service hidden, the bare prefix "userservice = " would not be valid SQL,
		// so a single comparison with 24 takes its place.
		if(filterCount == 0)
		{
			filter = " userservice = 24";
		}
		
		return filter;
	}
	
	/**
	 * Includes service 6, then 5, but only when its account is active and its hide preference is
	 * off. The first id is appended straight after "feednetwork=" and later ones after " or
	 * feednetwork = ". For example, both included gives "feednetwork=6 or feednetwork = 5".
	 */
	public static String buildFeedNetworkFilter()
	{
		String filter = "feednetwork=";
		int filterCount = 0;
		
		AccountDao dao = new AccountDao(CommonUtilFunctions.getContext());
		AccountValue value = dao.findByService(6);
		//hide facebook from feeds
		if(AccountSyncManager.INSTANCE.isAccountActive(value))
		{
			if(!Prefs.getPrefBool("is_HIDE_FBS_CHECKED", false))
			{
				filter += 6;
				filterCount++;
			}
		}
		
		AccountValue value1 = dao.findByService(5);
		//hide twitter from feeds
		if(AccountSyncManager.INSTANCE.isAccountActive(value1))
		{
			if(!Prefs.getPrefBool("is_HIDE_TWT_CHECKED", false))
			{
				if(filterCount >= 1 )
				{
					filter += " or feednetwork = ";
				}
				filter += 5;
				filterCount++;
			}
		}
		
		// With neither service included, the result becomes " and feednetwork = 24", which begins
		// with " and " rather than with the column name.
		if(filterCount == 0)
		{
			filter = " and feednetwork = 24";
		}
		
		return filter;
	}
	
	/**
	 * Returns 0 for any id outside 2 to 6.
	 */
	public static int getServiceIcon(int serivceId)
	{
		int retVal = 0;
		
		switch(serivceId)
		{
		case 2:
			retVal = R.drawable.icon_yahoo;
			break;
		case 3:
			retVal = R.drawable.icon_facebook_chat;
			break;
		case 4:
			retVal = R.drawable.icon_gtalk;
			break;
		case 5:
			retVal = R.drawable.icon_twitter;
			break;
		case 6:
			retVal = R.drawable.icon_facebook;
			break;		
		}
		
		return retVal;
	}
	
	public static String getServiceFullName(int serviceId)
	{
		String retVal = "";
		
		switch(serviceId)
		{
		case 2:
			retVal = "Yahoo Messenger";
			break;
		case 3:
			retVal = "Facebook Chat";
			break;
		case 4:
			retVal = "Google Talk Chat";
			break;
		case 5:
			retVal = "Twitter";
			break;
		case 6:
			retVal = "Facebook Social";
			break;		
		}
		
		return retVal;
	}
	
	/**
	 * Deletes pictures that are not favorites, either friend pictures or pictures not marked as
	 * user pictures. All feed rows are then flagged as deleted, and the non-favorite ones are
	 * removed. Favorite feeds stay, with feedisdeleted set to 1. For each active account among
	 * services 6 and 5, dates and session data are cleared before a delivery request is sent.
	 */
	public static void clearFeedData()
	{
		MultichatApplication.getInstance().getAppContext().getContentResolver().delete(AllPicturesContract.contentUri, "isfriend = 1 AND isfavorite != 1", null);
		MultichatApplication.getInstance().getAppContext().getContentResolver().delete(AllPicturesContract.contentUri, "isuserpic= 0 AND isfavorite != 1", null);
		
		//mark all feeds as deleted, then drop those that are not favorites
		ContentValues valuesForDelete = new ContentValues();
		valuesForDelete.put("feedisdeleted", true);
		MultichatApplication.getInstance().getAppContext().getContentResolver().update(FeedsContract.contentUri, valuesForDelete, null, null);
		MultichatApplication.getInstance().getAppContext().getContentResolver().delete(FeedsContract.contentUri, "feedisdeleted=1 AND feedisfavorite=0", null);
		
		AccountValue facebookValue = new AccountDao(getContext()).findByService(6);
		if(AccountSyncManager.INSTANCE.isAccountActive(facebookValue))
		{
			SessionManager.clearDates((byte) 6);
			MPService.getInstance().getSession().clearByService((byte) 6);
			MPService.getInstance().getSession().sendDeliveryRequest((byte) 6);
		}
		
		AccountValue twitterValue = new AccountDao(getContext()).findByService(5);
		if(AccountSyncManager.INSTANCE.isAccountActive(twitterValue))
		{
			SessionManager.clearDates((byte) 5);
			MPService.getInstance().getSession().clearByService((byte) 5);
			MPService.getInstance().getSession().sendDeliveryRequest((byte) 5);
		}
	}
	
	/**
	 * Returns true when no fragment of two characters from 0 and 1, a '|', three capital letters
	 * and another '|' appears anywhere in the input. For example, "01|ABC|body" gives false.
	 */
	public static boolean isNotHtmlResponse(String input)
	{
		boolean isNotHTML = false;
		Pattern statusCodePattern = Pattern.compile("[0-1]{2}\\|[A-Z]{3}\\|");
		Matcher matcher = statusCodePattern.matcher(input);
		if(!matcher.find())
		{
			isNotHTML = true;
		}
		
		return isNotHTML;
	}
	
	public static String escapeXml(String string)
	{
		// '&' must be replaced first. Otherwise the '&' of entities added later would be escaped
		// again, and "<" would become "&amp;lt;".
		String escapedString = string.replaceAll("&", "&amp;");
		escapedString = escapedString.replaceAll("\"", "&quot;");
		escapedString = escapedString.replaceAll("'", "&apos;");
		escapedString = escapedString.replaceAll("<", "&lt;");
		escapedString = escapedString.replaceAll(">", "&gt;");	
		
		return escapedString;
	}
	
	/**
	 * On a match, returns the two fields of the first status fragment and the input with that
	 * fragment removed, so "10|OKS|body" gives ["10", "OKS", "body"]. Splitting the fragment on
	 * '|' drops the trailing empty field and leaves two parts. Without a match, all three entries
	 * stay "".
	 */
	public static String[] extractHtmlResponse(String input)
	{
		String[] chunkedInput = {"",""};
		String[] retArray = {"","",""};
		try
		{
			Pattern statusCodePattern = Pattern.compile("[0-1]{2}\\|[A-Z]{3}\\|");
			Matcher matcher = statusCodePattern.matcher(input);
			if(matcher.find())
			{
				String statusCode = matcher.group();
				chunkedInput = statusCode.split("\\|");
				retArray[0] = chunkedInput.length > 0 ? chunkedInput[0] : "";
				retArray[1] = chunkedInput.length == 2 ? chunkedInput[1] : "";
				retArray[2] = matcher.replaceFirst("");
			}
		}
		catch (PatternSyntaxException e)
		{
			CommonUtilFunctions.logDebug("CommonUtilFunction - ExtractHTMLResponse - ", "Regex exception when parsing input - " + e.getMessage());
		}
		
		return retArray;
	}
	
	/**
	 * Always the absolute form with the year, because isNow is false.
	 */
	public static String formatDate(String rawTime)
	{
		return formatFeedTime(rawTime, false);
	}

    /**
     * Besides returning a color, this sets the three static flags of SwipeFragmentsContainer;
     * codes 7 and 9 clear all three. The value returned is the resolved color int from getColor,
     * not a resource id. Unlisted codes return -1, the same int as opaque white.
     */
    public static int setPresenceColor(int presenceCode){
        int colorId = -1;
        switch (presenceCode){
            case 1:
                SwipeFragmentsContainer.isOnline = true;
                SwipeFragmentsContainer.isBusy = false;
                SwipeFragmentsContainer.isAway = false;
                colorId = CommonUtilFunctions.getContext().getResources().getColor(R.color.disponible);
                break;

            case 5:
                SwipeFragmentsContainer.isOnline = false;
                SwipeFragmentsContainer.isBusy = true;
                SwipeFragmentsContainer.isAway = false;
                colorId = CommonUtilFunctions.getContext().getResources().getColor(R.color.no_disponible);
                break;

            case 2:
                SwipeFragmentsContainer.isOnline = false;
                SwipeFragmentsContainer.isBusy = false;
                SwipeFragmentsContainer.isAway = true;
                colorId = CommonUtilFunctions.getContext().getResources().getColor(R.color.ausente);
                break;

            case 7:
                SwipeFragmentsContainer.isOnline = false;
                SwipeFragmentsContainer.isBusy = false;
                SwipeFragmentsContainer.isAway = false;
                colorId = CommonUtilFunctions.getContext().getResources().getColor(R.color.light_grey);
                break;

            case 9:
                SwipeFragmentsContainer.isOnline = false;
                SwipeFragmentsContainer.isBusy = false;
                SwipeFragmentsContainer.isAway = false;
                colorId = CommonUtilFunctions.getContext().getResources().getColor(R.color.light_grey);
                break;
        }

        return colorId;
    }
	
	/**
	 * Null or empty gives "". Otherwise only the first character is upper-cased.
	 */
	private static String capitalize(String str)
	{
		if(str == null || str.length() == 0) return "";
		
		char firstChar = str.charAt(0);
		if(!Character.isUpperCase(firstChar))
			str = Character.toUpperCase(firstChar) + str.substring(1); 
		return str;
	}

	/**
	 * When the model already starts with the manufacturer text, which is a case-sensitive test,
	 * only the capitalized model is returned, so the maker's name is not repeated.
	 */
	public static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if(model.startsWith(manufacturer))
			return capitalize(model);
		else
			return capitalize(manufacturer)+" "+model;
	}
	
	public static String getDeviceModelName()
	{
		String modelName = "NO_DEVICE_INFO";
		
		try
		{
			if(Build.DEVICE != null)
			{
				modelName = Build.DEVICE;
			}
			else
			{
				// The throw only jumps to the empty catch, which leaves the "NO_DEVICE_INFO"
				// default in place. getDeviceBrand below works the same way with "NO_BRAND_INFO".
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			//do nothing
		}
		
		return modelName;
	}
	
	public static String getDeviceBrand()
	{
		String brand = "NO_BRAND_INFO";
		
		try
		{
			if(Build.BRAND != null)
			{
				brand = Build.BRAND;
			}
			else
			{
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			//do nothing
		}
		
		return brand;
	}
	
	/**
	 * Uses the http.agent system property. If that is null, empty or unreadable, it falls back to
	 * brand|device, built from the two helpers above.
	 */
	public static String getUserAgent()
	{
		String userAgent = "";
		
		try
		{
			userAgent = System.getProperty("http.agent");
			if(userAgent == null || userAgent.equalsIgnoreCase(""))
			{
				userAgent = getDeviceBrand()+"|"+ getDeviceModelName();
			}
		}
		catch (Exception e)
		{
			userAgent = getDeviceBrand()+"|"+ getDeviceModelName();
		}
		return userAgent;
	}
	
	/**
	 * Adds one leading zero to one-character results only: 7 gives "07", 12 stays "12", and -5
	 * stays "-5".
	 */
	public static String padTwoDigits(int number)
	{
		char zero = '0';
		String numberAsString = String.valueOf(number);
		if(numberAsString.length()<2)
		{
			numberAsString = zero+numberAsString;
		}
		return numberAsString;
	}
	
	/**
	 * Single-pass decode, so "&amp;lt;" becomes "&lt;", not "<". Null and empty input are returned
	 * as is.
	 */
	public static String unescapeXml(String input)
	{
		if(input != null && input.length() != 0)
		{
			StringBuffer buffer = new StringBuffer();
			int index = 0;
			while(index < input.length())
			{
				if(input.charAt(index) != '&')
				{
					buffer.append(input.charAt(index));
					index++;
					continue;
				}
				// A '&' in the last position has no entity after it, so it is copied as is.
				int entityEnd = index + 1;
				if(entityEnd == input.length())
				{
					buffer.append(input.charAt(index));
					break;
				}
				// Look for the closing ';', falling back to a lone '&' if there is none
				while(input.charAt(entityEnd) != ';')
				{
					entityEnd++;
					if(entityEnd == input.length())
					{
						// With no ';' anywhere after the '&', entityEnd is reset so that the
						// increment below makes the entity the lone '&'. That '&' is copied, and
						// scanning resumes at the next character.
						entityEnd = index;
						break;
					}
				}
				// Moves past the ';' so that the entity includes it.
				entityEnd++;
				String entity = input.substring(index, entityEnd);
				if(entity.equals("&lt;"))
				{
					buffer.append('<');
				}
				else if(entity.equals("&gt;"))
				{
					buffer.append('>');
				}
				else if(entity.equals("&apos;"))
				{
					buffer.append('\'');
				}
				else if(entity.equals("&quot;"))
				{
					buffer.append('"');
				}
				else if(entity.equals("&amp;"))
				{
					buffer.append('&');
				}
				else if(entity.equals("&#xD;"))
				{
					// The carriage-return entity is kept as text with a leading space, the tab
					// entity becomes six spaces, and the line-feed entity is dropped.
					buffer.append(" &#xD;");
				}
				else if(entity.equals("&#x9;"))
				{
					buffer.append("      ");
				}
				else if(entity.equals("&#xA;"))
				{
					buffer.append("");
				}
				else
				{
					// Unknown entities, and text between a '&' and a later ';', are copied
					// unchanged.
					buffer.append(entity);
				}
				index += entity.length();
			}
			input = buffer.toString();
			return input;
		}
		return input;
	}
	
	/**
	 * The simple theme uses separate images for ids 2, 3/6 and 4. Id 5 gets the same image in both
	 * themes. Any other id returns -1.
	 */
	public static int getNoImageDrawable(int serviceId)
	{
		if(ThemeUtils.isSimple())
		{
			if(serviceId == 2)
			{
				return R.drawable.yho_wo_image_simple;
			}
			if(serviceId == 3 || serviceId == 6)
			{
				return R.drawable.fbk_wo_image_simple;
			}
			if(serviceId == 4)
			{
				return R.drawable.gtk_wo_image_simple;
			}
			if(serviceId == 5)
			{
				return R.drawable.twt_wo_image;
			}
		}
		else
		{
			if(serviceId == 2)
			{
				return R.drawable.yho_wo_image;
			}
			if(serviceId == 3 || serviceId == 6)
			{
				return R.drawable.fbk_wo_image;
			}
			if(serviceId == 4)
			{
				return R.drawable.gtk_wo_image;
			}
			if(serviceId == 5)
			{
				return R.drawable.twt_wo_image;
			}
		}
		return -1;
	}
	
	/**
	 * rawTime holds at least five comma-separated fields: year, month, day, hour and minute.
	 * Indices 1 and 2 are month and day, as formatMonthDate expects. The same day in the same year
	 * gives hour:minute exactly as written in the input, with no padding; the same year on another
	 * day adds the day and month name; another year also adds the year.
	 */
	public static String formatChatTime(String rawTime)
	{
		String[] splitTime = splitByChar(rawTime, ',');
		Calendar thenCalendar = Calendar.getInstance();
		thenCalendar.set(Calendar.YEAR, Integer.parseInt(splitTime[0]));
		thenCalendar.set(Calendar.MONTH, Integer.parseInt(splitTime[1]) - 1);
		thenCalendar.set(Calendar.DATE, Integer.parseInt(splitTime[2]));
		thenCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitTime[3]));
		thenCalendar.set(Calendar.MINUTE, Integer.parseInt(splitTime[4]));
		Calendar nowCalendar = ServerClock.instance.getServerTime();
		
		if(thenCalendar.get(Calendar.YEAR)==nowCalendar.get(Calendar.YEAR))
		{
			if(thenCalendar.get(Calendar.MONTH)==nowCalendar.get(Calendar.MONTH) && thenCalendar.get(Calendar.DATE)==nowCalendar.get(Calendar.DATE))
			{
				return splitTime[3]+":"+splitTime[4];
			}
			return formatMonthDate(splitTime)+" "+splitTime[3]+":"+splitTime[4];
		}
		return formatMonthDate(splitTime)+", "+splitTime[0]+" "+splitTime[3]+":"+splitTime[4];
	}
	
	/**
	 * Chooses between two grey icons depending on whether the API level is 11 or higher.
	 */
	public static int getGreyIcon()
	{
		return isApi11OrHigher() ? R.drawable.icon_grey : R.drawable.icon_grey_dk;
	}
	
	/**
	 * Only ids 6 and 5 have a feed icon; every other id returns -1.
	 */
	public static int getFeedServiceIcon(int serviceId)
	{
		if(serviceId == 6)
		{
			return R.drawable.icon_facebook;
		}
		if(serviceId == 5)
		{
			return R.drawable.icon_twitter;
		}
		return -1;
	}

	/**
	 * The order matters: "&amp;" is decoded after "&lt;", so "&amp;lt;" becomes "&lt;", not "<".
	 */
	public static String unescapeHtmlEntities(String sentence)
	{
		String unescapedString = sentence.replaceAll("&lt;", "<");
		unescapedString = unescapedString.replaceAll("&gt;", ">");
		unescapedString = unescapedString.replaceAll("&apos;", "'");
		unescapedString = unescapedString.replaceAll("&quot;", "'");
		unescapedString = unescapedString.replaceAll("&amp;", "&");
		// These mappings differ from unescapeXml, which drops the line-feed entity and keeps the
		// carriage-return entity as text.
		unescapedString = unescapedString.replaceAll("&#xA;", "\n");
		unescapedString = unescapedString.replaceAll("&#xD;", "\t");
		
		return unescapedString;
	}
	
	/**
	 * Unknown list types give "".
	 */
	public static String getFriendListLabel(int listType)
	{
		String label;
		switch(listType)
		{
		case 1:
			label = MultichatApplication.getInstance().getAppContext().getString(R.string.friends);
			break;
		case 2:
			label = MultichatApplication.getInstance().getAppContext().getString(R.string.followers);
			break;
		case 3:
			label = MultichatApplication.getInstance().getAppContext().getString(R.string.following);
			break;
		default:
			label = "";
			break;
		}
		return label;
	}
	
	/**
	 * Doubles each single quote so that the text can sit inside a quoted SQL literal, so "it's"
	 * becomes "it''s". Null, and text without quotes, are returned unchanged.
	 */
	public static String escapeSqlQuotes(String input)
	{
		if(input != null && input.indexOf("'") != -1)
		{
			return input.replaceAll("'", "''");
		}
		return input;
	}
	
	/**
	 * Returns null when no Context is available. List type 1 uses the icon and title of service 6,
	 * and types 2 and 3 use service 5. Any other type gets only the accept button, with no
	 * message, icon or title. The caller shows the dialog.
	 */
	public static AlertDialog.Builder buildNoMoreDialog(int listType)
	{
		AlertDialog.Builder builder = null;
		if(getContext() != null)
		{
			builder = new AlertDialog.Builder(getContext());
			builder.setPositiveButton(R.string.accept, new EmptyClickListener());
			if(listType == 1)
			{
				builder.setMessage(MultichatApplication.getInstance().getAppContext().getString(R.string.no_more_friends));
				builder.setIcon(getServiceIcon(6));
				builder.setTitle(getServiceDisplayName(6));
			}
			else if(listType == 2)
			{
				builder.setMessage(MultichatApplication.getInstance().getAppContext().getString(R.string.no_more_followers));
				builder.setIcon(getServiceIcon(5));
				builder.setTitle(getServiceDisplayName(5));
			}
			else if(listType == 3)
			{
				builder.setMessage(MultichatApplication.getInstance().getAppContext().getString(R.string.no_more_following));
				builder.setIcon(getServiceIcon(5));
				builder.setTitle(getServiceDisplayName(5));
			}
		}
		return builder;
	}
	
	/**
	 * Reverses escapeSqlQuotes: each pair of quotes becomes one, so "''''" becomes "''".
	 */
	public static String unescapeSqlQuotes(String input)
	{
		if(input != null && input.indexOf("''") != -1)
		{
			return input.replaceAll("''", "'");
		}
		return input;
	}
	
	/**
	 * Byte.decode accepts decimal, a "0x" or '#' prefix for hex, and a leading 0 for octal. It
	 * throws NumberFormatException for text that is not a number or does not fit in a byte.
	 * Unknown values give 0. getServiceIconFromString below works the same way with the full-size
	 * icons.
	 */
	public static int getSmallServiceIcon(String serviceId)
	{
		int retVal = 0;
		Byte service = Byte.decode(serviceId);
		
		if(service==2) 
		{
			retVal = R.drawable.icon_yahoo_small;
		} 
		else if(service==3) 
		{
			retVal = R.drawable.icon_facebook_chat_small;
		} 
		else if(service==4) 
		{
			retVal = R.drawable.icon_gtalk_small;
		} 
		else if(service==5) 
		{
			retVal = R.drawable.icon_twitter_small;
		} 
		else if(service==6) 
		{
			retVal = R.drawable.icon_facebook_small;
		}
		
		return retVal;
	}
	
	public static int getServiceIconFromString(String serviceId)
	{
		int retVal = 0;
		Byte service = Byte.decode(serviceId);
		
		if(service==2) 
		{
			retVal = R.drawable.icon_yahoo;
		} 
		else if(service==3) 
		{
			retVal = R.drawable.icon_facebook_chat;
		} 
		else if(service==4) 
		{
			retVal = R.drawable.icon_gtalk;
		} 
		else if(service==5) 
		{
			retVal = R.drawable.icon_twitter;
		} 
		else if(service==6) 
		{
			retVal = R.drawable.icon_facebook;
		}
		
		return retVal;
	}
	
	/**
	 * Any number outside 1 to 11, including 0 and 13, falls to the default and gives December.
	 */
	private static String getMonthName(int monthNumber)
	{
		String name = "";
		switch(monthNumber)
		{
		case 1:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_January);
		break;
		
		case 2:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_February);
		break;
		case 3:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_March);
		break;
		case 4:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_April);
		break;
		case 5:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_May);
		break;
		case 6:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_June);
		break;
		case 7:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_July);
		break;
		case 8:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_August);
		break;
		case 9:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_September);
		break;
		case 10:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_October);
		break;
		case 11:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_November);
		break;
			default:
		name = MultichatApplication.getInstance().getApplicationContext().getString(R.string.month_December);
		break;
		}
		return name;
	}
	
	/**
	 * Reads each account row's service column as a short, narrows it to a byte, and asks the sync
	 * manager to refresh that account.
	 */
	public static void refreshAllServices()
	{
		Cursor cursor = MPService.getInstance().getApplicationContext().getContentResolver().query(AccountsContract.contentUri, null, null, null, null);
		int count  = cursor.getCount();
		for(int i=0; i<count; i++)
		{
			cursor.moveToPosition(i);
			int service = cursor.getShort(cursor.getColumnIndex("service"));
			AccountSyncManager.INSTANCE.refreshAccount((byte) service, null, false);
		}
		cursor.close();
	}
	
	public static boolean isApi12OrHigher()
	{
		return Build.VERSION.SDK_INT >= 12;
	}
	
	public static boolean isApi11OrHigher()
	{
		return Build.VERSION.SDK_INT >= 11;
	}
	
	/**
	 * Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only gives false.
	 */
	public static boolean isExternalStorageMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Looks only at the end of the string after lowering its case with the US locale. For example,
	 * "photo.JPG" gives "jpg", while ".jpeg" and ".tif" give "".
	 */
	public static String getImageExtension(String input)
	{
		input = input.toLowerCase(Locale.US);
		if(input.endsWith("jpg"))
		{
			return "jpg";
		}
		else if(input.endsWith("png"))
		{
			return "png";
		}
		else if(input.endsWith("gif"))
		{
			return "gif";
		}
		else if(input.endsWith("tiff"))
		{
			return "tiff";
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Computes the diagonal in inches from the pixel counts and the per-axis dpi. For example,
	 * 1080 × 1920 at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59, so the result is false. Any failure
	 * also gives false.
	 */
	public static boolean isTablet(Context context)
	{
		try
		{
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			if(size >= 6)
			{
				return true;
			}
		}
		catch(Throwable t){}
		
		return false;
	}
	
	
	
	/**
	 * Clears the auto-login flag, then checks each stored account. Login states 21 and 22 become
	 * 23, and that change is saved only while the service instance exists. Any Throwable is
	 * swallowed.
	 */
	public static void resetServiceState()
	{
		try
		{
			MultichatMainActivity.autoLoginDone = false;
			Cursor cursor = CommonUtilFunctions.getContext().getContentResolver().query(AccountsContract.contentUri, null, null, null, null);
			int count  = cursor.getCount();
			AccountValue value = new AccountValue();
			
			for(int i=0; i<count; i++)
			{
				cursor.moveToPosition(i);
				int service = cursor.getShort(cursor.getColumnIndex("service"));
				value = new AccountDao(CommonUtilFunctions.getContext()).findByService((byte) service);
				if(value!=null)
				{
					// Accounts stuck in a login state are marked for retry
					if(value.loginState==22||value.loginState==21)
					{
						value.loginState = 23;
						if(MPService.getInstance()!=null)
						{
							MPService.getInstance().getSession().saveAccount(value, false);
						}
					}
				}	
			}
			cursor.close();
		}
		catch (Throwable e)
		{
			
		}
	}
	
	/**
	 * The target folder under the external DCIM directory is created if it is missing. Retry names
	 * add the current time in milliseconds, for example Image-42-<millis>.jpg.
	 */
	private static File createImageFile() 
	{
		File image = null;
		File scratchpadDirectory = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM+"/Multichat");
		scratchpadDirectory.mkdirs();
		Random random = new Random();
		// The name comes from only 10000 random values. A clash picks another name, so the
		// earlier file is kept.
		String imageName = "Image-"+random.nextInt(10000)+".jpg";
		image = new File(scratchpadDirectory, imageName);
		while(image.exists())
		{
			imageName = "Image-"+random.nextInt(10000)+"-"+System.currentTimeMillis()+".jpg";
			image = new File(scratchpadDirectory, imageName);
		}
		return image;
	}

	/**
	 * Writes the bitmap as JPEG at quality 90. Write and close errors are printed, not rethrown,
	 * and the stream is closed in the finally block. The media scan then registers the file path
	 * so that the gallery can list it.
	 */
	public static void saveBitmapToGallery(Bitmap sourceBitMap)
	{
		File image = createImageFile();
		if(image!= null)
		{
			FileOutputStream os = null;
			try
			{
				os = new FileOutputStream(image);
				sourceBitMap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				os.flush();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(os != null)
				{
					try
					{
						os.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// The scan is requested even when writing the file failed.
			MediaScannerConnection.scanFile(CommonUtilFunctions.getContext(), new String[]{image.getAbsolutePath()}, null, null);
		}
	}
	
	public static boolean isRetweet(String tweet)
	{
		String replacedWord = tweet.replace("\n", " ");
		String retweetRegex = "^(RT|retweet|from|via)((?:\\b\\W*@\\w+)+)";
		Pattern retweetPattern = Pattern.compile(retweetRegex);
		Matcher retweetMatcher = retweetPattern.matcher(replacedWord);
		return retweetMatcher.find();
	
	}
	
	/**
	 * Removes every occurrence of "RT " anywhere in the text, not only a leading one.
	 */
	public static String removeRetweetPrefix(String tweet)
	{
		return tweet.replace("RT ","");
	}
	
	/**
	 * The theme comes from the stored preference, which defaults to 10. themeValue is compared
	 * with the landscape orientation constant to choose the land or port drawable. The default
	 * theme 10, and any theme without a case, returns -1.
	 */
	public static int getThemeResource(int themeValue)
	{
		int drawableId = -1;
		
		switch(Prefs.getPrefInt("current_theme", 10))
		{
			case 2:
				if(themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.skin_aqua_land;
				}
				else
				{
					drawableId = R.drawable.skin_aqua_port;
				}
				break;
			case 6:
				if(themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.skin_s_land;
				}
				else
				{
					drawableId = R.drawable.skin_s_port;
				}
				break;
			case 3:
				if(themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.skin_red_land;
				}
				else
				{
					drawableId = R.drawable.skin_red_port;
				}
				break;
			case 7:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.hearts_land;
				} else
				{
					drawableId = R.drawable.hearts_port;
				}
				break;
			case 9:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.robots_land;
				} else
				{
					drawableId = R.drawable.robots_port;
				}
				break;
			case 5:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.juvenile_blue_land;
				} else
				{
					drawableId = R.drawable.juvenile_blue_port;
				}
				break;
			case 4:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.juvenile_3_land;
				} else
				{
					drawableId = R.drawable.juvenile_3_port;
				}
				break;
			case 8:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.girly_land;
				} else
				{
					drawableId = R.drawable.girly_port;
				}
				break;
			case 12:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.af_land;
				} else {
					drawableId = R.drawable.af_port;
				}
				break;
			case 13:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.au_land;
				} else {
					drawableId = R.drawable.au_port;
				}
				break;
			case 14:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.au2_land;
				} else {
					drawableId = R.drawable.au2_port;
				}
				break;
			case 15:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.fl_land;
				} else {
					drawableId = R.drawable.fl_port;
				}
				break;
			case 16:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.fl2_land;
				} else {
					drawableId = R.drawable.fl2_port;
				}
				break;
			case 17:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.wf_land;
				} else {
					drawableId = R.drawable.wf_port;
				}
				break;
			case 18:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.lb_land;
				} else {
					drawableId = R.drawable.lb_port;
				}
				break;
			case 19:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.gr_land;
				} else {
					drawableId = R.drawable.gr_port;
				}
				break;
			case 20:
				if (themeValue == Configuration.ORIENTATION_LANDSCAPE)
				{
					drawableId = R.drawable.ft_land;
				} else {
					drawableId = R.drawable.ft_port;
				}
				break;
			default:
				break;
		}
		
		return drawableId;
	}
}
