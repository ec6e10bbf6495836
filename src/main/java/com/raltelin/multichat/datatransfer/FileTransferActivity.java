/*
 * Lets the user browse external storage and pick a file or, in SAVE mode, a target folder. The
 * static currentPath is shared by every instance and by FileClickListener. onCreate opens the
 * folder it names, showDirectory updates it, the back key walks it up, and a finished pick resets
 * it to the root. In SAVE mode, a menu item looks up the transfer's message row and returns its
 * chat identifiers with the current path.
 */
package com.raltelin.multichat.datatransfer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.session.FileTransferMessage;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.io.File;

/**
 * Lets the user browse external storage and pick a file or folder.
 *
 */
   
public class FileTransferActivity extends BaseActivity {

    /**
     * Being static, it survives between launches. A later launch reopens the last folder shown
     * unless a pick or the select-folder item reset it.
     */
    public static String currentPath = Environment.getExternalStorageDirectory().getPath();

    private FileListAdapter fileAdapter;
    
    /**
     *  Id of the select-folder menu item
     */
    private final int menuId = 0;
    
    /**
     * Set at the end of onCreate; FileClickListener uses it as the Context for its toasts.
     */
    FileTransferActivity activity;

    /**
     * Returns the result of a selected file.
     *
     * @param filePath The string path of the file.
     */
    private void returnFileResult(String filePath, String chatWindowId, String fileTransferId)
    {
    	CommonUtilFunctions.logDebug("MessengerActivity.onActivityResult", "file is: " + filePath);
		String selection = "filetransferid=?";

        // Finds the message row with a matching filetransferid. With no cursor or no row, the
        // method returns without setting a result, so a following finish() gives the caller the
        // default cancel code.
        Cursor cursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(MessageContract.contentUri,null,selection,new String[] { fileTransferId },null);
        if (cursor == null)
        	return;
        if (!cursor.moveToFirst())
        {
        	cursor.close();
        	return;
        }
        CommonUtilFunctions.logDebug("MessengerActivity.onActivityResult", "conversation object is: " + cursor.getString(cursor.getColumnIndex("conversationid")) + " contact ID is: " + chatWindowId);
        // chatid feeds conversationId and syncid feeds sessionID. The conversationid column and
        // chatWindowId appear only in the log line above.
        String sessionID = cursor.getString(cursor.getColumnIndex("syncid"));
        String conversationId = cursor.getString(cursor.getColumnIndex("chatid"));
        int service = cursor.getInt(cursor.getColumnIndex("userservice"));
        cursor.close();

        // A result is set only when both chatid and syncid are non-null.
        if (conversationId != null){
        	if (sessionID != null){
	    		FileTransferMessage file = null;
                 
	            file = new FileTransferMessage(new Scope());
	    		file.chatId = conversationId;
	    		file.syncId = sessionID;
	    		file.transferId = fileTransferId;                    	 
	    		file.type = service;
	    		file.filePath = filePath;
    		
        		Intent i = new Intent();
        		i.putExtra("chatId", conversationId);
        		i.putExtra("syncId", sessionID);
        		i.putExtra("transferId", fileTransferId);
        		i.putExtra("service", service);
        		i.putExtra("filePath", filePath);
        		this.setResult(RESULT_OK, i);                 		
            }
        }
        return;
    }

    /**
     * Shows the contents of a directory in the UI.
     *
     * @param targetDir The directory to show.
     */
    public void showDirectory(File targetDir) {

    	currentPath = targetDir.toString();
        
    	ListView listView = (ListView) findViewById(R.id.file_transfer_list);
        // Every call creates a new listener and a new adapter, and the adapter reads the folder in
        // its constructor.
        listView.setOnItemClickListener(new FileClickListener(this));

        fileAdapter = new FileListAdapter(this, targetDir);
        listView.setAdapter(fileAdapter);
        listView.setFocusable(true);
            
        final TextView emptyFolderTextView = (TextView) findViewById(R.id.no_files_found);
        // Both views start hidden and at most one is then shown. An empty SAVE listing, meaning no
        // subfolders, shows neither view; other modes show the no-files message.
        listView.setVisibility(View.GONE);
        emptyFolderTextView.setVisibility(View.GONE);
        if (fileAdapter.getCount()==0)
        {
        	if( !getIntent().getCharSequenceExtra("filemode").equals("SAVE"))
        		emptyFolderTextView.setVisibility(View.VISIBLE);
        }
        else
        	listView.setVisibility(View.VISIBLE);
        TextView pathTextView = (TextView) findViewById(R.id.current_directories_path);
        pathTextView.setText(currentPath);
        pathTextView.setBackgroundResource(R.drawable.read_email_info_background);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file);
        
        File rootFolder = new File(currentPath);
        showDirectory(rootFolder);
        activity = this;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if ((getIntent().getCharSequenceExtra("filemode")!=null)&&getIntent().getCharSequenceExtra("filemode").toString().equals("SAVE"))
			menu.add(Menu.NONE, menuId, Menu.NONE,R.string.menu_select_folder).setIcon(R.drawable.select_folder);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean ret_value = false;
    	int t_lastIndex;
    	
    	if( keyCode != KeyEvent.KEYCODE_BACK )
    	{
    		ret_value = super.onKeyDown(keyCode, event);
    	}
    	else
    	{
    		CommonUtilFunctions.logDebug("FileTransferActivity.onKeyDown","m_currentPath ::: " + currentPath );
    		
    		// Inside a subfolder, Back moves to the parent and consumes the key. At the storage
    		// root, it falls through to the default handling. Example: /mnt/sdcard/Pictures/Trip
    		// becomes /mnt/sdcard/Pictures. A path whose only slash is the leading one, such as
    		// /data, has lastIndexOf 0 and jumps to the storage root.
    		if( !currentPath.equals(Environment.getExternalStorageDirectory().getPath()) )
    		{
                // Go up one directory.
    			t_lastIndex = currentPath.lastIndexOf("/");
    			CommonUtilFunctions.logDebug("FileTransferActivity.onKeyDown", "t_lastIndex ::: " + t_lastIndex  );
    			if (t_lastIndex !=0 )
    			{
    				currentPath = currentPath.substring(0,t_lastIndex  );
    				CommonUtilFunctions.logDebug("FileTransferActivity.onKeyDown", "m_currentPath :: " + currentPath  );
    			}
    			else
    			{
	                // At the file system root, fall back to the storage root.
	                currentPath = Environment.getExternalStorageDirectory().getPath();
    			}
    			
    			File parentDir = new File(currentPath);
    			showDirectory(parentDir);
    			ret_value = true;
    		}
    		else 
    			ret_value = super.onKeyDown(keyCode, event);
    		
    	}
    		
        return ret_value;
    }

    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ones with submenus or unknown IDs.
		if (item.hasSubMenu() == false) {

            CommonUtilFunctions.logDebug("ReadEmailActivity.onOptionsItemSelected", "");

			switch (item.getItemId()) {
            	case menuId:
            		
            		String t_file_transfer_mode = null;
                    if (getIntent().getCharSequenceExtra("filemode")!=null)
                    {
                    	t_file_transfer_mode = getIntent().getCharSequenceExtra("filemode").toString();
                    }

                    String t_file_transfer_id = null;
                    if ((getIntent().getCharSequenceExtra("filetransferid")!=null))
                    {
                    	t_file_transfer_id = getIntent().getCharSequenceExtra("filetransferid").toString();
                    }

                    String t_file_message_id = null;

                    String t_contactId = null;
                    if ((getIntent().getCharSequenceExtra("contactid")!=null))
                    {
                    	t_contactId = getIntent().getCharSequenceExtra("contactid").toString();
                    }

                    CommonUtilFunctions.logDebug("FileTransferClickListener.onItemClick", "t_file_message_id ::: " + t_file_message_id);
                    CommonUtilFunctions.logDebug("FileTransferClickListener.onItemClick", "t_file_transfer_mode ::: " + t_file_transfer_mode);
                    CommonUtilFunctions.logDebug("FileTransferClickListener.onItemClick", "t_file_transfer_id ::: " + t_file_transfer_id);
                    CommonUtilFunctions.logDebug("FileTransferClickListener.onItemClick", "t_contactId :: " + t_contactId);

                    // The current folder is returned only when all three extras are present and
                    // non-empty; otherwise the activity stays open. Either way, currentPath is
                    // reset to the storage root afterwards.
                    if ((t_file_transfer_id!=null)&&(t_contactId!=null)&&(t_file_transfer_mode!=null)&&(t_file_transfer_id.length()!=0)&&(t_contactId.length()!=0)&&(t_file_transfer_mode.length()!=0))
                    {
                    	returnFileResult(currentPath,t_contactId,t_file_transfer_id );
                    	finish();
                    }
                    currentPath = Environment.getExternalStorageDirectory().getPath();
            		break;
            		
            	default:
            		break;
			}
		}
		return true;
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onCreateOptionsMenu has already added the item, so removing group Menu.NONE first stops
		// it being added twice each time the menu is prepared.
		menu.removeGroup(Menu.NONE);

        if ((getIntent().getCharSequenceExtra("filemode")!=null)&&getIntent().getCharSequenceExtra("filemode").toString().equals("SAVE"))
			menu.add(Menu.NONE, menuId, Menu.NONE,R.string.menu_select_folder).setIcon(R.drawable.select_folder);
        return true;
	}
}
