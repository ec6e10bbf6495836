/*
 * Off the main thread, compresses a sticker image when it exceeds 200 KB, Base64-encodes it and
 * stores it in the profile activity's pending post as "sticker.png". Afterwards, on the main
 * thread, it enables the publish button. The image is the first byte array passed to execute.
 */
package com.raltelin.multichat.ui;

import android.os.AsyncTask;

class StickerEncodeTask extends AsyncTask {

    final ProfileActivity profileActivity;

    StickerEncodeTask(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }


    /**
     * The pending post must already be replaced before execute, as StickerPostListener does,
     * because its fields are written here on the background thread.
     */
    protected Void encodeSticker(byte[]... stick) {

        byte[] img = stick[0];
        // scalateimage
        if ((img.length / 1024) > 200) {
            img = com.raltelin.multichat.util.BitmapCompressor.compressBitmap(img);
        }
        String fileString = new String(com.raltelin.multichat.util.Base64.encodeBytes(img));
        profileActivity.pendingPost.fileData = fileString;
        profileActivity.pendingPost.fileName = "sticker.png";
        profileActivity.pendingPost.fileSize = String.valueOf(img.length);
        profileActivity.pendingPost.extension = com.raltelin.multichat.util.CommonUtilFunctions.getImageExtension(profileActivity.pendingPost.fileName);
        return null;
    }

    protected void finishEncoding(Void result) {

        try {
            profileActivity.publishButton.setEnabled(true);
        } catch (Exception e) {
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return encodeSticker((byte[][]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishEncoding((Void) result);
    }
}
