/*
 * Captures a photo with the camera app and hands its file path back to the caller. On a fresh
 * start, onCreate calls startMPService, which inserts an empty MediaStore image row and asks the
 * camera to write into it. imageUri holds that row, and onSaveInstanceState keeps it when the
 * activity is recreated. onActivityResult then either runs returnCapturedImage, which turns the
 * row into a file path, shrinks large images with compressImage and rejects results over 2 MB, or
 * deletes the unused row when the capture is cancelled.
 */
package com.raltelin.multichat.datatransfer;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClickAndSendActivity extends BaseActivity
{
    /**
     * Request code given to startActivityForResult; onActivityResult handles a capture only when
     * the returned code equals it.
     */
    private static final int TAKE_PICTURE = 1888;
    private Intent captureIntent;
    /**
     * The MediaStore row made for the camera to write the picture into.
     */
    private Uri imageUri;

    /**
     * Return the captured image from the native camera to the caller.
     * If image size is greater than 2 MB, show the alert message  
     */
    private void returnCapturedImage()
    {
        Cursor cursor = null;
        try
        {
            // The captured picture is the row that the camera was given to write into.
            cursor = getContentResolver().query(imageUri, null, null, null, null);
            // An item URI like imageUri yields one row, so the last row is that row. Its DATA
            // column holds the image's file system path.
            cursor.moveToLast();
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();

            // Compression runs before the size check, so the 2 MB limit applies to the file after
            // any shrinking.
            imagePath = compressImage(imagePath);
            File imageFile = new File(imagePath);
            // 2097152 bytes is 2 × 1024 × 1024. A file over the limit only shows the toast, and
            // the activity is not finished here.
            if (imageFile.length() > 2097152)
            {
                Toast.makeText(this, getResources().getString(R.string.MSP_COMMON_FILE_TOO_LARGE), Toast.LENGTH_LONG).show();
            }
            else
            {
                // The result intent is set only when the caller passed the extra sendimage with
                // the value SendImage. Otherwise finish() closes the activity without an OK
                // result.
                if (getIntent().getExtras().getString("sendimage") != null && getIntent().getExtras().getString("sendimage").equals("SendImage"))
                {
                    Intent i = new Intent(ClickAndSendActivity.this, ChatWindowActivity.class);
                    i.putExtra("ImageFilePath", imageFile.getAbsolutePath());
                    setResult(RESULT_OK, i);
                }
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {
                    //do nothing
                }

                finish();
            }
        }
        catch(Exception e)
        {
            // Any exception above ends here, such as a null cursor, a missing DATA column or
            // absent extras. It is reported with the no-SD-card message, and the activity
            // finishes.
            if (cursor != null)
            {
                cursor.close();
            }
            Toast.makeText(this, R.string.NO_SD_CARD_FOUND, Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    /**
     * Returns the path of the image to send. Files of 307200 bytes (300 KB) or less come back
     * unchanged. Larger files are decoded again with a rounded sample size and saved as JPEG at
     * quality 80, and the original is deleted. Any exception leaves the path as it was passed in,
     * so the caller falls back to the uncompressed file.
     */
    public String compressImage(String imagePath)
    {
        BitmapFactory.Options options;
        File originalFile = new File(imagePath);
        FileOutputStream scaledfileOutputStream = null;
        File compressedFile;
        try
        {
            // Decode a low resolution bitmap first to avoid running out of memory.
            options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath,options);

            if (originalFile.length() > 307200)
            {
                int reqWidth = 1024;
                int reqHeight = 768;

                // Calculate inSampleSize
                int imageWidth = bitmap.getWidth() * 4;
                int imageHeight = bitmap.getHeight() * 4;

                // The quarter-size bitmap times 4 approximates the full size. heightRatio comes
                // from the width and widthRatio from the height. Integer division happens before
                // Math.ceil, so both ratios round down. Example: a 4000×3000 photo decodes to
                // 1000×750, giving 4000/1024 = 3 and 3000/768 = 3.
                int heightRatio = (int)Math.ceil(imageWidth / reqWidth);
                int widthRatio = (int) Math.ceil(imageHeight / reqHeight);

                int compressionValue = 1;
                if (imageWidth > reqWidth || imageHeight > reqHeight)
                {
                    // Choose the larger ratio as the sample size.
                    compressionValue = heightRatio < widthRatio ? widthRatio : heightRatio;

                    // Maps 1–2 to 2, 3–5 to 4 and 6–8 to 8; larger ratios are kept as they are. In
                    // the 4000×3000 example, 3 becomes 4, so the result is about 1000×750. If
                    // neither side exceeds 1024×768, the value stays 1 and the image is only
                    // re-encoded.
                    switch(compressionValue)
                    {
                        case 1:
                        case 2:
                            compressionValue = 2;
                            break;
                        case 3:
                        case 4:
                        case 5:
                            compressionValue = 4;
                            break;
                        case 6:
                        case 7:
                        case 8:
                            compressionValue = 8;
                            break;
                        default:
                            break;
                    }
                }

                // Decode the original image again with the computed sample size.
                options = new BitmapFactory.Options();
                options.inSampleSize = compressionValue;
                bitmap = BitmapFactory.decodeFile(imagePath,options);

                // The copy goes in the original's folder with 0 added in front of the name, so
                // IMG.jpg becomes 0IMG.jpg.
                compressedFile = new File(originalFile.getParent() + "/0" + originalFile.getName());
                scaledfileOutputStream = new FileOutputStream(compressedFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, scaledfileOutputStream);
                imagePath = compressedFile.getAbsolutePath();

                // Delete the original file; the compressed copy replaces it.
                originalFile.delete();
            }
        }
        catch (Exception ex)
        {
            //If error in compressing it will use the uncompressed file.
        }
        finally
        {
            if (scaledfileOutputStream != null)
            {
                try
                {
                    scaledfileOutputStream.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }

        return imagePath;
    }

    /**
     * Creates the MediaStore row the camera will fill, then launches the capture. imageUri is set
     * before startActivityForResult, so onActivityResult and onSaveInstanceState can use it. If
     * the insert or the launch throws, only a toast is shown.
     */
    public void startMPService()
    {
        captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "MC-clickAndSend");
            values.put(MediaStore.Images.Media.DESCRIPTION,"Image captured by MC");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,"MC");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

            // The output extra is not passed on the Sony Ericsson LT22i.
            String deviceName = CommonUtilFunctions.getDeviceName();
            if (!deviceName.equalsIgnoreCase("Sony Ericsson LT22i"))
            {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }

            startActivityForResult(captureIntent, TAKE_PICTURE);
        }
        catch (Exception e)
        {
            Toast.makeText(this, R.string.PLEASE_INSERT_SD_CARD, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent)
    {
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) 
        {
            returnCapturedImage();
        }
        else
        {
            // Deletes the empty row that startMPService inserted, so a cancelled capture leaves no
            // placeholder in MediaStore. The field is then cleared so the row is not deleted
            // twice.
            if (imageUri != null)
            {
                getContentResolver().delete(imageUri, null, null);
                imageUri = null;
            }
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity still find the row the camera writes into when the result
        // arrives.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.click_and_send);

        // The camera is launched on a fresh onCreate only; a recreated activity keeps its pending capture.
        if (savedInstanceState == null)
        {
            startMPService();
        }
        else
        {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
    }
}
