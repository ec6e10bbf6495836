/*
 * Draws a caption onto a copy of a sticker bitmap and returns it as a BitmapDrawable.
 * createTextDrawable copies the chosen sticker, and wrapText splits the trimmed text into lines
 * that fit the bitmap width. drawLines prints those lines centered and 25 pixels apart, stacked so
 * the last baseline sits 30 pixels above the bottom.
 */
package com.raltelin.multichat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.raltelin.multichat.ui.StickerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TextBitmapRenderer {

    private TextBitmapRenderer(){}

    /**
     * Uses the tight glyph bounds from getTextBounds, which can differ from the advance width; an
     * empty string measures 0.
     */
    private int measureTextWidth(String text, Paint p){
        Rect textRect = new Rect();
        p.getTextBounds(text, 0, text.length(), textRect);
        return textRect.width();

    }

    private static TextBitmapRenderer instance = null;

    public static TextBitmapRenderer getInstance(){
        if(instance == null){
            instance = new TextBitmapRenderer();
        }
        return instance;
    }

    private String ellipsize(String input, Paint p, int width){
        String output = "";
        int i=0;

        // Grows the prefix one character at a time and stops at the first prefix wider than width
        // minus twice the width of "...". That prefix plus "..." is returned.
        while(measureTextWidth(output, p) <= width-2*measureTextWidth("...",p)){
            i++;
            output = input.substring(0, i);
        }
        return output+"...";
    }

    private void wrapText(String text, Paint p, Canvas c, List output){

        String current = "";
        String[] textArr = text.split(" ");
        Rect textRect = new Rect();
        p.getTextBounds(current, 0, current.length(), textRect);
        for(int i=0; i<=textArr.length-1; ){

            if(textRect.width() <= c.getWidth()-measureTextWidth(textArr[i], p)-20){
                current = current + textArr[i] + " ";
                i++;
                textRect = new Rect();
                p.getTextBounds(current, 0, current.length(), textRect);
            } else if(current.equals("")) {
                current = current + ellipsize(textArr[i], p, c.getWidth());
                output.add(current);
                current = "";
                textRect = new Rect();
                p.getTextBounds(current, 0, current.length(), textRect);
                i++;
            } else {
                //Flush the current line and retry the same word on a new line
                output.add(current);
                current = "";
                textRect = new Rect();
                p.getTextBounds(current, 0, current.length(), textRect);
            }

        }
        //Add last line to output
        if(!current.equals("")){
            output.add(current);
        }

    }

    private void drawLines(List lines, Canvas c, Paint p, int x, int y){

        for(Object obj: lines){
            String str = (String) obj;
            c.drawText(str, x, y, p);
            y= y+25;
        }

    }   //End drawLines()

    public BitmapDrawable createTextDrawable(int index, String text){

        text = text.trim();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        //Get drawable for selected sticker
        Bitmap bmp = StickerAdapter.stickers[index].
                copy(Bitmap.Config.ARGB_8888, true);

        final Typeface tf = Typeface.createFromAsset(CommonUtilFunctions.getContext().getAssets(),
                "fonts/GloriaHallelujah.ttf");

        //Set paint parameters for text to be drawn
        Paint p = new Paint();
        p.setColor(Color.DKGRAY);
        p.setTypeface(tf);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(18);

        //Set canvas to latest returned bitmap
        Canvas c = new Canvas(bmp);

        //Wrap text to multiple lines
        List lines = new ArrayList();
        // The lines are then drawn from start y = height - 30 - 25*(lines - 1), so 3 lines on a
        // 200 pixel bitmap get baselines at 120, 145 and 170. Math.max keeps the offset at 0 when
        // there are no lines.
        wrapText(text, p, c, lines);

        //Draw each line of text to the image
        drawLines(lines, c, p, c.getWidth()/2, c.getHeight()-30-25*Math.max(0, lines.size()-1));
        return new BitmapDrawable(CommonUtilFunctions.getContext().getResources(), bmp);

    } //End createTextDrawable()

} //End Class TextBitmapRenderer
