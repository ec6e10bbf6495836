/*
 * Reads an image file off the main thread and Base64-encodes it into the profile activity's
 * pending post, compressing it first when it is over 200 KB. doInBackground takes the file path as
 * its first parameter and returns null on success or "ERROR" on any failure. onPostExecute hands
 * that result to showResult. On success, showResult previews the original bytes and enables
 * publishing; on error, it shows a toast. The pending post must exist before execute, because
 * loadFile writes its fields directly.
 */
package com.raltelin.multichat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class ImageFileLoadTask extends AsyncTask {

    final ProfileActivity profileActivity;
    /**
     * Raw file contents, filled in the background and decoded again in showResult, so the preview
     * uses the uncompressed bytes.
     */
    private byte[] fileBytes;

    ImageFileLoadTask(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    protected String loadFile(String... filePaths) {
        String filePath = filePaths[0];
        File file = new File(filePath);

        String nameFile = file.getName();
        InputStream in;
        try {
            in = new FileInputStream(file);
            fileBytes = new byte[in.available()];
        } catch (FileNotFoundException e) {
            return "ERROR";
        } catch (IOException e) {
            return "ERROR";
        }

        try {
            in.read(fileBytes);
            in.close();
        } catch (IOException e1) {
            return "ERROR";
        }

        try {
            // the original bytes are kept for the preview, only the upload is compressed
            byte[] uploadBytes;
            // This is integer division: a 204800-byte file gives 200 and is sent as is, while a
            // 205824-byte file gives 201 and is compressed first.
            if (fileBytes.length / 1024 > 200) {
                uploadBytes = com.raltelin.multichat.util.BitmapCompressor.compressBitmap(fileBytes);
            } else {
                uploadBytes = fileBytes;
            }
            String img = new String(
                    com.raltelin.multichat.util.Base64.encodeBytes(uploadBytes));

            profileActivity.pendingPost.fileData = img;
            profileActivity.pendingPost.fileName = nameFile;
            // fileSize is the length of the bytes actually uploaded, measured before Base64
            // encoding.
            profileActivity.pendingPost.fileSize = String.valueOf(uploadBytes.length);
            profileActivity.pendingPost.extension = com.raltelin.multichat.util.CommonUtilFunctions
                    .getImageExtension(nameFile);
        } catch (OutOfMemoryError | Exception e) {
            return "ERROR";
        }
        return null;
    }

    protected void showResult(String errorString) {
        try {
            if (errorString != null) {
                throw new Exception();
            }
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.outHeight = 40;
            op.outWidth = 40;

            // scaleToScreen is a static flag read by decodeBitmap; it is set only around this
            // decode and cleared in finally so later decodes are unaffected even when this one
            // throws.
            ImageCache.scaleToScreen = true;
            Bitmap bmp = ImageCache.decodeBitmap(fileBytes,
                    profileActivity, null);
            profileActivity.postImageView.setImageBitmap(bmp);
            ImageCache.scaleToScreen = false;
            profileActivity.publishButton.setEnabled(true);
        } catch (Exception e) {
            Toast.makeText(
                    profileActivity.getApplicationContext(),
                    profileActivity.getResources().getString(R.string.ERROR_LOADING_IMAGE),
                    Toast.LENGTH_LONG).show();
        } finally {
            ImageCache.scaleToScreen = false;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadFile((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }
}
