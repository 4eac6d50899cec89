/*
 * Loads bitmaps from data resources opened through BZFile, optionally decoding them at reduced
 * resolution to save memory. The target-size overload first reads only the image bounds, then
 * computes a width and height that keep the aspect ratio within the requested box. It then picks
 * the largest power-of-two sample size that keeps both sampled dimensions at or above that size,
 * and decodes with it. A stream that cannot be opened or decoded gives null.
 */
package com.talmedor.mercz.merchandising.system.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.InputStream;

public class BZImage
{	
	public static Bitmap loadBitmap(Context context, String filename, int sampleSize)
	{
		InputStream is = BZFile.openDataResourceInputStream(context, filename);
		if(is == null)
		{
			return null;
		}
		
		Bitmap result = null;
		try
		{
           BitmapFactory.Options options = new BitmapFactory.Options();
           options.inSampleSize = sampleSize;
           options.inPurgeable = true;
           result = BitmapFactory.decodeStream(is, null, options);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the stream even when decoding throws; errors from close
			// itself are ignored.
			try { is.close(); } catch (Exception e) {}
		}
		return result;
	}
	
	public static Bitmap loadBitmap(Context context, String filename)
	{
		return loadBitmap(context, filename, 1);
	}
		
	public static Bitmap loadBitmap(Context context, String name, String extension, int sampleSize)
	{
		return loadBitmap(context, (name + "." + extension), sampleSize);
	}
	
	public static Bitmap loadBitmap(Context context, String filename, int newWidth, int newHeight)
	{
		Point originalSize = getBitmapSize(context, filename);
		// BitmapFactory reports -1 for outWidth or outHeight when it could not read the bounds.
		if((originalSize == null) || (originalSize.x == -1) || (originalSize.y == -1))
		{
			return null; 
		}
		int resizedWidth = getResizedDimension(newWidth, newHeight, originalSize.x, originalSize.y);
		// The arguments are swapped so the same routine computes the height with height as the
		// primary axis.
		int resizedHeight = getResizedDimension(newHeight, newWidth, originalSize.y, originalSize.x);
		int sampleSize = findBestSampleSize(originalSize.x, originalSize.y, resizedWidth, resizedHeight);
		return loadBitmap(context, filename, sampleSize);
	}
	
	//Helpers//
	
	public static Point getBitmapSize(Context context, String filename)
	{
		InputStream is = BZFile.openDataResourceInputStream(context, filename);
		if(is == null)
		{
			return null;
		}
		
		Point result = null;
		try
		{
           BitmapFactory.Options options = new BitmapFactory.Options();
           // With this flag set, decodeStream only fills outWidth and outHeight and allocates no
           // pixels.
           options.inJustDecodeBounds = true;
           BitmapFactory.decodeStream(is, null, options);
		   result = new Point(options.outWidth, options.outHeight);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { is.close(); } catch (Exception e) {}
		}
		return result;
	}
	
	public static int getResizedDimension( 
			int maxPrimary, int maxSecondary, 
			int actualPrimary, int actualSecondary)
	{
		// Zero means no limit on that axis, so with both zero the original size is kept.
		if((maxPrimary == 0) && (maxSecondary == 0))
		{
			return actualPrimary;
		}
		if(maxPrimary == 0) // Assume the secondary max is being used.
		{
			// Example: limits 0x200 on an 800x600 image, computing the height, gives 200/800 =
			// 0.25 and 600*0.25 = 150.
			double scale = (double)maxSecondary/(double)actualSecondary;
			return (int)(actualPrimary*scale);			
		}
		if(maxSecondary == 0) // Assume the primary max is being used.
		{
			return maxPrimary;
		}
		// Example: limits 200x100 on 800x600 give a ratio of 0.75; 200*0.75 = 150 exceeds 100, so
		// the width becomes 133, and the swapped call gives a height of 100.
		double aspectRatio = (double)actualSecondary/(double)actualPrimary;
		int result = maxPrimary;
		if(result*aspectRatio > maxSecondary)
		{
	      result = (int)(maxSecondary/aspectRatio);
	   	}
		return result;
	}
	
	public static int findBestSampleSize(
		int actualWidth, int actualHeight, 
		int desiredWidth, int desiredHeight) 
	{
		double wr = (double)actualWidth/(double)desiredWidth;
		double hr = (double)actualHeight/(double)desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		// Example: 800x600 to 133x100 gives ratios 6.01 and 6, min 6; n goes 1, 2, 4 and stops
		// because 8 > 6, so 4 is returned.
		while ((n*2) <= ratio) 
		{
			n *= 2;
		}
		return (int)n;
	}
	
}
