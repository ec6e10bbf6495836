/*
 * Supplies the file browser's rows for one directory, folders first and then files. The launching
 * intent's filemode extra must be present, and it filters the listing. SAVE lists folders only.
 * DISPLAY_PICTURE keeps only files whose names contain .png (case-sensitive) or .jpg or .jpeg (any
 * case).
 */
package com.raltelin.multichat.datatransfer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FileListAdapter extends BaseAdapter {
	

	private ArrayList items = new ArrayList();
	private LayoutInflater inflater;
	private FileTransferActivity activity;
	
	public FileListAdapter(FileTransferActivity activity, File targetDir) {
		this.activity = activity;
		loadDirectory(targetDir);
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * A path that is not a directory leaves the list empty. So does a folder that listFiles cannot
	 * read, since it then returns null.
	 */
	private void loadDirectory(File targetDir) {
		if (targetDir.isDirectory()){
			File[] files = targetDir.listFiles();
			loadFiles(files);
		}
	}

	private void loadFiles(File[] files) {
		items.clear();
		ArrayList folders = new ArrayList();
		ArrayList normFiles = new ArrayList();
		String t_file_transfer_mode = activity.getIntent().getCharSequenceExtra("filemode").toString();

		if (files != null){
        	// Entries keep the order that listFiles returns them in; they are not sorted.
        	for (File file : files) {
        		if(file.isDirectory()){
        			folders.add(file);
        		}
        		else
        		{
					if(t_file_transfer_mode.equals("DISPLAY_PICTURE"))
					{
						if( (file.getName().indexOf(".png")!=-1)||(file.getName().toLowerCase(Locale.US).indexOf(".jpg")!=-1)||(file.getName().toLowerCase(Locale.US).indexOf(".jpeg")!=-1))
							normFiles.add(file);
					}
					else 
						normFiles.add(file);
        		}
        	}
        	items.addAll(folders);
			if (!t_file_transfer_mode.equals("SAVE"))
				items.addAll(normFiles);
        }
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The row view is reused when the list passes one in. The tag is set again on every call,
		// so it always matches the current position.
		if (view == null) {
			view = inflater.inflate(R.layout.file_transfer_item, null);
		}

		File file = (File) getItem(position);
		if (file != null) {
			ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
			if(file.isDirectory())
				icon.setImageResource(R.drawable.foldericon);
			else
				if(file.isFile())
					icon.setImageResource(R.drawable.file_list_new);
			TextView title = (TextView) view.findViewById(R.id.item_name);
			title.setText(file.getName());
			view.setTag(file);
		}
		return view;
	}

}
