/*
 * Fetches, caches and decodes chat images from three sources: content-provider tables, files under
 * the app cache's "albumPics" folder, and network requests sent through the MPService session.
 * Availability checks run first; when an image is missing they send a request, and that request is
 * deduplicated per image id in one of three static maps. Bytes that come back are turned into
 * bitmaps, either by saveImageToCache, which re-encodes them as JPEG files that getCachedPath and
 * isImageOnDisk later find, or by decodeBitmap, whose scaling depends on the static scaleToScreen
 * flag. All state is static and shared by every caller.
 */
package com.raltelin.multichat.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.AllPicturesContract;
import com.raltelin.multichat.database.ContactImageContract;
import com.raltelin.multichat.service.MPService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ImageCache {
	/**
	 * Same folder that saveImageToCache builds and creates; lookups through this field do not
	 * create it themselves.
	 */
	private static File albumDir = new File(
			MultichatApplication.getInstance().getBaseContext().getCacheDir(),
			"albumPics");
	public static boolean isReady = false;
	/**
	 * Each of the three request maps is keyed by image id and holds the CacheEntry of the last
	 * request sent, whose timestamp and key decide whether a repeat request may go out.
	 */
	private static Map pendingFriendRequests = new HashMap();
	public static Map pendingThumbRequests = new HashMap();
	public static Map pendingAlbumRequests = new HashMap();

	/**
	 * When true, decodeBitmap downsamples and resizes through decodeScaledBitmap instead of
	 * decoding at full size.
	 */
	public static boolean scaleToScreen = false;

	/**
	 * Decodes twice from the same byte array: first bounds only, then pixels with a sample size,
	 * and then resizes the result. With null options the target is a square of screen width / 1.3,
	 * so a 780-pixel-wide screen gives 600x600. With caller options, their outWidth/outHeight are
	 * the exact output size.
	 */
	private static Bitmap decodeScaledBitmap(Activity activity, byte[] data,
			BitmapFactory.Options options) {
		Bitmap b = null;
		int h = 0;
		int w = 0;
		InputStream in = null;

		try {
			in = new ByteArrayInputStream(data);

			// Caller-supplied options must carry the wanted size in outWidth/outHeight; those are
			// read below before the bounds pass overwrites them.
			boolean boundsDecoding = options != null;
			if (options == null) {
				options = new BitmapFactory.Options();
				// Target size is derived from the screen width
				DisplayMetrics metrics = new DisplayMetrics();
				Display d = activity.getWindowManager().getDefaultDisplay();
				d.getMetrics(metrics);

				w = (int) ((float) metrics.widthPixels / 1.3f);
				h = w;
			} else {
				w = options.outWidth;
				h = options.outHeight;
			}

			// Read only the image bounds first
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, boundsDecoding ? new Rect() : null,
					options);
			try {
				in.close();
			} catch (IOException ex) {

            }

            in = null;

			// Zero or negative bounds mean the bytes are not a decodable image, so b stays null.
			if (options.outHeight > 0 && options.outWidth > 0) {
				options.inJustDecodeBounds = false;

				// Example: a 2000x1500 source with a 600 target. Step 2 gives 1000x750 and step 3
				// gives 666x500, both still having a side at or above 600. Step 4 gives 500x375,
				// where both sides are below, so the loop stops at 4 and 3 is used.
				if (options.outWidth > w || options.outHeight > h) {
					// Find the largest sample size that still keeps at least
					// one side at or above the target size
					int inSampleSize = 2;
					while ((options.outWidth / inSampleSize) >= w
							|| (options.outHeight / inSampleSize) >= h) {
						inSampleSize++;
					}
					// Correct for an extra increment that occurs due to above
					// loop
					options.inSampleSize = inSampleSize - 1;
				}

				in = new ByteArrayInputStream(data);
				b = BitmapFactory.decodeStream(in,
						boundsDecoding ? new Rect() : null, options);

				// For screen-sized decoding the longer side of the decoded bitmap is fitted to the
				// target and the other side keeps the aspect ratio. A decoded 1000x750 gives scale
				// 1000/600, so the output is 600x450. With no sampling, scale stays 1 and the size
				// is unchanged.
				if (b != null) {
					if (!boundsDecoding) {
						float scale = 1.0f;
						if (options.inSampleSize > 1) {
							if (options.outHeight > options.outWidth) {
								scale = (float) options.outHeight / h;
							} else {
								scale = (float) options.outWidth / w;
							}
						}
						w = (int) ((float) options.outWidth / scale);
						h = (int) ((float) options.outHeight / scale);
					}

					// With caller options this stretches to the exact requested size, whatever the
					// aspect ratio.
					b = Bitmap.createScaledBitmap(b, w, h, false);
				}
			}

		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
			}

		}

		return b;
	}

	/**
	 * Clips the bitmap to a rounded rectangle on a transparent ARGB_8888 canvas of the same size.
	 */
	public static Bitmap toRoundedBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int leastSize = width > height ? height : width;

		int cornerDivisor = 7;
		if (leastSize > 100)
			cornerDivisor = 14;
		else if (leastSize > 60) {
			cornerDivisor = 12;
		}
		// Integer division happens before the float conversion. A 50-pixel short side uses divisor
		// 7 and gives 7 px corners, 80 gives 80/12 = 6, and 200 gives 200/14 = 14.
		float roundPx = leastSize / cornerDivisor;
		int color = Color.parseColor("#000000");

		Paint paint = new Paint();

		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source bitmap's pixels only where the opaque rounded rectangle was
		// drawn, so the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Returns null for null bytes, for undecodable data, and after an IllegalArgumentException or
	 * an OutOfMemoryError; only the OutOfMemoryError is logged.
	 */
	public static Bitmap decodeBitmap(byte[] bytes, Activity context,
			BitmapFactory.Options op) {

		Bitmap bitmap = null;

		try {
			
			if (bytes == null) {
				return bitmap;
			}
			if (scaleToScreen) {
				bitmap = decodeScaledBitmap(context, bytes, op);
			} else {
				InputStream in = new ByteArrayInputStream(bytes);
				if (op != null)
					bitmap = BitmapFactory.decodeStream(in, new Rect(), op);
				else
					bitmap = BitmapFactory.decodeStream(in);

				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		} catch (IllegalArgumentException e) {
		} catch (OutOfMemoryError e) {
			CommonUtilFunctions.logDebug("PSV", "ImageManager OOE " + e.toString() + " "
					+ bytes.length);
		}

		return bitmap;

	}

	/**
	 * Returns the file only if its canonical path lies inside dir, so a filename such as one
	 * containing "../" yields null. An IOException from path resolution also yields null.
	 */
	private static File cacheFile(File dir, String filename) {
		File file = new File(dir, filename);
		try {
			String base = dir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Cache file names are "<imageid>_<size>". On a miss this asks for the thumbnail and, for "L",
	 * falls back to the "S" file's path. That fallback can itself send an "S" request and return
	 * null.
	 */
	public static String getCachedPath(String imageid, String sizerequested) {
		String filename = imageid + "_" + sizerequested;
		File file = cacheFile(albumDir, filename);
		String fileName = null;
		if (file != null && file.exists()) {
			fileName = file.getAbsolutePath();
		} else {
			requestThumbnail(imageid, sizerequested, 6);
			if (sizerequested.equalsIgnoreCase("L")) {
				fileName = getCachedPath(imageid, "S");
			}
		}

		return fileName;
	}

	public static void clearPendingThumbRequests() {
		pendingThumbRequests.clear();
	}

	public static void requestPicture(String imageid, String sizeRequested,
			int service) {
		// A first request for an id is sent at once. After that, a repeat is sent only if the
		// stored entry is older than 12 seconds, or if "L" is asked for while the stored key is
		// "S". Any other repeat is dropped.
		if (!pendingFriendRequests.containsKey(imageid)) {
			pendingFriendRequests.put(imageid, new CacheEntry(
					new ImageCache(), sizeRequested, service));
			MPService.getInstance()
					.getSession().sendImageRequest(service, imageid,
							sizeRequested.toUpperCase(Locale.US));
		} else {
			CacheEntry lcp = (CacheEntry) pendingFriendRequests.get(imageid);
			long currTime = System.currentTimeMillis();

			if (currTime - lcp.timestamp > 12000L
					|| (sizeRequested.equalsIgnoreCase("L") && lcp.key.equalsIgnoreCase("S"))) {
				pendingFriendRequests.put(imageid, new CacheEntry(
						new ImageCache(), sizeRequested, service));
				MPService.getInstance()
						.getSession().sendImageRequest(service, imageid,
								sizeRequested.toUpperCase(Locale.US));
			}
		}
	}

	/**
	 * The bytes are decoded first so that only data BitmapFactory accepts is written. The file
	 * then holds a JPEG re-encode at quality 100, not the original bytes.
	 */
	public static void saveImageToCache(final byte[] bytedata,
			final String imageId, final String sizeRequested) {

		String filename = imageId + "_" + sizeRequested;

		File dir = new File(
				MultichatApplication.getInstance().getBaseContext().getCacheDir(),
				"albumPics");

		// Creates the folder on first save; getCachedPath and isImageOnDisk only test for
		// existence.
		dir.mkdirs();

		File file = cacheFile(dir, filename);
		if (file == null) {
			return;
		}

		try {

			Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
					bytedata));
			if (bitmap == null) {
				return;
			}

			if (!file.exists()) {

				file.createNewFile();

			}

			FileOutputStream ostream = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
				ostream.flush();
			} finally {
				ostream.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when any accounts row matches the service. The byte goes into the selection as its
	 * decimal text, so 3 gives service='3'. Query failures are logged and reported as false.
	 */
	public static boolean hasServiceImage(byte id) {

		Cursor resultsCursor = null;
		try {
			String selection = "service='" + id + "'";
			String[] projection = { "service" };

			resultsCursor = CommonUtilFunctions.getContext().getContentResolver()
					.query(AccountsContract.contentUri, projection, selection, null,
							null);

			if (resultsCursor != null) {
				int count = resultsCursor.getCount();
				if (count > 0) {
					return true;
				}

			}
		} catch (Throwable e) {
			CommonUtilFunctions.logDebug("GPV", "checkImageExistsDB Ecxeption " + e.toString());
		} finally {
			if (resultsCursor != null) {
				resultsCursor.close();
				resultsCursor = null;
			}

		}

		return false;
	}

	/**
	 * Null or empty ids report false without a query.
	 */
	public static boolean hasContactImage(String id) {
		Cursor resultsCursor = null;
		if (id!=null && !id.equals("")) {
			try {
				String selection = "contactid=?";
				String[] selectionArgs = { id };
				String[] projection = { "contactid" };

				resultsCursor = CommonUtilFunctions.getContext().getContentResolver()
						.query(ContactImageContract.contentUri, projection, selection,
								selectionArgs, null);

				if (resultsCursor != null) {
					int count = resultsCursor.getCount();
					if (count > 0) {
						return true;
					}

				}
			} catch (Throwable e) {
				CommonUtilFunctions.logDebug("GPV", "checkImageExistsDB Ecxeption " + e.toString());
			} finally {
				if (resultsCursor != null) {
					resultsCursor.close();
					resultsCursor = null;
				}
			}
		}

		return false;
	}

	/**
	 * Returns true only when a matching row exists. On a miss it sends a request and returns
	 * false, so the caller is expected to check again once the image arrives.
	 */
	public static boolean checkImageAndRequest(String imageid,
			String sizeRequested, byte service, ImageKind kind) {

		Cursor resultsCursor = null;
		if (imageid!=null && !imageid.equals("")) {
			try {
				String selection = "imageid=? AND sizerequested=?";
				String[] selectionArgs = { imageid, sizeRequested };
				String[] projection = { "imageid" };
				
				resultsCursor = CommonUtilFunctions.getContext().getContentResolver()
						.query(AllPicturesContract.contentUri, projection, selection, selectionArgs,
								null);

				if (resultsCursor != null && resultsCursor.moveToFirst()) {
					return true;
				} else {
					// Friend images go through the album request map, and all other kinds go
					// through the picture request map.
					if (kind == ImageKind.FRIENDS) {
						requestAlbumImage(imageid, sizeRequested, service);
					} else if ((kind == ImageKind.PROFILE || kind == ImageKind.CONTENT_THUMB)  && sizeRequested.equalsIgnoreCase("S") && ImageCache.hasSizedImage(imageid, "L")){//Do not request small images if we have large version
					} else {
						requestPicture(imageid, sizeRequested, service);
					}
				}
			} catch (Throwable e) {
				CommonUtilFunctions.logDebug("GPV", "checkImageExistsDB Ecxeption " + e.toString());
			} finally {
				if (resultsCursor != null) {
					resultsCursor.close();
					resultsCursor = null;
				}
			}
		}

		return false;
	}

	/**
	 * The id "fakeImage", in any letter case, always reports false without a query or a request.
	 * Kinds not listed in the switch also report false.
	 */
	public static boolean isImageAvailable(String imageID,
			String sizeRequested, ImageKind kind, byte service) {
		boolean b = false;
		if (imageID != null && imageID.equalsIgnoreCase("fakeImage")) {
			b = false;
		} else {
			switch (kind) {
			case ALL_PICTURES:
			case FRIENDS:
			case CONTENT_THUMB:
			case PROFILE:
				b = ImageCache.checkImageAndRequest(imageID, sizeRequested,
						service, kind);
				break;
			case ALBUM:
				// Album images live as files on disk, not in a table; a miss here sends a
				// thumbnail request.
				b = ImageCache.isImageOnDisk(imageID, sizeRequested);
				break;
			case CONTACT:
				b = ImageCache.hasContactImage(imageID);
				break;
			case ACCOUNT:
				b = ImageCache.hasServiceImage(service);
				break;
			default:
				break;
			}
		}
		return b;
	}

	/**
	 * Returns the imagedata blob of the first matching accounts row, or null when there is none or
	 * the query fails.
	 */
	public static byte[] getServiceImageData(byte id,Context context) {

		byte[] data = null;
		String selection = "service='" + id + "'";
		String[] projection = { "imagedata" };

		Cursor resultsCursor = null;
		try {

			resultsCursor = context.getContentResolver().query(AccountsContract.contentUri,
					projection, selection, null, null);

			if (resultsCursor != null) {

				if (resultsCursor.moveToFirst()) {

					data = resultsCursor.getBlob(resultsCursor
							.getColumnIndex("imagedata"));

				}
			} 
		} catch (Exception e) {
			CommonUtilFunctions.logDebug("GPV", "getImageData Ecxeption " + e.toString());
		} finally {
			if (resultsCursor != null) {
				resultsCursor.close();
				resultsCursor = null;
			}
		}

		return data;
	}

	/**
	 * Returns the first matching contact row's data blob, or null for a null or empty id, for no
	 * match, or on failure.
	 */
	public static byte[] getContactImageData(String id, Context context) {
		byte[] data = null;

		if (id!=null && !id.equals("")) {
			String selection = "contactid=?";
			String[] selectionArgs = { id };
			String[] projection = { "data" };

			Cursor resultsCursor = null;
			try {

				resultsCursor = context.getContentResolver().query(ContactImageContract.contentUri,
						projection, selection, selectionArgs, null);

				if (resultsCursor != null) {

					if (resultsCursor.moveToFirst()) {
						data = resultsCursor
								.getBlob(resultsCursor
										.getColumnIndex("data"));

					}
				}
			} catch (Exception e) {
				CommonUtilFunctions.logDebug("GPV", "getImageData Ecxeption " + e.toString());
			} finally {
				if (resultsCursor != null) {
					resultsCursor.close();
					resultsCursor = null;
				}
			}

		}
		return data;
	}

	/**
	 * Follows the same resend rules as requestPicture but uses its own map and sendPhotoRequest,
	 * and it sends before recording the new entry.
	 */
	public static void requestThumbnail(String imageID, String sizeRequested,
			int service) {
		if (!pendingThumbRequests.containsKey(imageID)) {
			pendingThumbRequests.put(imageID, new CacheEntry(
					new ImageCache(), sizeRequested, service));
			MPService.getInstance()
					.getSession().sendPhotoRequest(service, imageID,
							sizeRequested.toUpperCase(Locale.US));
		} else {
			CacheEntry lcp = (CacheEntry) pendingThumbRequests.get(imageID);
			long currTime = System.currentTimeMillis();

			if (currTime - lcp.timestamp > 12000L
					|| (sizeRequested.equalsIgnoreCase("L") && lcp.key.equalsIgnoreCase("S"))) {
				MPService.getInstance()
						.getSession().sendPhotoRequest(service, imageID,
								sizeRequested.toUpperCase(Locale.US));
				pendingThumbRequests.put(imageID, new CacheEntry(
						new ImageCache(), sizeRequested, service));
			}
		}
	}

	//check if we have a picture exists with the current size requirements
	public static boolean hasSizedImage(String imageid, String sizeRequested) {
		// Null or empty ids and query failures all report false.
		Cursor resultsCursor = null;
		if (imageid!=null && !imageid.equals("")) {
			try {
				String selection = "imageid=? AND sizerequested=?";
				String[] selectionArgs = { imageid, sizeRequested };
				String[] projection = { "imageid" };
				
				resultsCursor = CommonUtilFunctions.getContext().getContentResolver()
						.query(AllPicturesContract.contentUri, projection, selection, selectionArgs,
								null);

				if (resultsCursor != null) {
					if (resultsCursor.moveToFirst()) {
						return true;
					}
				}
			} catch (Throwable e) {
				CommonUtilFunctions.logDebug("GPV", "checkImageExistsDB Ecxeption " + e.toString());
			} finally {
				if (resultsCursor != null) {
					resultsCursor.close();
					resultsCursor = null;
				}
			}
		}

		return false;
	}

	/**
	 * Uses the same resend rules as requestPicture, with a separate map, so an id may be pending
	 * here and in the picture map at once.
	 */
	public static void requestAlbumImage(String imageid, String sizeRequested,
			int service) {
		if (!pendingAlbumRequests.containsKey(imageid)) {
			pendingAlbumRequests.put(imageid, new CacheEntry(
					new ImageCache(), sizeRequested, service));
			MPService.getInstance()
					.getSession().sendImageRequest(service, imageid,
							sizeRequested.toUpperCase(Locale.US));
		} else {
			CacheEntry lcp = (CacheEntry) pendingAlbumRequests.get(imageid);
			long currTime = System.currentTimeMillis();

			if (currTime - lcp.timestamp > 12000L
					|| (sizeRequested.equalsIgnoreCase("L") && lcp.key.equalsIgnoreCase("S"))) {
				MPService.getInstance()
						.getSession().sendImageRequest(service, imageid,
								sizeRequested.toUpperCase(Locale.US));
				pendingAlbumRequests.put(imageid, new CacheEntry(
						new ImageCache(), sizeRequested, service));
			}
		}
	}

	/**
	 * Null or empty ids report false without sending a request.
	 */
	public static boolean isImageOnDisk(String imageID, String sizerequested) {
		boolean result = false;
		if (imageID != null && !imageID.equalsIgnoreCase("")) {
			String filename = imageID + "_" + sizerequested;
			File file = cacheFile(albumDir, filename);
			if (file != null && file.exists()) {
				result = true;
			} else {
				requestThumbnail(imageID, sizerequested, 6);
			}
		}

		return result;
	}

	/**
	 * The query filters by image id only, so any stored size may be returned. sizeRequested is
	 * used only for the "S" fallback when no row matches.
	 */
	public static byte[] getImageData(String id, String sizeRequested) {
		byte[] data = null;
		if (id !=null && !id.equals("")) {
			String selection = "imageid=?";
			String[] selectionArgs = { id };
			String[] projection = { "data" };

			Cursor resultsCursor = null;
			try {
				resultsCursor = CommonUtilFunctions.getContext().getContentResolver()
						.query(AllPicturesContract.contentUri, projection,
								selection, selectionArgs, null);
				if (resultsCursor != null && resultsCursor.moveToFirst()) {
		
					data = resultsCursor.getBlob(resultsCursor
							.getColumnIndex("data"));
						
				}else{
					if (sizeRequested.equalsIgnoreCase("S") && ImageCache.hasSizedImage(id, "S")){	
						data = getImageData(id, "S");
					}		
				}
			} catch (Exception e) {
				CommonUtilFunctions.logDebug("GPV", "getImageData Ecxeption " + e.toString());
			} finally {
				if (resultsCursor != null) {
					resultsCursor.close();
					resultsCursor = null;
				}
			}

		}
		return data;
	}
}
