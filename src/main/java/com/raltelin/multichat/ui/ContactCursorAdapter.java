/*
 * Binds conversation rows from a cursor of last messages. newView inflates the theme's row layout
 * and caches its child views in a ContactViewHolder tag, and bindView fills that holder. For each
 * row, bindView reads the message, direction and time from the main cursor. It then queries the
 * roster provider for the contact's name, presence and service, and runs a second raw query to
 * decide whether the row is bold. Any failure while binding is logged, and the row falls back to
 * the contact id with blank details.
 */
package com.raltelin.multichat.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.EmoticonParser;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.ThemeUtils;

public class ContactCursorAdapter extends CursorAdapter
{
    private LayoutInflater inflater;
    /**
     * Pixel size passed to ImageLoader as both the width and the height of the avatar.
     */
    int avatarSize=65;
    BaseActivity activity;
    private EmoticonParser listHelper;
    /**
     * Roster columns requested for each row; bindView reads displayname, presence, userservice and
     * username from them.
     */
    private String[] projection = new String[]{"displayname",
            "contactid",
            "username",
            "chatstate",
            "userservice",
            "presence"};

    /**
     * The context must be a BaseActivity, since it is cast here and again in bindView to reach the
     * window manager; any other context throws ClassCastException.
     */
    public ContactCursorAdapter(Context context, Cursor c)
    {
        super(context, c);
        this.activity = (BaseActivity)context;
        this.listHelper = EmoticonParser.getInstance(context);
        inflater = LayoutInflater.from(context);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false lets the layout params resolve against the
        // list without adding the row to it.
        View view = inflater.inflate(ThemeUtils.getConversationNodeLayout(), parent, false);
        // Custom themes make the row background partly transparent by setting its alpha to
        // ThemeUtils.limit.
        if(ThemeUtils.isCustomTheme()){
            Drawable customTheme = view.getBackground();
            customTheme.setAlpha(ThemeUtils.limit);
            view.setBackgroundDrawable(customTheme);
        }
        ContactViewHolder viewHolder = new ContactViewHolder();
        viewHolder.statusOrLastIm = (TextView) view.findViewById(R.id.status_text_or_last_im);
        viewHolder.username = (TextView)view.findViewById(R.id.contact_username);
        viewHolder.lastImTime = (TextView) view.findViewById(R.id.last_im_time_ago);
        viewHolder.contactImage= (ImageView) view.findViewById(R.id.contact_img);
        viewHolder.statusImage= (ImageView) view.findViewById(R.id.contact_status_img);
        viewHolder.networkImage = (ImageView) view.findViewById(R.id.contact_network);
        viewHolder.directionImage = (ImageView) view.findViewById(R.id.message_direction) ;
        // The cached holder lets bindView and the click listeners reach the row's views and
        // contact id without searching the view tree again.
        view.setTag(viewHolder);
        return view;
    
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Cursor rosterCursor = null;
        try
        {
            // When no view is passed in, builds the same holder that newView builds, so the rest
            // of the method can rely on the tag.
            if (view == null)
            {

                inflater = LayoutInflater.from(context);
                view = inflater.inflate(ThemeUtils.getConversationNodeLayout(), null);
                if(ThemeUtils.isCustomTheme()){
                    Drawable customTheme = view.getBackground();
                    customTheme.setAlpha(ThemeUtils.limit);
                    view.setBackgroundDrawable(customTheme);
                }
                ContactViewHolder viewHolder = new ContactViewHolder();
                viewHolder.statusOrLastIm = (TextView) view.findViewById(R.id.status_text_or_last_im);
                viewHolder.username = (TextView)view.findViewById(R.id.contact_username);
                viewHolder.lastImTime = (TextView) view.findViewById(R.id.last_im_time_ago);
                viewHolder.contactImage= (RecyclingImageView) view.findViewById(R.id.contact_img);
                viewHolder.statusImage= (ImageView) view.findViewById(R.id.contact_status_img);
                viewHolder.networkImage = (ImageView) view.findViewById(R.id.contact_network);
                viewHolder.directionImage = (ImageView) view.findViewById(R.id.message_direction) ;
                view.setTag(viewHolder);

            }
            ContactViewHolder holder = (ContactViewHolder) view.getTag();
            String contactId = cursor.getString(cursor.getColumnIndex("contactid"));
            // Stored before any later step can fail, so the catch fallback and the click listeners
            // see this row's id.
            holder.contactId = contactId;
            String messageBody ;

            // message type 1 is a file transfer, show its file name
            if((byte)cursor.getShort(cursor.getColumnIndex("messagetype")) == 1)
                messageBody = cursor.getString(cursor.getColumnIndex("filename"));
            else
                messageBody = cursor.getString(cursor.getColumnIndex("message"));

            // Strips carriage returns, so "a\r\nb" becomes "a\nb"; a null body is left as it is.
            if(messageBody != null){
                messageBody = messageBody.replace("\r","");
            }
            String timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));

            byte bIsSelf=(byte)cursor.getShort(cursor.getColumnIndex("self"));
            // The bubble drawable depends only on whether the self column equals 1.
            holder.directionImage.setBackgroundResource(ThemeUtils.getMessageBubble(bIsSelf==1));

            // sqlEscapeString quotes the id and doubles embedded quotes, so a'b becomes 'a''b'.
            String where = "contactid=" + DatabaseUtils.sqlEscapeString(contactId);

            rosterCursor = context.getContentResolver().query(RosterContract.contentUri, projection, where, null, null);

            // With no matching roster row, moveToFirst returns false and the next read throws,
            // which lands in the catch fallback.
            rosterCursor.moveToFirst();
            String displayName = CommonUtilFunctions.unescapeSqlQuotes(rosterCursor.getString(rosterCursor.getColumnIndex("displayname")));
            byte presence = (byte)rosterCursor.getShort(rosterCursor.getColumnIndex("presence"));
            String userService = rosterCursor.getString(rosterCursor.getColumnIndex("userservice"));
            // userservice must be numeric text; a non-numeric value throws NumberFormatException
            // here and the row falls back.
            byte serviceCode = (byte)Integer.parseInt(userService);
            //SPANNABLE BufferType allows styled strings to be used in the textview
            holder.statusOrLastIm.setText(listHelper.applyEmoticonsAndLinks(messageBody, serviceCode, (Activity) context), TextView.BufferType.SPANNABLE);
            holder.statusImage.setBackgroundResource(CommonUtilFunctions.getPresenceIcon(presence));
            holder.contactId = contactId;
            holder.networkImage.setBackgroundResource(CommonUtilFunctions.getServiceIconFromString(userService));

            // Worked example: a 720-pixel-wide display at 320 dpi gives 720-260=460, and a
            // 480-wide display at 160 dpi gives 480-140=340.
            Display display = ((BaseActivity) context).getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            if(metrics.densityDpi>=240){
                width-= 260;
            }
            else{
                width-=140;
            }
            holder.statusOrLastIm.setWidth(width);


            // Name order is display name, then username, then contact id; an empty string counts
            // as missing.
            if(displayName!=null && !displayName.equalsIgnoreCase(""))
            {
                holder.username.setText(displayName);
            }
            else
            {
                String name = rosterCursor.getString(rosterCursor.getColumnIndex("username"));

                if(name!=null && !name.equalsIgnoreCase(""))
                    holder.username.setText(name);
                else
                    holder.username.setText(contactId);
            }
            // Closed once the name is read; the finally block checks isClosed, so the cursor is
            // not closed twice.
            rosterCursor.close();

            holder.username.setWidth(width);

            ImageLoader.getInstance().display(contactId, holder.contactImage, avatarSize, avatarSize, "S", true, ImageKind.CONTACT, Byte.parseByte(userService));
            // The row counts as active when the roster holds an entry for this contact with
            // chatstate=1.
            String query = "select distinct contactid from roster where contactid=" + DatabaseUtils.sqlEscapeString(contactId) + " and chatstate=1";
            Cursor chatStateCursor= context.getContentResolver().query(AuthorityConstants.customQueryUri, null, query, null, null);

            // Both branches set all three typefaces because rows are recycled; otherwise bold text
            // from an earlier row would carry over.
            if(chatStateCursor.getCount()>0){
                holder.username.setTypeface(null, Typeface.BOLD);
                holder.statusOrLastIm.setTypeface(null,Typeface.BOLD);
                holder.lastImTime.setTypeface(null,Typeface.BOLD);

            }
            else{
                holder.username.setTypeface(null, Typeface.NORMAL);
                holder.statusOrLastIm.setTypeface(null,Typeface.NORMAL);
                holder.lastImTime.setTypeface(null,Typeface.NORMAL);
            }



            holder.lastImTime.setText(CommonUtilFunctions.formatChatTime(timeStamp));
            chatStateCursor.close();
            CommonUtilFunctions.fadeIn(view, 1,1);
        }
        catch(Exception e){
            // The holder is only touched if the tag is a ContactViewHolder; it shows the contact
            // id stored in the holder and clears the remaining text and icons.
            Log.e("ContactCursorAdapter", "bindView failed", e);
            if (view != null && view.getTag() instanceof ContactViewHolder)
            {
                ContactViewHolder holder = (ContactViewHolder) view.getTag();
                holder.username.setText(holder.contactId);
                holder.statusOrLastIm.setText("");
                holder.lastImTime.setText("");
                holder.statusImage.setBackgroundResource(0);
                holder.networkImage.setBackgroundResource(0);
            }
        }
        finally
        {
            // Closes the roster cursor when an exception skipped the close in the try block.
            if (rosterCursor != null && !rosterCursor.isClosed())
                rosterCursor.close();
        }
    }

}
