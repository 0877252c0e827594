/*
 * Rasterizes a string into an alpha-only bitmap sized to the text, then hands the bitmap, its
 * width and its line height to the native OnRederFinished method. The Log helper does nothing.
 */
package com.Nornetia.Android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextUtils
{
	private final static String TAG = "TextUtils";
    private final static boolean DEBUG = false;
    
    // debug logging, disabled
    private static void Log(String str)
    {
    }
	
	public static void RenderText(String text, String typeFaceName, int fontSize)
	{
		Log("RenderText: " + text + " typeFaceName: " + typeFaceName + " fontSize: " + fontSize);
	    Paint p = new Paint();
	    
	    p.setAntiAlias( true );
	    p.setColor( Color.WHITE );
	    p.setTextSize(fontSize);
	    
	    Typeface font = Typeface.create(typeFaceName,Typeface.NORMAL);
	    p.setTypeface(font);
	    
	    Rect bounds = new Rect();
	    // These are the ink bounds, whose left edge can be nonzero.
	    p.getTextBounds(text, 0, text.length(), bounds);
	    
	    Paint.FontMetricsInt metric = p.getFontMetricsInt();
	    int textWidth = bounds.width();          // text width
	    // The height spans ascent to descent rather than the ink box, so strings drawn with one
	    // font and size share a height.
	    int textHeight = metric.descent - metric.ascent; // text height
	    Log("text bounds: " + bounds + "metrics:" + metric);
	    // Each side is at least 2 pixels, so an empty string (width 0) still gets a bitmap.
	    Bitmap bitmap = Bitmap.createBitmap(Math.max(textWidth, 2), Math.max(textHeight, 2), Bitmap.Config.ALPHA_8);
	    Canvas canvas = new Canvas(bitmap);
	    // Draw the text.
	    canvas.drawText(text, -bounds.left, - metric.ascent, p);
	    
	    // The width passed on is the measured one, which can be below the bitmap's clamped width.
	    TextUtils.OnRederFinished( bitmap, bounds.width(), textHeight );
	}
	
	
	private native static void OnRederFinished( Bitmap text_bitmap,
	                                            int width,
	                                            int height );
}
