/*
 * An ImageView that keeps the held state of RecyclingBitmapDrawable instances in step with what it
 * shows. Each setImageDrawable call marks the new drawable setHeld(true) and the drawable it
 * replaced setHeld(false), walking into every layer of a LayerDrawable. Detaching from the window
 * sets a null image, so the last shown drawable is released the same way.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raltelin.multichat.util.RecyclingBitmapDrawable;

public class RecyclingImageView
extends ImageView
{
	public RecyclingImageView(Context context)
	{
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// Read before super replaces it; afterwards the outgoing drawable could not be reached to
		// release it.
		Drawable previousDrawable = getDrawable();
		super.setImageDrawable(drawable);
		setRecyclingRecursive(drawable, true);
		setRecyclingRecursive(previousDrawable, false);
	}
	
	private static void setRecyclingRecursive(Drawable drawable, boolean recycle)
	{
		if (drawable instanceof RecyclingBitmapDrawable)
		{
			((RecyclingBitmapDrawable)drawable).setHeld(recycle);
		}
		else if(drawable instanceof LayerDrawable)
		{
			LayerDrawable layers = (LayerDrawable)drawable;
			int nRedraw =layers.getNumberOfLayers();
			for (int i = 0; i < nRedraw; i++)
			{
				setRecyclingRecursive(layers.getDrawable(i), recycle);
			}
		}
	}
}
