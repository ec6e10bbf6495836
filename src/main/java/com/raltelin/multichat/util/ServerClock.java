/*
 * Converts between device time and server time using an offset stored in Prefs under DELTA_TIME.
 * syncServerTime saves device time minus the time reported by the server, and getServerTime
 * subtracts that offset from the current device time. The offset is kept in preferences, so it
 * lasts beyond the process, but syncServerTime must have stored it before getServerTime can parse
 * it.
 */
package com.raltelin.multichat.util;

import com.raltelin.multichat.log.Prefs;

import java.util.Calendar;
import java.util.Date;

/******************************************************************************
 * Keeps the offset between device time and server time.
 */

public class ServerClock {
  
  public static volatile ServerClock     instance=new ServerClock();  
  private final Date serverNow = new Date(); 

  private ServerClock() {
  }
  
  /**
   * Splits a "yyyy/MM/dd HH:mm:ss" string at the space, slashes and colons into a Calendar in the
   * default time zone; milliseconds keep the value of the current time.
   */
  private Calendar parseDateTime(String dateTime){
    Calendar result=Calendar.getInstance();
    String date=dateTime.substring(0,dateTime.indexOf(" "));
    String time=dateTime.substring(dateTime.indexOf(" ")+1);
    
    int year=Integer.parseInt(date.substring(0,date.indexOf("/")));
    // One is subtracted because Calendar months start at 0, so month 03 becomes 2.
    int month=Integer.parseInt(date.substring(date.indexOf("/")+1, date.lastIndexOf('/')))-1;
    int day=Integer.parseInt(date.substring(date.lastIndexOf('/')+1));
    int hours=Integer.parseInt(time.substring(0,time.indexOf(":")));
    int minutes=Integer.parseInt(time.substring(time.indexOf(":")+1,time.lastIndexOf(':')));
    int seconds=Integer.parseInt(time.substring(time.lastIndexOf(':')+1));
    result.set(Calendar.YEAR, year);
    result.set(Calendar.MONTH,month);
    result.set(Calendar.DATE, day);
    result.set(Calendar.HOUR_OF_DAY, hours);
    result.set(Calendar.MINUTE,minutes);
    result.set(Calendar.SECOND,seconds);
    return result;
    
  }
  
  public Calendar getServerTime(){
  long delta=Long.parseLong(Prefs.getPrefString("DELTA_TIME",""));
    serverNow.setTime(System.currentTimeMillis()-delta);
    Calendar result=Calendar.getInstance();
    result.setTime(serverNow);
    return result;
  }

  /** syncServerTime - get the server date and time from server response
   * calculate the difference and setdeltaTime
   * Format "yyyy/MM/dd HH:mm:ss"
   * 
   * @param dateFromServer
   */
  
  public  void syncServerTime(String dateFromServer){
    Calendar currentTime=parseDateTime(dateFromServer);
    // Example: if the device is 2000 ms ahead of the server, 2000 is stored, and getServerTime
    // then returns device time minus 2000 ms.
    long deltaMillis=System.currentTimeMillis()-currentTime.getTime().getTime();
    Prefs.setPrefString("DELTA_TIME",deltaMillis+"");
  }

}
