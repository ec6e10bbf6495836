/*
 * Handles taps in the file browser list. Tapping a folder opens it through
 * FileTransferActivity.showDirectory. Tapping a file checks it and returns it to whoever launched
 * the browser. The File comes from the row view's tag, which FileListAdapter.getView sets.
 * Accepting a file finishes the activity and resets the shared static currentPath to the storage
 * root, so the next browse starts there.
 */
package com.raltelin.multichat.datatransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.io.File;

class FileClickListener implements AdapterView.OnItemClickListener {

	final  FileTransferActivity activity;

	FileClickListener(FileTransferActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    {
        // The tag is the File that FileListAdapter stored on this row.
        File file = (File) v.getTag();
        
        if (file.isDirectory()){
            activity.showDirectory(new File(file.toString()));
        }
        else if(file.isFile())
        {
            // Each extra is optional and stays null when the launching intent lacks it.
            String t_file_transfer_mode = null;
            if( activity.getIntent().getCharSequenceExtra("filemode") != null )
            {
            	t_file_transfer_mode = activity.getIntent().getCharSequenceExtra("filemode").toString();
            }

            String t_file_transfer_id = null;
            if( activity.getIntent().getCharSequenceExtra("filetransferid") != null )
            {
            	t_file_transfer_id = activity.getIntent().getCharSequenceExtra("filetransferid").toString();
            }

            String t_contactId = null;
            if( activity.getIntent().getCharSequenceExtra("contactid") != null )
            {
            	t_contactId = activity.getIntent().getCharSequenceExtra("contactid").toString();
            }

            // A file over 2097152 bytes (2 MB), or one that CommonUtilFunctions.isSafeAttachment
            // rejects, is refused with a toast, and the browser stays open.
            if( file.length()>2097152 )
            {
            	Toast.makeText(activity.activity, activity.getResources().getString(R.string.MSP_COMMON_FILE_TOO_LARGE),Toast.LENGTH_SHORT).show();
            }
            else if( !CommonUtilFunctions.isSafeAttachment( file ) )
            {
            	Toast.makeText(activity.activity, activity.getResources().getString(R.string.unsafe_file),Toast.LENGTH_SHORT).show();
            }
            else 
            {
	            // When contactid and filemode are both present and non-empty, the file is returned
	            // as a transfer attachment. If both are non-null but either is empty, the tap does
	            // nothing, because the DISPLAY_PICTURE branch is reached only when one of them is
	            // null.
	            if(( t_contactId != null )&&(t_file_transfer_mode!=null) )
	            {
	            	if((t_contactId.length()!=0) && (t_file_transfer_mode.length()!=0) )
	               	{
	                    CommonUtilFunctions.logDebug("FileTransferClickListener.onItemClick", "file is: " + file.getName());
	                    CommonUtilFunctions.logDebug("FileTransferClickListener.onItemClick","file.getAbsolutePath() : " + file.getAbsolutePath());
	                    CommonUtilFunctions.logDebug("FileTransferClickListener.onItemClick", "t_file_transfer_id :  "+t_file_transfer_id);
	                    CommonUtilFunctions.logDebug("FileTransferClickListener.onItemClick", "t_contactId :  "+t_contactId);
	
	                    Intent i = new Intent();
	                    i.putExtra("FilePath", file.getAbsolutePath());
	                    i.putExtra("fileTransferId", t_file_transfer_id);
	                    i.putExtra("ContactId", t_contactId);
	                    i.putExtra("Filename", file.getName());
	                    activity.setResult(Activity.RESULT_OK, i);
	                    activity.finish();
	                    FileTransferActivity.currentPath = Environment.getExternalStorageDirectory().getPath();
	               	}
	            }
	            else if( t_file_transfer_mode.equals("DISPLAY_PICTURE") )
	            {
	            	// Picture mode returns only the image path, under the ImageFilePath key.
	            	CommonUtilFunctions.logDebug("FileTransferClickListener.onItemClick", " inside file mode display picture");
	              	Intent i = new Intent();
	              	i.putExtra("ImageFilePath", file.getAbsolutePath());
	              	activity.setResult(Activity.RESULT_OK, i);
	              	FileTransferActivity.currentPath = Environment.getExternalStorageDirectory().getPath();
	              	activity.finish();
	            }
           }
        }
        return;
    }
}
