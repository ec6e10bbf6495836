/*
 * Binds chat-history cursor rows to list rows, each inflated once in newView with a ChatViewHolder
 * kept as the view's tag. bindView reads the row's messagetype and shows either a status or
 * file-name line, or a message bubble on the user's or the contact's side with avatar, formatted
 * time and emoticon- and link-formatted text. fitRowWidth then widens the bubble when its time is
 * wider than the text. The user's avatar comes from the accounts provider through loadUserAvatar,
 * the contact's through ImageLoader. Exceptions in newView yield a null view; exceptions in
 * bindView are swallowed.
 */
package com.raltelin.multichat.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.util.Base64;
import com.raltelin.multichat.util.BitmapUtils;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.EmoticonParser;
import com.raltelin.multichat.util.ImageCache;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.RecyclingBitmapDrawable;
import com.raltelin.multichat.util.ThemeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatContactAdapter extends android.support.v4.widget.CursorAdapter
{
	public static String defaultText = "";
	public Activity activity;
	/**
	 * When true, bindView sets every row except the cursor's last to GONE, so only the newest
	 * entry takes space.
	 */
	public boolean lastItemOnly;
	/**
	 * Passed to ImageLoader as both width and height of contact avatars.
	 */
	int imageSize = 42;
	/**
	 * Service code from the constructor; it selects the account row for the user's avatar, the
	 * placeholder image and the emoticon formatting.
	 */
	byte serviceType;

	/**
	 * Static, so each new adapter overwrites it; holds 30dp in pixels, the slack added to a
	 * bubble's minimum width.
	 */
	private static int extraWidth;
	private EmoticonParser textFormatter;


	public ChatContactAdapter(Context context, Cursor c, byte service)
	{
		super(context, c, 0);
		activity = (Activity) context;
		textFormatter = EmoticonParser.getInstance(context);
		serviceType = service;
		extraWidth = (int)MenuHelper.dpToPx(30.0F);

	}

	// Widens the message bubble when its time stamp is wider than the text
	private void fitRowWidth(ChatViewHolder holder, boolean self)
	{
		// Measured natural widths of the time view and of the message view on the chosen side.
		int textTwidth;
		int textMwidth;

		if (self)
		{
			// The min width is reset before measuring because a recycled row keeps the min width
			// set for an earlier message, which would inflate the measured text width.
			holder.selfMessage.setMinWidth(0);
			// measure(0, 0) is an UNSPECIFIED spec, so each view reports the width its content
			// wants.
			holder.selfTime.measure(0, 0);
			holder.selfMessage.measure(0, 0);
			textTwidth = holder.selfTime.getMeasuredWidth();
			textMwidth = holder.selfMessage.getMeasuredWidth();
		}
		else
		{
			holder.contactMessage.setMinWidth(0);
			holder.contactTime.measure(0, 0);
			holder.contactMessage.measure(0, 0);
			textTwidth = holder.contactTime.getMeasuredWidth();
			textMwidth = holder.contactMessage.getMeasuredWidth();
		}

		// Example: time 120px, text 80px and extraWidth 90px (30dp at density 3) give a min width
		// of 210px; if the text is already wider, the min width stays 0.
		if (textMwidth < textTwidth)
		{
			if (self)
			{
				holder.selfMessage.setMinWidth(textTwidth + extraWidth);
			}
			else
			{
				holder.contactMessage.setMinWidth(textTwidth + extraWidth);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Stays null when the cursor is null or inflating fails.
		View v = null;
		if (cursor != null)
		{
			try
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Caching the child views here spares bindView a findViewById on every bind.
				ChatViewHolder holder = new ChatViewHolder(this);

				v = inflater.inflate(R.layout.chat_row_contact, null);
				holder.userImage = (RecyclingImageView) v.findViewById(R.id.user_img_row);
				holder.contactImage = (RecyclingImageView) v.findViewById(R.id.contact_img_row);
				holder.selfMessage = (ChatTextView) v.findViewById(R.id.messageDialog);
				holder.contactMessage = (ChatTextView) v.findViewById(R.id.contact_text_chat_row);
				holder.contactTime = (TextView) v.findViewById(R.id.cntImTime);
				holder.selfTime = (TextView) v.findViewById(R.id.userImTime);
				holder.statusLayout = (LinearLayout) v.findViewById(R.id.statusIndicatorLayout);
				holder.statusText = (TextView) v.findViewById(R.id.statusIndicator);
				v.setTag(holder);
			}
			catch (Exception e)
			{
				v = null;
			}
		}
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// Any exception thrown while binding is caught and ignored, so the row keeps whatever was
		// set before the failure.
		try
		{
			if (null != cursor)
			{

				// Hidden rows are still counted by getCount; GONE only stops them from taking
				// space.
				if (lastItemOnly)
				{
					if (cursor.isLast())
					{
						view.setVisibility(View.VISIBLE);
					}
					else
					{
						view.setVisibility(View.GONE);
					}
				}
				else
				{
					view.setVisibility(View.VISIBLE);
				}

				short messageType = cursor.getShort(cursor.getColumnIndex("messagetype"));
				// Type 2 shows only the status text, type 1 (a file) only its name. Type 3 shows a
				// chat message. Other types leave the views as they were last bound.
				if (messageType == 2 || messageType == 1)
				{
					ChatViewHolder holder = (ChatViewHolder) view.getTag();
					// Type 2 reads the "message" column, type 1 the "filename" column.
					String statusVal = cursor.getString(cursor.getColumnIndex(messageType == 2 ? "message" : "filename"));
					holder.statusText.setText(statusVal);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.userImage.setVisibility(View.GONE);
					holder.selfMessage.setVisibility(View.GONE);
					holder.contactImage.setVisibility(View.GONE);
					holder.contactMessage.setVisibility(View.GONE);
					holder.selfTime.setVisibility(View.GONE);
					holder.contactTime.setVisibility(View.GONE);
					holder.statusLayout.setVisibility(View.VISIBLE);
				}

				else if (messageType == 3)
				{

					ChatViewHolder holder = (ChatViewHolder) view.getTag();

					holder.contactTime.setTextColor(context.getResources().getColor(ThemeUtils.getDateColor()));
					holder.selfTime.setTextColor(context.getResources().getColor(ThemeUtils.getDateColor()));

					String body = cursor.getString(cursor.getColumnIndex("message"));
					// With a null body the recycled row keeps the content of its previous message.
					if (body != null)
					{
						// Stripping carriage returns turns "\r\n" line breaks into single
						// newlines.
						body = body.replace("\r", "");
						byte self = (byte) cursor.getShort(cursor.getColumnIndex("self"));
						holder.messageId = cursor.getInt(cursor.getColumnIndex("_id"));
						holder.statusText.setVisibility(View.GONE);
						holder.statusLayout.setVisibility(View.GONE);
						String stamp;
						// The contact id keys the contact avatar lookup in ImageLoader.
						String id = cursor.getString(cursor.getColumnIndex("contactid"));

						if (self == 1)
						{

							// The avatar is queried from the provider again for every self-message
							// bind.
							RecyclingBitmapDrawable rb = loadUserAvatar();
							// Placeholders exist only for service codes 2, 3 and 4; any other code
							// keeps the image the recycled view last showed.
							if (rb == null)
							{
								if (serviceType == 2)
								{
									holder.userImage.setImageResource(CommonUtilFunctions
											.getNoImageDrawable(2));

								}
								else if (serviceType == 3)
								{

									holder.userImage.setImageResource(CommonUtilFunctions
											.getNoImageDrawable(3));
								}
								else if (serviceType == 4)
								{
									holder.userImage.setImageResource(CommonUtilFunctions
											.getNoImageDrawable(4));
								}
							}
							else
							{
								holder.userImage.setImageDrawable(rb);
							}

							holder.userImage.setVisibility(View.VISIBLE);
							holder.selfTime.setVisibility(View.VISIBLE);
							holder.contactTime.setVisibility(View.GONE);
							holder.selfMessage.setVisibility(View.VISIBLE);
							holder.contactImage.setVisibility(View.GONE);
							holder.contactMessage.setVisibility(View.GONE);

							stamp = cursor.getString(cursor.getColumnIndex("timestamp"));
							holder.selfTime.setText(CommonUtilFunctions.formatChatTime(stamp));

							holder.selfMessage.setText(
									textFormatter.applyEmoticonsAndLinks(body, serviceType, activity)
									, TextView.BufferType.SPANNABLE);
							holder.selfMessage.append("\n");

							// Must run after the text and time are set, because it measures their
							// current content.
							fitRowWidth(holder, true);
						}
						else
						{
							ImageLoader.getInstance().display(id, holder.contactImage, imageSize,
									imageSize, "S", true, ImageKind.CONTACT, serviceType);

							holder.contactImage.setVisibility(View.VISIBLE);
							holder.selfTime.setVisibility(View.GONE);
							holder.contactTime.setVisibility(View.VISIBLE);
							holder.contactMessage.setVisibility(View.VISIBLE);
							holder.userImage.setVisibility(View.GONE);
							holder.selfMessage.setVisibility(View.GONE);

							stamp = cursor.getString(cursor.getColumnIndex("timestamp"));

							holder.contactTime.setText(CommonUtilFunctions.formatChatTime(stamp));
							holder.contactMessage.setText(
									textFormatter.applyEmoticonsAndLinks(body, serviceType, activity)
									, TextView.BufferType.SPANNABLE);
							holder.contactMessage.append("\n");

							fitRowWidth(holder, false);
						}

						// Offline messages from the contact replace the text just set with the
						// body, a newline and "<showoffline_text> <date>.", then re-fit the
						// bubble.
						if (!(self == 1))
						{
							short isOfflineMessage = cursor
									.getShort(cursor.getColumnIndex("isofflinemessage"));
							if (isOfflineMessage == 1)
							{
								String offText = activity.getResources().getString(R.string.showoffline_text);

								stamp = cursor.getString(cursor.getColumnIndex("timestamp"));

								//Format: yyyy,MM,dd,HH,mm
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy,MM,dd,HH,mm", Locale.US);
								// The stamp must match the pattern; a ParseException or a null
								// stamp goes to the outer catch, leaving the text set above
								// without the offline note.
								Date msgdate = sdf.parse(stamp);

								StringBuilder builder = new StringBuilder(body);
								builder.append("\n");
								builder.append(offText);
								builder.append(" ");
								// Date.toString prints in the device's default time zone, in the
								// fixed "EEE MMM dd HH:mm:ss zzz yyyy" form.
								builder.append(msgdate.toString());
								builder.append(".");
								String appendedMessage = builder.toString();
								holder.contactMessage.setText(
										textFormatter.applyEmoticonsAndLinks(appendedMessage, serviceType, activity)
										, TextView.BufferType.SPANNABLE);
								holder.contactMessage.append("\n");
								fitRowWidth(holder, false);
							}

						}

					}
				}

			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Builds the user's own avatar: reads "imagedata" from the first account row of this service,
	 * Base64-decodes it, downsamples it to about 42x42, rounds it unless the simple theme is on,
	 * and wraps it in a RecyclingBitmapDrawable. Returns null when there is no row, the data is
	 * null or empty, or decoding throws IllegalArgumentException. The cast requires activity to be
	 * a ChatWindowActivity.
	 */
	public RecyclingBitmapDrawable loadUserAvatar()
	{

		RecyclingBitmapDrawable rb = null;

		DisplayMetrics metrics = new DisplayMetrics();
		((ChatWindowActivity) activity).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The numeric code is concatenated into the filter; service 3 gives "service=3".
		String selection = "service=" + (int) serviceType;

		String[] projection = { "imagedata" };

		// The query runs on ChatWindowActivity.activeInstance, which must be set, rather than on
		// this adapter's activity field.
		Cursor c = ChatWindowActivity.activeInstance.managedQuery(AccountsContract.contentUri, projection, selection,
				null, null);
		// When several accounts share the service, only the first row is used.
		if (c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			String encodedImage = c.getString(c.getColumnIndex("imagedata"));
			if (encodedImage != null && !encodedImage.equals(""))
				try
				{
					byte[] data = Base64.decodeString(encodedImage);

					Bitmap bm = BitmapUtils.decodeSampledBytes(data, 42, 42);

					if (bm != null && ! ThemeUtils.isSimple())
					{
						bm = ImageCache.toRoundedBitmap(bm);
					}

					rb = new RecyclingBitmapDrawable(activity.getResources(), bm);

				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
		}

		// The cursor is closed here whether or not an image was decoded.
		if (c != null)
		{
			c.deactivate();
			c.close();
		}

		return rb;
	}



	/**
	 * Counts rows directly from the current cursor, so rows hidden by lastItemOnly are included.
	 */
	@Override
	public int getCount()
	{
		return getCursor().getCount();
	}

	/**
	 * Returns null for every position instead of the cursor row.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	/**
	 * Returns 0 for every position instead of the row's _id.
	 */
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

}
