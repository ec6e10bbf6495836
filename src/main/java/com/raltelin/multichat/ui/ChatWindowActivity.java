/*
 * Shows and drives one contact's conversation. onCreate reads the contact id from the intent,
 * finds the service type and conversation id (asking the session to create a conversation when
 * none exists) and stores that id as the application's chat name. It then builds the message
 * adapter from a cursor filtered by that chat name, keeps it current through loader 8 and the
 * content observer, and builds the views. Typed text goes to sendTextMessage, and picker results
 * arrive in onActivityResult; both hand messages to the MPService session. The static
 * activeInstance, messageAdapter and hiddenStates are shared across instances, and an optional
 * auto-delete Timer runs MessageCleanupTask every two seconds while the activity is resumed.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.ContactImageContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.AttendeeJoinInfo;
import com.raltelin.multichat.session.FileTransferMessage;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.util.Base64;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.IdRegistry;
import com.raltelin.multichat.util.KeyedString;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;

/**
 * 聊天會話消息列表管理
 */
public class ChatWindowActivity extends BaseActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, View.OnTouchListener, View.OnKeyListener {

	/**
	 * Set to the newest instance in onCreate; initAdapter, sendTypedMessage, loadContactName,
	 * bindCursor and the hide toggle all reach the activity through it.
	 */
	public static ChatWindowActivity activeInstance;
	private LinearLayout mainLayout;
	private TextView contactNameView;
	ListView messageList;
	/**
	 * Static so it outlives a single instance; initAdapter creates it, initViews attaches it to
	 * messageList, and its lastItemOnly flag drives the hide-messages mode.
	 */
	public static ChatContactAdapter messageAdapter;
	EditText inputText;
	private ImageButton sendButton;
	private Button backButton;
	private ImageButton menuButton;

	/**
	 * Holder of the row last long-pressed, set by rememberSelectedItem and read by the copy and
	 * delete context-menu actions.
	 */
	private ChatViewHolder selectedHolder;

	/**
	 * Auto-delete state: startTimestamp records when the timer was started, and timer/pollTask
	 * hold the running MessageCleanupTask schedule.
	 */
	boolean timerRunning;
	String startTimestamp;
	MessageCleanupTask pollTask;
	Timer timer;

	final Context context = this;
	private String messageText;
	/**
	 * The values 14 and 15 match the literal cases in onActivityResult, so changing one requires
	 * changing the switch as well.
	 */
	private final byte requestImageCode = 14;
	private final byte requestFileCode = 15;

	protected Dialog currentDialog;
	private ImageView smileyImage;

	private ImageView favoriteIcon;
	private boolean isFavorite;
	/**
	 * Starts as IdRegistry.hasKey(conversationId), so the choice survives across instances, and is
	 * flipped by the autoDeleteMsg click.
	 */
	private boolean autoDeleteEnabled;
	private ImageView autoDeleteIcon;
	public String contactId;
	String conversationId;
	private String localUserId;
	/**
	 * Read from the roster column userservice; it is unboxed in every comparison, so it must be
	 * loaded by loadContactState before any view or send code runs.
	 */
	private Byte serviceType;
	private String contactUsername;
	private ImageView hideIcon;
	/**
	 * Maps a conversation id to the Boolean hide state, so the last chosen hide mode comes back
	 * when the same conversation is reopened in this process.
	 */
	private static HashMap hiddenStates = new HashMap();

	private Handler handler3 = new Handler();
	/**
	 * Registered on every cursor that bindCursor receives and fired directly after a message
	 * delete, so the list can react to changes.
	 */
	private ChatContentObserver contentObserver = new ChatContentObserver(this, handler3);
	public Handler uiHandler = new ChatUpdateHandler(this);

	/**
	 * Builds the emoticon picker for service type 2 from ysmileys and for types 3 and 4 from
	 * fbsmileys; onClick calls it only for types 3 and 4.
	 */
	void showSmileyDialog(EditText inputText2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout smileyLayout = null;
		ScrollView smileyScroller = null;
		if (serviceType == 2) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View inflatedView = inflater.inflate(R.layout.ysmileys, null);
			smileyLayout = (LinearLayout) inflatedView.findViewById(R.id.ysmiley);
			smileyScroller = (ScrollView) inflatedView.findViewById(R.id.ysmileyLayout);
		} else if (serviceType == 3) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View inflatedView = inflater.inflate(R.layout.fbsmileys, null);
			smileyLayout = (LinearLayout) inflatedView.findViewById(R.id.fbsmiley);
			smileyScroller = (ScrollView) inflatedView.findViewById(R.id.fbsmileyLayout);
		} else if (serviceType == 4) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View inflatedView = inflater.inflate(R.layout.fbsmileys, null);
			smileyLayout = (LinearLayout) inflatedView.findViewById(R.id.fbsmiley);
			smileyScroller = (ScrollView) inflatedView.findViewById(R.id.fbsmileyLayout);
		}
		// The layout is read as two levels, rows of LinearLayout each holding only ImageViews, and
		// every image gets a listener that writes into the given EditText.
		int resultCnt = smileyLayout.getChildCount();
		for (int ctr = 0; ctr < resultCnt; ctr++) {
			LinearLayout row = (LinearLayout) smileyLayout.getChildAt(ctr);
			int size1 = row.getChildCount();
			for (int i = 0; i < size1; i++) {
				smileyImage = (ImageView) row.getChildAt(i);
				smileyImage.setOnClickListener(new EmoticonClickListener2(this, inputText2));
			}
		}
		// The ScrollView that wraps the grid becomes the dialog content, so long emoticon sets can
		// scroll.
		builder.setView(smileyScroller);
		builder.setInverseBackgroundForced(true);
		// Kept in currentDialog so code outside this method can reach the open picker.
		currentDialog = builder.create();
		currentDialog.show();
	}
	
	/*
	 * Removes the pending notification(s) for this conversation
	 */
	private void removeImNotifications() {
		// Any exception here shows the loading error toast and finishes the activity.
		try {
			if (MPNotificationManager.pendingMessages != null) {
				KeyedString key = new KeyedString(this.contactId);

				// Removal goes through the iterator, which lets matching entries be dropped while
				// the set is walked without a ConcurrentModificationException.
				Iterator<KeyedString> it = MPNotificationManager.pendingMessages.iterator();
				while (it.hasNext()) {
					if (key.equals(it.next()))
						it.remove();
				}
				// Once no pending entries remain, message 58 is posted to the session handler
				// after 250 ms, but only if a session and its handler exist.
				if (MPNotificationManager.pendingMessages.isEmpty())
				{
					if (MPService.getInstance().getSession() != null && MPService.getInstance().getSession().handler != null)
						MPService.getInstance().getSession().handler.sendEmptyMessageDelayed(58, 250);
				}
			}
		} catch (Exception e) {
			CommonUtilFunctions.logDebug("ChatWindowActivity", "Error borrando las notificaciones de IM: " + e.getMessage());
			Toast.makeText(CommonUtilFunctions.getContext(), R.string.ERROR_LOADING_CONVERSATION, Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/*
	 * Marca la conversación como leída
	 */
	private void markConversationRead() {
		//Marcar la conversación como leída
		ContentValues cv = new ContentValues();
		// Chat state 2 is the value this class writes whenever the conversation is opened or
		// resumed; notifyChange lets roster observers redraw.
		cv.put("chatstate", (byte) 2);
		String selection = "contactid=?";
		this.getContentResolver().update(RosterContract.contentUri, cv, selection, new String[] { String.valueOf(contactId) });
		this.getContentResolver().notifyChange(RosterContract.contentUri, null);
	}

	/**
	 * Depends on serviceType, isFavorite, autoDeleteEnabled, conversationId and messageAdapter
	 * already being set, which onCreate's call order guarantees.
	 */
	private void initViews() {
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_chat_window);
		mainLayout = (LinearLayout) findViewById(R.id.main_chat_layout);
		
		contactNameView = (TextView) findViewById(R.id.contact_username);
		messageList = (ListView) findViewById(R.id.messageList);
		messageList.setAdapter(ChatWindowActivity.messageAdapter);
		
		messageList.setOnTouchListener(new ScrollLockTouchListener(this));
		messageList.setOnItemLongClickListener(new ItemLongClickListener(this));
		messageList.setOnItemClickListener(new FileOfferClickListener(this));
		messageList.setOnScrollListener(new ScrollModeListener(this));

		inputText = (EditText) findViewById(R.id.userText);
		inputText.setOnKeyListener(this);
		sendButton = (ImageButton) findViewById(R.id.sendMessageButton);
		sendButton.setOnClickListener(this);

		menuButton = (ImageButton) findViewById(R.id.openMenu);
		menuButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.go_back);
		
		//Obtener el recurso de la imagen
		Drawable contactServiceIcon = getResources().getDrawable(CommonUtilFunctions.getSmallServiceIcon(serviceType+""));
		//Cargar la flecha de volver y añadir el icono del servicio
		backButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back_arrow), null, contactServiceIcon, null);

		backButton.setOnClickListener(new CloseActivityListener(this));

		// For types 3 and 4 the menu button opens the emoticon dialog instead of the insert menu,
		// so it gets the emoticon icon.
		if ((serviceType == 3) || (serviceType == 4))
			menuButton.setImageResource(ThemeUtils.getInsertEmoticonIcon());

		favoriteIcon = (ImageView) findViewById(R.id.isFavorite);
		favoriteIcon.setImageDrawable(MenuHelper.getFavoriteIcon(isFavorite));
		favoriteIcon.setOnClickListener(this);

		autoDeleteIcon = (ImageView) findViewById(R.id.autoDeleteMsg);
		autoDeleteIcon.setImageDrawable(MenuHelper.getAutoDeleteIcon(autoDeleteEnabled));
		autoDeleteIcon.setOnClickListener(this);
		// The auto-delete icon is always hidden here, although its click handler is still wired.
		autoDeleteIcon.setVisibility(View.GONE);
		
		hideIcon = (ImageView) findViewById(R.id.hideMessage);
		hideIcon.setOnClickListener(this);
		// Restores both the eye icon and the adapter's lastItemOnly flag from hiddenStates; when
		// there is no entry, only the icon is set to the not-hidden state.
		if (hiddenStates.containsKey(conversationId)) {
			hideIcon.setImageDrawable(MenuHelper.getEyeIcon((Boolean) hiddenStates.get(conversationId)));
			messageAdapter.lastItemOnly = (Boolean) hiddenStates.get(conversationId);
		} else {
			hideIcon.setImageDrawable(MenuHelper.getEyeIcon(false));
		}

		inputText.requestFocus();
	}

	/**
	 * The cursor is loaded at once by calling loadInBackground on the calling thread, so the
	 * adapter has rows before the first layout; loader 8 later swaps in a fresh cursor through
	 * onLoadFinished.
	 */
	private void initAdapter() {
		String chatName = MultichatApplication.getInstance().getChatName();
		String selection = "conversationid=?";

		//Obtener el cursor con los mensajes de la conversación
		Cursor chatCursor2 =  new android.support.v4.content.CursorLoader(CommonUtilFunctions.getContext(), MessageContract.contentUri, null, selection, new String[] { String.valueOf(chatName) }, null).loadInBackground();

		// Uses id 8 with this activity as the callback; startMPService passes the same id, and
		// onCreateLoader below builds the same message query.
		ChatWindowActivity.this.getSupportLoaderManager().initLoader(8, null, ChatWindowActivity.this);

		// Constructed with activeInstance, which onCreate has already set to this instance.
		ChatWindowActivity.this.messageAdapter = new ChatContactAdapter(ChatWindowActivity.activeInstance, chatCursor2, serviceType);
	}

	//Carga del ContactState para el contacto
	private void loadContactState() {
		// A roster row for contactId must exist, because getShort is called after moveToFirst
		// without checking its result.
		String query2 = "contactid=?";
		//Obtener la entrada del roster correspondiente
		Cursor rosterCursor = getContentResolver().query(RosterContract.contentUri, null, query2, new String[] { String.valueOf(contactId) }, "");

		rosterCursor.moveToFirst();
		// The column is read as a short and narrowed to a byte.
		serviceType = (byte) rosterCursor.getShort(rosterCursor.getColumnIndex("userservice"));
		rosterCursor.deactivate();
		rosterCursor.close();

		//Obtener si existe un registro en CHATINFO para la conversación
		String query3 = "contactid=? and issingle=1";
		// Looks only for single-chat rows for this contact.
		Cursor chatInfoCursor = getContentResolver().query(ChatInfoContract.contentUri, null, query3, new String[] { String.valueOf(contactId) }, null);

		//Si no existe hay que pedirlo
		if (chatInfoCursor.getCount() == 0) {
			// A fresh token becomes the conversation id, both here and in the join info handed to
			// the session.
			AttendeeJoinInfo chatInfo = new AttendeeJoinInfo(new Scope());
			chatInfo.type = serviceType;
			chatInfo.contactId = contactId;
			String id = MultichatApplication.getInstance().generateToken();
			conversationId = id;
			chatInfo.conversationId = id;

			//Enviar el join de la conversación nueva al servidor
			MPService.getInstance().getSession().saveIncomingMessage(chatInfo, false);

			//Marcar la conversación como leída
			ContentValues cv = new ContentValues();
			cv.put("chatstate", (byte) 2);
			String selection = "contactid=?";
			this.getContentResolver().update(RosterContract.contentUri, cv, selection, new String[] { String.valueOf(contactId) });
			this.getContentResolver().notifyChange(RosterContract.contentUri, null);

			// The local account user name for this service type; it and the two ids are also
			// copied into a ContractDetails.
			localUserId = new AccountDao(this).findByService(serviceType).userName;
			ContractDetails details = new ContractDetails();
			details.setFirstValue(localUserId);
			details.setThirdValue(contactId);
			details.setSecondValue(conversationId);
		} else {
			// When several rows match, the first row's conversation id is used.
			if (chatInfoCursor.moveToFirst()) {
				conversationId = chatInfoCursor.getString(chatInfoCursor.getColumnIndex("conversationid"));
			}
		}
		chatInfoCursor.deactivate();
		chatInfoCursor.close();
	}

	/**
	 * Posting to the list delays the scroll until pending layout has run, so the last row exists.
	 */
	private void scrollToBottom() {
		messageList.post(new ScrollToBottomTask(this));		
	}
	/*
	 * Envía el texto escrito por el usuario
	 */
	private void sendTypedMessage() {
		// Whitespace-only input trims to "" and gets the empty-message toast instead of being
		// sent; the input box is cleared in both cases.
		String statusText = inputText.getText().toString().trim();
		if (statusText.equals("") || statusText == null) {
			Toast.makeText(getBaseContext(), R.string.EMPTY_MESSAGE,
					Toast.LENGTH_SHORT).show();
		} else {
			ChatWindowActivity.activeInstance.sendTextMessage(statusText);
		}
		inputText.setText(null);
	}

	/**
	 * Title priority is display name, then user name, then the raw contact id; e.g. displayname ""
	 * with username "bob" shows "bob". The user name is also kept for sendTextMessage.
	 */
	private void loadContactName() {
		DisplayMetrics dm = new DisplayMetrics();   
		ChatWindowActivity.activeInstance.getWindowManager().getDefaultDisplay().getMetrics(dm);

		String query = "contactid=?";
		String[] queryArgs = new String[] { String.valueOf(contactId) };
		Cursor c = getContentResolver().query(RosterContract.contentUri, null, query, queryArgs, null);
		c.moveToFirst();

		String displayName = c.getString(c.getColumnIndex("displayname"));
		String username = c.getString(c.getColumnIndex("username"));
		contactUsername = username;
		c.close();

		Cursor cursor = getContentResolver().query(ContactImageContract.contentUri, null, query, queryArgs, null);
		if (displayName != null && !displayName.equalsIgnoreCase(""))
			contactNameView.setText(displayName);
		else if (username != null && !username.equalsIgnoreCase(""))
			contactNameView.setText(username);
		else
			contactNameView.setText(contactId);

		cursor.deactivate();
		cursor.close();
	}
	/**
	 * 發送圖片
	 */
	final void pickImage() {
		// Image sending needs mounted external storage; otherwise only a toast appears.
		if (!CommonUtilFunctions.isExternalStorageMounted()) {
			Toast.makeText(this, R.string.PLEASE_INSERT_SD_CARD, Toast.LENGTH_SHORT).show();
		} else {
			(new StartImageSendTask(this)).run();
		}
	}
	/**
	 * 發送文件
	 */
	final void pickFile() {
		// Same storage check as pickImage, but with the no-SD-card message.
		if (!CommonUtilFunctions.isExternalStorageMounted()) {
			Toast.makeText(this, R.string.NO_SD_CARD_FOUND, Toast.LENGTH_SHORT).show();
		} else {
			(new StartFileTransferTask(this)).run();
		}
	}

	/**
	 * Six comma-separated, zero-padded fields from year to second, so split(",") always yields
	 * indices 0 to 5, and string comparison follows time order within the same format.
	 */
	private String currentTimestamp() {
		Date date = new Date();
		SimpleDateFormat localDateFormat =
				new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss", Locale.US);
		String timestamp = localDateFormat.format(date);
		return (timestamp);
	}

	/**
	 * The task runs at once and then every 2000 ms on the Timer's own thread, not on the UI
	 * thread.
	 */
	private void startAutoDeleteTimer() {
		startTimestamp = currentTimestamp();
		timerRunning = true;
		timer = new Timer();
		pollTask = new MessageCleanupTask(this);
		timer.scheduleAtFixedRate(pollTask, 0, 2000);
	}

	//Returns the current timestamp minus 20 seconds
	final String timestampMinus20s() {
		String timestamp = currentTimestamp();
		String[] timestampArr = timestamp.split(",");
		// Seconds, minutes and hours are adjusted (the whole date once the hour wraps), e.g. a time part of 10,05,13 becomes
		// 10,04,53; fields keep two digits, so they compare as the stored timestamps do.
		int sec = (Integer.parseInt(timestampArr[5]) - 20);//subtract 20 seconds
		// Borrowing a minute adds 60 to the negative second value, e.g. 05 gives -15 and then 45.
		if (sec < 0) {//if sec < 0, then adjust seconds and minute values
			sec = 60 + (Integer.parseInt(timestampArr[5]) - 20);
			timestampArr[4] = String.format(Locale.US, "%02d", (Integer.parseInt(timestampArr[4]) - 1));
			// %02d of -1 gives "-1", which parses back as negative and triggers the hour borrow,
			// e.g. minute 00 becomes 59.
			if (Integer.parseInt(timestampArr[4]) < 0) {
				timestampArr[4] = String.format(Locale.US, "%02d", (Integer.parseInt(timestampArr[4]) + 60));
				timestampArr[3] = String.format(Locale.US, "%02d", (Integer.parseInt(timestampArr[3]) - 1));
				// At an hour underflow the whole stamp is rebuilt from the parsed original minus
				// 20000 ms, so day, month and year roll back too; e.g. a time part of 00,00,05
				// becomes 23,59,45 of the previous day. The seconds field still comes from sec,
				// which holds the same value.
				if (Integer.parseInt(timestampArr[3]) < 0) {
					try {
						SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss", Locale.US);
						timestampArr = dayFormat.format(new Date(dayFormat.parse(timestamp).getTime() - 20000)).split(",");
					} catch (ParseException e) {
					}
				}
			}
		}
		String secString = String.format(Locale.US, "%02d", sec);
		String newTimestamp = timestampArr[0] + "," + timestampArr[1] + "," +timestampArr[2] + "," +timestampArr[3] + "," +timestampArr[4] + "," +secString;
		return (newTimestamp);
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String chatName = MultichatApplication.getInstance().getChatName();
		String selection = "conversationid=?";
		return new android.support.v4.content.CursorLoader(CommonUtilFunctions.getContext(), MessageContract.contentUri, null, selection, new String[] { String.valueOf(chatName) }, null);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {}

	/**
	 * A null cursor is ignored. Each new cursor gets the observer and the message notification
	 * URI, so later changes under MessageContract reach this activity. Any exception while binding
	 * is swallowed.
	 */
	public void bindCursor(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			try {
				data.registerContentObserver(contentObserver);
				data.setNotificationUri(activeInstance.getContentResolver(), MessageContract.contentUri);
				messageAdapter.swapCursor(data);
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		bindCursor(loader, data);
	}

	/**
	 * Returns false, which as a long-click result leaves the event unconsumed, so the context menu
	 * registered on messageList can still open and act on selectedHolder.
	 */
	protected boolean rememberSelectedItem(View v, int position, long id) {
		ChatViewHolder ch = (ChatViewHolder) v.getTag();
		selectedHolder = ch;

		return false;

	}
	/**
	 * The send path depends on chatinfo rows for the conversation that have a chat id. With rows,
	 * the last row's chatid and syncid are attached and saveMessage is used. With none,
	 * saveOutgoingMessage sends without them.
	 */
	public void sendTextMessage(String messageText) {
		this.messageText = messageText;

		String query2 = "conversationid=? and chatid is not null";
		//Obtener la entrada de chatinfo correspondiente
		Cursor cursor1 = getContentResolver().query(ChatInfoContract.contentUri, null, query2, new String[] { String.valueOf(conversationId) }, "");

		AttendeeJoinInfo messageinfo = new AttendeeJoinInfo(new Scope());
		messageinfo.type = serviceType;
		messageinfo.contactId = contactId;
		messageinfo.contactId = contactId;
		messageinfo.displayName = this.contactUsername;
		messageinfo.message = this.messageText;
		messageinfo.conversationId = conversationId;

		if (cursor1 != null) {
			if (cursor1.getCount()>0) {
				cursor1.moveToLast();
				String chatId = cursor1.getString(cursor1.getColumnIndex("chatid"));
				String syncId = cursor1.getString(cursor1.getColumnIndex("syncid"));
				// Sends only when chatId is non-null and syncId is not the empty string; otherwise
				// nothing is sent and the user is not told.
				if (chatId != null && !"".equals(syncId)) {
					messageinfo.chatId = chatId;
					messageinfo.syncId = syncId;
					CommonUtilFunctions.logDebug("SERVICE", "getService() ="+MPService.getInstance());
					CommonUtilFunctions.logDebug("SERVICE", "getService().getSession() ="+MPService.getInstance().getSession());
					MPService.getInstance().getSession().saveMessage(messageinfo,false);
				}
			} else {
				MPService.getInstance().getSession().saveOutgoingMessage(messageinfo);
			}
		}
		cursor1.deactivate();
		cursor1.close();
	}

	/**
	 * Called from onResume; restarting loader 8 requeries the messages, and the read-state update
	 * runs only while the application's current context is a ChatWindowActivity.
	 */
	public synchronized void startMPService() {
		try {
			this.getSupportLoaderManager().restartLoader(8, null, this);
		} catch (Exception e) {
		}

		if (CommonUtilFunctions.getContext() instanceof ChatWindowActivity)
		{
			ContentValues cv = new ContentValues();
			cv.put("chatstate", (byte) 2);
			String selection = "contactid=?";
			this.getContentResolver().update(RosterContract.contentUri, cv, selection, new String[] { String.valueOf(contactId) });
			this.getContentResolver().notifyChange(RosterContract.contentUri, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 14:
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String mediaFilePath = bundle.getString("ImageFilePath");
					String conversaionId = this.conversationId;
					try {
						File imgFile = new  File(mediaFilePath);
						String filename = imgFile.getName();
						File file = new File(mediaFilePath);
						// The buffer is sized with available() and filled by one read call, then
						// Base64-encoded in full for the message.
						InputStream inputStream = new FileInputStream(file);
						int size = inputStream.available();
						byte[] buffer = new byte[size];
						inputStream.read(buffer);
						inputStream.close();
						String base64 = new String(Base64.encodeBytes(buffer));

						// The first chatinfo row for the conversation supplies chatId and syncId;
						// the cursor must have a row.
						String chatInfoQuery = "conversationid=?";
						Cursor chatInfoCursor = MultichatApplication.getInstance().getContentResolver().query(ChatInfoContract.contentUri,
								null, chatInfoQuery, new String[] { String.valueOf(conversaionId) }, null);

						chatInfoCursor.moveToFirst();
						String chatId = chatInfoCursor.getString(chatInfoCursor.getColumnIndex("chatid"));
						String syncId = chatInfoCursor.getString(chatInfoCursor.getColumnIndex("syncid"));
						chatInfoCursor.close();

						//Obtención del username
						AccountDao uDAO = new AccountDao(this);
						AccountValue acValue = uDAO.findByService(serviceType);
						FileTransferMessage messageInfo = new FileTransferMessage(new Scope());
						messageInfo.type = serviceType;
						messageInfo.chatId = chatId;
						messageInfo.syncId = syncId;
						messageInfo.fileName = filename;
						messageInfo.filePath = mediaFilePath;
						messageInfo.fileSize = new StringBuilder(String.valueOf(size)).toString();
						messageInfo.conversationId = conversaionId;
						messageInfo.encodedData = base64;
						messageInfo.fromId = acValue.userName;
						MPService.getInstance().getSession().syncMessage(messageInfo, false);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;

			case 15:
				if (resultCode == RESULT_OK) {
					// This local contactId hides the field, so the conversation is found from the
					// picker's ContactId extra rather than from the open chat.
					String contactId;
					Bundle bundle = data.getExtras();
					String filePath = bundle.getString("FilePath");
					contactId = bundle.getString("ContactId");
					String transferId = bundle.getString("fileTransferId");
					String filename = bundle.getString("Filename");
					// Only results without a fileTransferId are sent; a result carrying one does
					// nothing here.
					if(transferId == null) {
						try {
							String query = "contactid=?";
							Cursor cursor3 = MultichatApplication.getInstance().getContentResolver().query(ChatInfoContract.contentUri,
									null, query, new String[] { String.valueOf(contactId) }, null);
							String conversationId;
							try {
								cursor3.moveToFirst();

								conversationId = cursor3.getString(cursor3.getColumnIndex("conversationid"));
							} finally {
								cursor3.close();
							}
							// get chat id and sync id
							String query2 = "conversationid=?";
							Cursor cursor2 = MultichatApplication.getInstance().getContentResolver().query(ChatInfoContract.contentUri,
									null, query2, new String[] { String.valueOf(conversationId) }, null);
							String chatId;
							String syncId;
							try {
								cursor2.moveToFirst();
								chatId = cursor2.getString(cursor2.getColumnIndex("chatid"));
								syncId = cursor2.getString(cursor2.getColumnIndex("syncid"));
							} finally {
								cursor2.deactivate();
								cursor2.close();
							}


							File file = new File(filePath);
							InputStream inputStream = new FileInputStream(file);
							try {
							int size = inputStream.available();
							// 2097152 bytes is 2 MiB; e.g. a 3000000-byte file only shows the
							// large-file dialog, and no buffer is allocated or message sent.
							if(size > 2097152) {
								View inflatedView = LayoutInflater.from(this).inflate(R.layout.large_file_size_dialog, null);

								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setView(inflatedView);
								builder.setTitle("Error");
								String message = getResources().getString(R.string.LARGE_FILE_MESSAGE);
								builder.setMessage(message);

								AlertDialog alertDialog = builder.create();
								//Set Listener for the Button
								Button okButton = (Button) inflatedView.findViewById(R.id.large_file_size_button);
								okButton.setOnClickListener(new DismissDialogListener(this, alertDialog));

								alertDialog.setInverseBackgroundForced(true);
								alertDialog.show();
							} else {

								AccountDao uDAO = new AccountDao(this);
								AccountValue acValue = uDAO.findByService(serviceType);
								byte[] buffer = new byte[size];
								inputStream.read(buffer);
								String base64 = new String(Base64.encodeBytes(buffer));

								FileTransferMessage messageInfo = new FileTransferMessage(new Scope());
								messageInfo.type = serviceType;
								messageInfo.fileName = filename;
								messageInfo.fileSize = new StringBuilder(String.valueOf(size)).toString();
								messageInfo.filePath = filePath;
								messageInfo.transferId = transferId;
								messageInfo.chatId = chatId;
								messageInfo.syncId = syncId;
								// encoded message
								messageInfo.encodedData = base64;
								messageInfo.conversationId = conversationId;
								messageInfo.fromId = acValue.userName;
								MPService.getInstance().getSession().syncMessage(messageInfo, false);
							}
							} finally {
								inputStream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					}

				}
				break;
			// Nothing is read from disk here; the extras are copied into a FileTransferMessage and
			// passed to sendFileTransfer.
			case 16:
				if(resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					FileTransferMessage messageInfo = new FileTransferMessage(new Scope());
					messageInfo.chatId = bundle.getString("chatId");
					messageInfo.syncId = bundle.getString("syncId");
					messageInfo.transferId = bundle.getString("transferId");
					messageInfo.filePath = bundle.getString("filePath");
					messageInfo.type = serviceType;
					MPService.getInstance().getSession().sendFileTransfer(messageInfo);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.isFavorite:
				//update the contact in favorites
				FavoritesManager.setContactFavorite(contactId, isFavorite);
				isFavorite = !isFavorite;
				favoriteIcon.setImageDrawable(MenuHelper.getFavoriteIcon(isFavorite));
				String added = getResources().getString(R.string.added_fav_contact);
				String deleted = getResources().getString(R.string.deleted_fav_contact);
				Toast.makeText(this, (isFavorite?added:deleted), Toast.LENGTH_LONG).show();
				break;

			case R.id.openMenu:
				//Si es facebook mostrar el dialogo con los emoticonos, en otro caso mostrar el selector de tipo
				if (serviceType == 3 || (serviceType == 4)) {
					showSmileyDialog(inputText);
				} else {
					showSlideUpMenu();
				}
				break;

			case R.id.sendMessageButton:

				sendTypedMessage();

				break;
			case R.id.autoDeleteMsg:

				// Turning it off cancels the timer and drops the conversation from IdRegistry;
				// turning it on registers it there, so the next onCreate starts the timer again.
				if (autoDeleteEnabled) {
					timer.cancel();
					IdRegistry.removeKey(conversationId);
				} else {
					timerRunning = true;
					startTimestamp = currentTimestamp();
					IdRegistry.addKey(conversationId);
					timer = new Timer();
					pollTask = new MessageCleanupTask(this);
					timer.scheduleAtFixedRate(pollTask, 0, 2000);
				} 
				autoDeleteEnabled = !autoDeleteEnabled;
				autoDeleteIcon.setImageDrawable(MenuHelper.getAutoDeleteIcon(autoDeleteEnabled));
				break;
			case R.id.hideMessage:
				// The new hide state is saved per conversation, the list jumps to the newest row
				// when hiding, and the adapter refresh is queued on the UI thread.
				messageAdapter.lastItemOnly = !messageAdapter.lastItemOnly;
				hiddenStates.put(conversationId, messageAdapter.lastItemOnly);
				hideIcon.setImageDrawable(MenuHelper.getEyeIcon(messageAdapter.lastItemOnly));
				if (messageAdapter.lastItemOnly) {
					scrollToBottom();
				}
				ChatWindowActivity.activeInstance.runOnUiThread(new AdapterRefreshRunnable(this));
				break;
		}
	}

	private void showSlideUpMenu() {
		// The dialog uses the application's current context; each button listener gets the dialog
		// so it can dismiss it.
		final Dialog menuDialog = new Dialog(CommonUtilFunctions.getContext(), R.style.ThemeDialogCustom);
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuDialog.setContentView(R.layout.chat_insert_menu);
		menuDialog.setCanceledOnTouchOutside(true);

		Button sendEmot = (Button)menuDialog.findViewById(R.id.dialog_emot);
		Button sendPhoto = (Button)menuDialog.findViewById(R.id.dialog_photo);
		Button sendGallery = (Button)menuDialog.findViewById(R.id.dialog_gallery);

		sendEmot.setOnClickListener(new ApplyColorDismissListener(this, menuDialog));
		sendPhoto.setOnClickListener(new ApplyColorAndRunListener(this, menuDialog));
		sendGallery.setOnClickListener(new ApplyColorAndRunAltListener(this, menuDialog));

		menuDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//Cargar el fondo correspondiente usando el orientation
		MultichatApplication.getInstance().setBackgroundFor(mainLayout, newConfig.orientation);
		super.onConfigurationChanged(newConfig);   
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.copy_text:
				//Copiar el texto del mensaje para usarlo en otro lado
				if (selectedHolder != null) {
					//Obtener el texto del mensaje
					String messageText = selectedHolder.selfMessage.getText().toString();
					if (messageText == null || messageText.equalsIgnoreCase("")){//Es un mensaje del contacto
						messageText = selectedHolder.contactMessage.getText().toString();
					} 
					// Honeycomb and later use android.content.ClipboardManager; older releases
					// fall back to the text package class.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) CommonUtilFunctions.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(messageText);
					} else {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) CommonUtilFunctions.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(messageText);
					}

					LayoutInflater inflater = getLayoutInflater();
					View toastLayout = inflater.inflate(R.layout.custom_toast, null);

					TextView title = (TextView) toastLayout.findViewById(R.id.toast_title);
					title.setText(R.string.text_copy);

					TextView text = (TextView) toastLayout.findViewById(R.id.toast_text);
					text.setText(messageText);

					Toast toast = new Toast(this.getApplicationContext());
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(toastLayout);
					toast.show();

				}
				return true;
			case R.id.delete_im:
				//Borrar el mensaje seleccionado
				String query1 = "_id="+selectedHolder.messageId;
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(MessageContract.contentUri, query1, null);
				contentObserver.dispatchChange(true);
				return true;

			default:
				return super.onContextItemSelected(item);
		}   
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeInstance = this;
		Intent intent = getIntent();
		//Obtener el contactId de la intent
		contactId = intent.getStringExtra("szContactId");
		// A missing or empty contact id shows an error toast and finishes before any lookup runs.
		if (contactId == null || contactId.equalsIgnoreCase("")){
			Toast.makeText(CommonUtilFunctions.getContext(), R.string.ERROR_LOADING_CONVERSATION, Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}

		isFavorite = FavoritesManager.isContactFavorite(contactId);

		//Cargar el resto de configuraciones
		this.loadContactState();

		MultichatApplication.getInstance().setChatName(conversationId);

		autoDeleteEnabled = IdRegistry.hasKey(conversationId);

		// onResume creates a timer only when timer is null, so starting it here does not lead to a
		// second schedule.
		if (autoDeleteEnabled)
			this.startAutoDeleteTimer();

		//Inicializar el adapter
		this.initAdapter();

		//Crear la interfaz
		this.initViews();

		//Cargar el fondo correspondiente usando el orientation
		MultichatApplication.getInstance().setBackgroundFor(mainLayout, this.getResources().getConfiguration().orientation);

		//Obtener el nombre del contacto
		this.loadContactName();
		//Marcar la conversación como leída
		this.markConversationRead();
		//Eliminar las notificaciones de im para este contacto
		this.removeImNotifications();
		// The menu comes from onCreateContextMenu and is handled in onContextItemSelected.
		registerForContextMenu(messageList);

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chat_context_menu, menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					try {
						sendTypedMessage();
					} catch (Exception e) {
						System.out.println("Exception in key listener is: " + e);
					}
					result = true;
					break;
				default:
					break;
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.startMPService();
		// Recreates the schedule after a pause without resetting startTimestamp.
		if (autoDeleteEnabled && timer == null) {
			timer = new Timer();
			pollTask = new MessageCleanupTask(this);
			timer.scheduleAtFixedRate(pollTask, 0, 2000);
		}
		MultichatApplication.getInstance().setBackgroundFor(mainLayout, this.getResources().getConfiguration().orientation);
		// Clears the notifications with ids 1, 2 and 3 each time the chat becomes visible.
		MPNotificationManager.clearNotification(1);
		MPNotificationManager.clearNotification(2);
		MPNotificationManager.clearNotification(3);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((ImageButton)v).setAlpha(200);
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			((ImageButton)v).setAlpha(60);
		}		
		return false;
	}
}
