/*
 * A full-screen dialog for picking a sticker with an optional caption: a sticker grid, a caption
 * field limited to 30 characters with a live counter, and a preview image. Its package-visible
 * fields are shared state used by StickerItemClickListener, StickerTextWatcher and
 * StickerPostListener, which onCreate wires up. Tapping a cell enters preview mode, and the back
 * key leaves it and clears the selection. The post button hands the preview bitmap to the profile
 * activity.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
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

public class StickerSelectorDialog extends Dialog {

	/**
	 * Integer.MAX_VALUE means no sticker is chosen; any other value is an index into
	 * StickerAdapter.stickers.
	 */
	int selectedSticker = Integer.MAX_VALUE;
	/**
	 * True while the preview replaces the grid; it decides whether the back key returns to the
	 * grid or goes to default handling.
	 */
	boolean previewShown = false;
	GridView stickerGrid;
	EditText stickerText;
	TextView wordCounter;
	ImageView previewImage;
	/**
	 * Bitmap currently previewed, either the bare sticker or one rendered with the caption;
	 * StickerPostListener encodes this one as PNG.
	 */
	Bitmap previewBitmap;
	StickerSelectorDialog dialog = this;
	final ProfileActivity profileActivity;

	public StickerSelectorDialog(ProfileActivity profileActivity, Context context) {
		super(context);
        this.profileActivity = profileActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* Disabling system elements */
		setContentView(R.layout.sticker_selector);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		stickerGrid = (GridView) findViewById(R.id.stickersGrid);
		stickerGrid.setAdapter(new StickerAdapter());
		stickerGrid.setOnItemClickListener(new StickerItemClickListener(this));
		stickerText = (EditText) findViewById(R.id.stickerText);
		InputFilter[] FilterArray = new InputFilter[1];
		// Limits the caption to 30 characters, the same limit the "/30" counter text shows.
		FilterArray[0] = new InputFilter.LengthFilter(30);
		stickerText.setFilters(FilterArray);
		stickerText.requestFocus();
		wordCounter = (TextView) findViewById(R.id.wordCountSticker);
		wordCounter.setText(Html.fromHtml(ThemeUtils.getTextColorTag()
				+ String.valueOf(0) + "/" + 30
				+ FontTags.FONT_END));
		stickerText.addTextChangedListener(new StickerTextWatcher(this));
		previewImage = (ImageView) findViewById(R.id.stickerPreview);
		Button post = (Button) findViewById(R.id.postButton);
		post.setOnClickListener(new StickerPostListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean result;
		// In preview mode, back shows the grid, counter and caption field again and consumes the
		// key; otherwise default handling applies, which cancels the dialog.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK
				&& previewShown) {
			previewShown = false;
			selectedSticker = Integer.MAX_VALUE;
			stickerGrid.setVisibility(View.VISIBLE);
			wordCounter.setVisibility(View.VISIBLE);
			stickerText.setVisibility(View.VISIBLE);
			stickerText.requestFocus();
			previewImage.setVisibility(View.GONE);
			result = true;
		} else {
			result  = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
