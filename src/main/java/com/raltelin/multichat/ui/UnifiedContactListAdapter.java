/*
 * Backs an expandable contact list. Group rows come from the top-level cursor, and each group's
 * children come from a roster query whose filter depends on the grouping preferences, checked in
 * this order: status, only online, group, network. getChildrenCursor builds the children query,
 * and bindGroupView runs the same query again only to count rows for the header. The static
 * animationsEnabled flag is shared with the observers and touch listeners that clear and reload
 * it.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.ThemeUtils;

public class UnifiedContactListAdapter extends CursorTreeAdapter {
  private LayoutInflater childInflater;
  private LayoutInflater groupInflater;
  /**
   * Projection for every roster query here; bindChildView reads its row text, icons and ids from
   * these columns.
   */
  private String columnNames[] = { "displayname", "status", "contactid", "username",
      "chatstate", "isblocked", "email", "customstate", "userservice", "presence" };
  /**
   * One value covers every instance. The constructor and the touch listeners load it from the
   * enable_animations preference, and the observers clear it before a reload.
   */
  public static boolean animationsEnabled;
  /**
   * Cursor position of the last animated child row, starting at 0; ChildAnimationRunnable compares
   * against it to pick the slide direction.
   */
  int lastAnimatedPosition;
  int imageSize;
  BaseActivity activity;

  public UnifiedContactListAdapter(Cursor cursor, Context context) {
    super(cursor, context);
    imageSize = 65;
    // The context must be a BaseActivity, or this cast throws ClassCastException; bindGroupView
    // takes resources from it.
    activity = (BaseActivity) context;
    animationsEnabled = Prefs.getPrefBool("enable_animations", false);
  }

  protected void bindChildView(View view, Context context, Cursor cursor, boolean flag) {
    ContactViewHolder3 holder;
    // Without a recycled view, the row is built as newChildView builds it, except that the avatar
    // is cast to RecyclingImageView. Otherwise the existing holder is reused.
    if (view == null) {
      childInflater = LayoutInflater.from(context);
      view = childInflater.inflate(ThemeUtils.getNewContactNodeLayout(), null);
      // Custom themes set the row background's alpha, which ranges from 0 to 255. The layout must
      // give the row a background, or getBackground returns null.
      if (ThemeUtils.isCustomTheme()) {
        Drawable drawable = view.getBackground();
        drawable.setAlpha(ThemeUtils.limit);
        view.setBackgroundDrawable(drawable);
      }
      holder = new ContactViewHolder3();
      holder.statusText = (TextView) view.findViewById(R.id.status_text_or_last_im);
      holder.usernameText = (TextView) view.findViewById(R.id.contact_username);
      holder.avatarImage = (RecyclingImageView) view
          .findViewById(R.id.contact_img);
      holder.statusImage = (ImageView) view.findViewById(R.id.contact_status_img);
      holder.networkImage = (ImageView) view.findViewById(R.id.contact_network);
      view.setTag(holder);
    } else {
      holder = (ContactViewHolder3) view.getTag();
    }
    String customState = cursor.getString(cursor.getColumnIndex("customstate"));
    String displayName = CommonUtilFunctions.unescapeSqlQuotes(cursor.getString(cursor.getColumnIndex("displayname")));
    // Read as a short and cut to its low 8 bits, so presence values must fit in a byte.
    byte presence = (byte) cursor.getShort(cursor.getColumnIndex("presence"));
    String contactId = cursor.getString(cursor.getColumnIndex("contactid"));
    String service = cursor.getString(cursor.getColumnIndex("userservice"));
    holder.networkImage.setImageResource(CommonUtilFunctions.getServiceIconFromString(service));
    // Cleared when empty so a reused row does not keep the previous contact's status.
    if (customState == null || customState.equalsIgnoreCase("")) {
      holder.statusText.setText("");
    } else {
      holder.statusText.setText(customState);
    }
    // Name fallback order: unescaped display name, then username, then contact id.
    if (displayName == null || displayName.equalsIgnoreCase("")) {
      String username = cursor.getString(cursor.getColumnIndex("username"));
      if (username != null)
        holder.usernameText.setText(username);
      else
        holder.usernameText.setText(contactId);
    } else {
      holder.usernameText.setText(displayName);
    }
    holder.statusImage.setBackgroundResource(CommonUtilFunctions.getPresenceIcon(presence));
    holder.contactId = contactId;
    Display display = ((BaseActivity) context).getWindowManager().getDefaultDisplay();
    int screenWidth = display.getWidth();
    DisplayMetrics displaymetrics = new DisplayMetrics();
    display.getMetrics(displaymetrics);
    int textWidth;
    // Both text views get a fixed pixel width: screen width minus 260 at 240 dpi and above, minus
    // 140 below. For example, 720 px at 320 dpi gives 460, and 480 px at 160 dpi gives 340.
    if (displaymetrics.densityDpi >= 240)
      textWidth = screenWidth - 260;
    else
      textWidth = screenWidth - 140;
    holder.usernameText.setWidth(textWidth);
    holder.statusText.setWidth(textWidth);
    // The service column must hold a decimal number in byte range, or Byte.parseByte throws
    // NumberFormatException before the fade and animation run.
    ImageLoader.getInstance().display(contactId, holder.avatarImage, imageSize, imageSize,
        "S", true, ImageKind.CONTACT, Byte.parseByte(service));
    CommonUtilFunctions.fadeIn(view, 1.0F, 1.0F);
    // The animation runs at once on the calling thread, not posted, and only while the static flag
    // is on.
    if (animationsEnabled) {
      int position = cursor.getPosition();
      Runnable runnable = new ChildAnimationRunnable(this, position, view);
      runnable.run();
    }
  }

  /**
   * The arrow follows the expanded flag, and the title and bracketed count come from the first
   * grouping branch that matches. If none matches, both stay empty and the count shows " ()".
   */
  protected void bindGroupView(View view, Context context, Cursor cursor, boolean flag) {
    ContactViewHolder3 contactviewholder3 = (ContactViewHolder3) view.getTag();
    contactviewholder3.groupArrow.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                    ThemeUtils.getTreeArrow(flag)));
    String s = "";
    String s1 = "";
    for (int i = 0; i < cursor.getColumnCount(); i++)
      CommonUtilFunctions.logDebug(
          "UnifiedContactListViewAdapter",
          (new StringBuilder("bindGroupView --- cursor.getColumnNames()[")).append(i)
              .append("]").append(cursor.getColumnNames()[i]).toString());

    // by_status defaults to true, so this branch wins unless it is turned off or only_online is
    // on.
    if (Prefs.getPrefBool("by_status", true)
        && !Prefs.getPrefBool("only_online", false)) {
      CommonUtilFunctions.logDebug("UnifiedContactListViewAdapter", "bindGroupView --- BY_STATUS");
      if (cursor.getCount() > 0)
        try {
          byte byte0 = (byte) cursor.getShort(cursor.getColumnIndex("presence"));
          String s5;
          // A group row with presence 9 counts only rows where presence=9. Any other value counts
          // all rows where presence!=9. Both are limited to messenger users and the service
          // filter.
          if (byte0 == 9)
            s5 = (new StringBuilder("presence=")).append(byte0)
                .append(" and ismessengeruser=1 and (")
                .append(CommonUtilFunctions.buildServiceFilter()).append(")").toString();
          else
            s5 = (new StringBuilder("presence!=9 and ismessengeruser=1 and (")).append(
                CommonUtilFunctions.buildServiceFilter()).append(")").toString();
          CursorLoader loader = new CursorLoader(CommonUtilFunctions.getContext(),
              RosterContract.contentUri, columnNames, s5, null, "chatstate,status,UPPER(displayname)");
          // loadInBackground runs the query synchronously on this thread; the cursor is used only
          // for its count and is closed at once.
          Cursor cursor1 = loader.loadInBackground();
          s1 = String.valueOf(cursor1.getCount());
          cursor1.close();
          if (byte0 == 9)
            s = activity.getResources().getString(R.string.group_name_offline);
          else
            s = activity.getResources().getString(R.string.group_name_online);
        } catch (Exception exception1) {
          CommonUtilFunctions.logDebug("UnifiedContactListViewAdapter", exception1.getMessage());
        }
    } else if (Prefs.getPrefBool("only_online", false)) {
      // Only-online mode shows a single group: every contact whose presence is not 9, under the
      // online title.
      if (cursor.getCount() > 0) {
        String s4 = (new StringBuilder("presence!=9 and ismessengeruser=1 and (")).append(
            CommonUtilFunctions.buildServiceFilter()).append(")").toString();
        CursorLoader loader = new CursorLoader(CommonUtilFunctions.getContext(),
            RosterContract.contentUri, columnNames, s4, null, "chatstate,status,UPPER(displayname)");
        Cursor cursor3 = loader.loadInBackground();
        s1 = String.valueOf(cursor3.getCount());
        cursor3.close();
        s = activity.getResources().getString(R.string.group_name_online);
      }
    } else if (Prefs.getPrefBool("by_group", false)
        && !Prefs.getPrefBool("only_online", false)) {
      // The group cursor's first column must be groupname, or the name and count stay empty.
      if (cursor.getCount() > 0 && cursor.getColumnNames()[0].equalsIgnoreCase("groupname")) {
        s = cursor.getString(cursor.getColumnIndex("groupname"));
        String s3 = cursor.getString(cursor.getColumnIndex("groupid"));
        String s2 = CommonUtilFunctions.buildServiceFilter();
        CursorLoader loader;
        // The group id conversation_list_id counts contacts whose chatstate is not 3, instead of
        // members of a group.
        if (s3.equalsIgnoreCase("conversation_list_id")) {
          String s6 = (new StringBuilder("chatstate!=3 and ismessengeruser=1 and (")).append(s2)
              .append(")").toString();
          loader = new CursorLoader(CommonUtilFunctions.getContext(),
              RosterContract.contentUri, columnNames, s6, null, "chatstate,status,UPPER(username)");
        } else {
          // Other group ids are bound as a selection argument rather than concatenated into the
          // SQL.
          String s7 = (new StringBuilder("groupid=? and ismessengeruser=1 and (")).append(s2)
              .append(")").toString();
          loader = new CursorLoader(CommonUtilFunctions.getContext(),
              RosterContract.contentUri, columnNames, s7, new String[] { s3 }, "chatstate,status,UPPER(username)");
        }
        Cursor cursor4 = loader.loadInBackground();
        s1 = String.valueOf(cursor4.getCount());
        cursor4.close();
      }
    } else if (Prefs.getPrefBool("by_network", false)
        && !Prefs.getPrefBool("only_online", false) && cursor.getCount() > 0)
      try {
        // This filter uses only the service code and messenger users, without the service filter
        // used in the other branches.
        byte byte1 = (byte) cursor.getShort(cursor.getColumnIndex("userservice"));
        String s8 = (new StringBuilder("userservice=")).append(byte1).append(
            " and ismessengeruser=1").toString();
        CursorLoader loader = new CursorLoader(CommonUtilFunctions.getContext(),
            RosterContract.contentUri, columnNames, s8, null, "chatstate,status,UPPER(displayname)");
        Cursor cursor5 = loader.loadInBackground();
        s1 = String.valueOf(cursor5.getCount());
        cursor5.close();
        // Only service codes 2, 3 and 4 get a title from string resources. Any other code leaves
        // the name empty, but the count is still shown.
        if (byte1 == 3)
          s = activity.getResources().getString(R.string.Facebook_svc_name);
        if (byte1 == 4)
          s = activity.getResources().getString(R.string.Gtalk_svc_name);
        if (byte1 == 2)
          s = activity.getResources().getString(R.string.Yahoo_svc_name);
      } catch (Exception exception) {
        CommonUtilFunctions.logDebug("UnifiedContactListViewAdapter", exception.getMessage());
      }
    contactviewholder3.groupName.setText(s);
    contactviewholder3.contactCount.setText((new StringBuilder(" (")).append(s1).append(")")
        .toString());
  }

  /**
   * Ids are plain positions, so they are not stable when rows are added or removed.
   */
  public long getChildId(int i, int j) {
    return j;
  }

  /**
   * Builds the children cursor for the group the top cursor is on, with the same preference order
   * and filters bindGroupView counts with, so header counts match the child rows.
   */
  protected Cursor getChildrenCursor(Cursor cursor) {
    Cursor cursor1 = null;
    if (Prefs.getPrefBool("by_status", true)
        && !Prefs.getPrefBool("only_online", false)) {
      byte byte0 = (byte) cursor.getShort(cursor.getColumnIndex("presence"));
      String s1;
      if (byte0 == 9)
        s1 = (new StringBuilder("presence=")).append(byte0)
            .append(" and ismessengeruser=1 and (")
            .append(CommonUtilFunctions.buildServiceFilter()).append(")").toString();
      else
        s1 = (new StringBuilder("presence!=9 and ismessengeruser=1 and (")).append(
            CommonUtilFunctions.buildServiceFilter()).append(")").toString();
      CursorLoader loader = new CursorLoader(CommonUtilFunctions.getContext(),
          RosterContract.contentUri, columnNames, s1, null, "chatstate,status,UPPER(displayname)");
      cursor1 = loader.loadInBackground();
    } else if (Prefs.getPrefBool("only_online", false)) {
      String s = (new StringBuilder("presence!=9 and ismessengeruser=1 and (")).append(
          CommonUtilFunctions.buildServiceFilter()).append(")").toString();
      CursorLoader loader = new CursorLoader(CommonUtilFunctions.getContext(),
          RosterContract.contentUri, columnNames, s, null, "chatstate,status,UPPER(displayname)");
      cursor1 = loader.loadInBackground();
    } else if (Prefs.getPrefBool("by_group", false)
        && !Prefs.getPrefBool("only_online", false)) {
      String s2 = CommonUtilFunctions.buildServiceFilter();
      String s3 = cursor.getString(cursor.getColumnIndex("groupid"));
      String s4;
      // Stays null for conversation_list_id, whose filter has no placeholder.
      String[] selectionArgs = null;
      if (s3.equalsIgnoreCase("conversation_list_id"))
        s4 = (new StringBuilder("chatstate!=3 and ismessengeruser=1 and (")).append(s2).append(")")
            .toString();
      else {
        s4 = (new StringBuilder("groupid=? and ismessengeruser=1 and (")).append(s2).append(")")
            .toString();
        selectionArgs = new String[] { s3 };
      }
      CursorLoader loader = new CursorLoader(CommonUtilFunctions.getContext(),
          RosterContract.contentUri, columnNames, s4, selectionArgs, "chatstate,status,UPPER(username)");
      cursor1 = loader.loadInBackground();
    } else if (Prefs.getPrefBool("by_network", false)
        && !Prefs.getPrefBool("only_online", false)) {
      byte byte1 = (byte) cursor.getShort(cursor.getColumnIndex("userservice"));
      String s5 = (new StringBuilder("userservice=")).append(byte1).append(
          " and ismessengeruser=1").toString();
      CursorLoader loader = new CursorLoader(CommonUtilFunctions.getContext(),
          RosterContract.contentUri, columnNames, s5, null, "chatstate,status,UPPER(displayname)");
      cursor1 = loader.loadInBackground();
    }
    // Null when no grouping preference matches, which CursorTreeAdapter treats as a group with no
    // children.
    return cursor1;
  }

  /**
   * The group position serves as its id.
   */
  public long getGroupId(int i) {
    return i;
  }

  /**
   * Inflated with no parent, so the layout root's own layout parameters are not applied. The
   * holder is stored as the tag for bindChildView.
   */
  protected View newChildView(Context context, Cursor cursor, boolean flag, ViewGroup viewgroup) {
    childInflater = LayoutInflater.from(context);
    View view = childInflater.inflate(ThemeUtils.getNewContactNodeLayout(), null);
    if (ThemeUtils.isCustomTheme()) {
      Drawable drawable = view.getBackground();
      drawable.setAlpha(ThemeUtils.limit);
      view.setBackgroundDrawable(drawable);
    }
    ContactViewHolder3 contactviewholder3 = new ContactViewHolder3();
    contactviewholder3.statusText = (TextView) view.findViewById(R.id.status_text_or_last_im);
    contactviewholder3.usernameText = (TextView) view.findViewById(R.id.contact_username);
    contactviewholder3.avatarImage = (ImageView) view.findViewById(R.id.contact_img);
    contactviewholder3.statusImage = (ImageView) view.findViewById(R.id.contact_status_img);
    contactviewholder3.networkImage = (ImageView) view.findViewById(R.id.contact_network);
    view.setTag(contactviewholder3);
    return view;
  }

  /**
   * Group rows fill only the arrow, name and count views that bindGroupView sets.
   */
  protected View newGroupView(Context context, Cursor cursor, boolean flag, ViewGroup viewgroup) {
    groupInflater = LayoutInflater.from(context);
    View view = groupInflater.inflate(R.layout.group_node, viewgroup, false);
    ContactViewHolder3 contactviewholder3 = new ContactViewHolder3();
    contactviewholder3.groupArrow = (ImageView) view
        .findViewById(R.id.arrow);
    contactviewholder3.groupName = (TextView) view
        .findViewById(R.id.group_name);
    contactviewholder3.contactCount = (TextView) view
        .findViewById(R.id.contactno);
    view.setTag(contactviewholder3);
    return view;
  }

}
