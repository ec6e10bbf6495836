/*
 * Full-screen dialog for choosing a sticker and an optional caption of up to 30 characters to
 * attach to a post. onCreate builds the grid, caption field, counter, preview and post button. It
 * passes the dialog to StickerItemClickListener2, StickerTextWatcher2 and
 * StickerPostClickListener, which read and write its package-visible fields. selectedIndex and
 * hasSelection hold the selection state; the back key clears it and returns to the grid.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.ThemeUtils;

public class StickerSelectorDialog2 extends Dialog {
	final SwipeFragmentsContainer container;
	private StickerAdapter adapter;
	GridView stickersGrid;
	EditText stickerText;
	TextView wordCountView;
	Bitmap previewBitmap;
	ImageView previewImage;
	/**
	 * Integer.MAX_VALUE means no sticker chosen; each listener checks for it.
	 */
	int selectedIndex = Integer.MAX_VALUE;
	/**
	 * True from a grid tap until the sticker is posted or back is pressed.
	 */
	boolean hasSelection = false;
	/**
	 * Held so StickerPostClickListener can dismiss the dialog.
	 */
	StickerSelectorDialog2 selfRef = this;
	
	public StickerSelectorDialog2(SwipeFragmentsContainer layoutContainer, Context context) {
		super(context);
		this.container = layoutContainer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sticker_selector);
		// Setting the layout after the content view makes the dialog fill the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		stickersGrid = (GridView) findViewById(R.id.stickersGrid);
		adapter = new StickerAdapter();
		stickersGrid.setAdapter(adapter);
		stickersGrid.setOnItemClickListener(new StickerItemClickListener2(this));
		
		stickerText = (EditText) this.findViewById(R.id.stickerText);
		InputFilter[] filterArray = new InputFilter[1];
		// The 30-character limit matches the "/30" shown in the counter.
		filterArray[0] = new InputFilter.LengthFilter(30);
		stickerText.setFilters(filterArray);
		stickerText.requestFocus();
		
		wordCountView = (TextView) findViewById(R.id.wordCountSticker);
		// The counter starts as "0/30", wrapped in the theme's text colour tag.
		wordCountView.setText(Html.fromHtml(ThemeUtils.getTextColorTag() +
                                String.valueOf(0) +
                                "/" + "30" +
                                FontTags.FONT_END));
		stickerText.addTextChangedListener(new StickerTextWatcher2(this));
		previewImage = (ImageView) findViewById(R.id.stickerPreview);
		
		Button postButton = (Button) findViewById(R.id.postButton);
		postButton.setOnClickListener(new StickerPostClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a selection, back returns to the grid and clears the choice instead of closing;
		// returning true consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && hasSelection) {
			hasSelection = false;
			selectedIndex = Integer.MAX_VALUE;
			
			stickersGrid.setVisibility(View.VISIBLE);
			wordCountView.setVisibility(View.VISIBLE);
			stickerText.setVisibility(View.VISIBLE);
			stickerText.requestFocus();
			previewImage.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
