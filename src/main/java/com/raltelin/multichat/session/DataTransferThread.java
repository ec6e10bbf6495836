/*
 * Sends a large string to the server as a sequence of requests, on its own thread. First a
 * setTransferParams method cuts the data into chunks, optionally Base64-encoding each one, and
 * stores the target object and transfer type. Then run writes each chunk into that target,
 * serializes it for type 18, 59 or 38, and enqueues it with RequestScheduler. The volatile flags
 * are shared with TransferHandler, which sets them from messages, and the owning SessionManager is
 * told about completion for target types 6 and 5.
 */
package com.raltelin.multichat.session;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.network.QueuedRequest;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.LoadingProgressBar;
import com.raltelin.multichat.util.Base64;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Thread class for any buffered data transfers.
 */
class DataTransferThread extends Thread {

    /**
     * Created in the instance initializer. An Android Handler with no arguments is bound to the
     * Looper of the thread that builds this object, not to this transfer thread.
     */
    private Handler handler;
    private ParsedResult target;
    /**
     * Chunks accumulate across calls. They are cleared only at the end of run for target types 6
     * and 5, so for other types a later setup call appends to the old chunks.
     */
    private ArrayList chunks = new ArrayList();
    /**
     * Selects the serialization in run: 18 for ContactMessage2, 59 for OutgoingPost, 38 for
     * FileTransferMessage.
     */
    private int transferType = 0;
    volatile boolean paused = false;
    volatile boolean running = false;
    /**
     * ready starts true, is set false after each chunk is enqueued, and goes back to true when
     * TransferHandler receives message 100.
     */
    volatile boolean ready = true;
    final SessionManager owner;

    {
        handler = new TransferHandler(this);
    }

    /**
     * Creates a new DataTransferThread.
     * 
     * @param outerThis Enclosing object
     */
    DataTransferThread(SessionManager outerThis) {
        super();
        owner = outerThis;
    }

    /**
     * Returns handler object.
     * 
     * @return Handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Splits the data into chunks of the given size and stores the transfer
     * target and type.
     * 
     * @param data
     *            Data value
     * @param chunkSize
     *            Maximum chunk length
     * @param target
     *            Object that carries each chunk
     * @param type
     *            Transfer type
     */
    public void
            setTransferParams(String data, int chunkSize, ParsedResult target,
                    int type) {

        // Data no longer than chunkSize is stored as one chunk. Otherwise it is cut into fixed
        // slices with a shorter tail. For example, length 10 with chunkSize 4 gives slices at 0-4,
        // 4-8 and 8-10, so three chunks.
        if (data.length() <= chunkSize) {
            chunks.add(data);
        } else {
            for (int count = 0; count < data.length(); count += chunkSize) {
                int endIndex = count + chunkSize;
                if (endIndex > data.length())
                    endIndex = data.length();
                chunks.add(data.substring(count, endIndex));
            }
        }

        // The static progress count is set to the total number of chunks queued, including any
        // left from an earlier call.
        LoadingProgressBar.instanceCount = (chunks.size());

        this.target = target;
        transferType = type;
    }

    /**
     * Splits the data into chunks of the given size, encodes each chunk and
     * stores the transfer target and type.
     * 
     * @param data
     *            Data value
     * @param chunkSize
     *            Maximum chunk length
     * @param target
     *            Object that carries each chunk
     * @param type
     *            Transfer type
     */
    public void setTransferParamsVanilla(String data, int chunkSize,
            ParsedResult target, int type) {
        
        // The comparison here is strict, unlike setTransferParams. Data exactly chunkSize long
        // takes the loop, which still produces one chunk. Sizes are counted in source characters
        // before encoding, so each Base64 chunk is longer than chunkSize.
        if (data.length() < chunkSize) {
            try {
                // UTF-8 support is guaranteed by the Java platform, so this catch should not fire.
                // If it did, the chunk would be stored unencoded.
                data = new String(Base64.encodeBytes(data.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                Log.e("DataTransferThread - setTransferParamsVanilla",
                        "UnsupportedEncodingException, reason - "
                                + e.getMessage());
            }

            chunks.add(data);
        } else {
            for (int count = 0; count < data.length(); count += chunkSize) {
                int endIndex = count + chunkSize;
                if (endIndex > data.length())
                    endIndex = data.length();

                // Each slice is encoded on its own, so the server has to decode chunk by chunk
                // rather than join the Base64 text first.
                String strData = data.substring(count, endIndex);

                try {
                    strData = new String(Base64.encodeBytes(strData
                            .getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    Log.e("DataTransferThread - setTransferParamsVanilla",
                            "UnsupportedEncodingException, reason - "
                                    + e.getMessage());
                }

                chunks.add(strData);
            }
        }
        
        LoadingProgressBar.instanceCount = (chunks.size());
        
        CommonUtilFunctions.logDebug("SessionManager.DataTransferThread-setTransferParamsVanilla()","Progress Size is :: " + chunks.size());

        this.target = target;
        transferType = type;
    }

    /**
     * Serializes each chunk with the target object according to the transfer
     * type and queues it as a separate request.
     */
    @Override
    public void run() {
        running = true;
        String command = "";
        // Every chunk is written into the same target object before it is serialized, so after run
        // the target holds the last chunk.
        for (int index = 0; index < chunks.size(); index++) {
            if (transferType == 18) {
                ContactMessage2 message = (ContactMessage2) target;
                message.data = (String) chunks.get(index);
                command = ProtocolConverter.serialize(message, (byte) 18);
            } else if (transferType == 59) {
                OutgoingPost post = (OutgoingPost) target;
                post.data = (String) chunks.get(index);
                // The chunk's position goes with each post as a decimal string, starting at "0".
                post.index = String.valueOf(index);
                command = ProtocolConverter.serialize(post, (byte) 59);

            } else if (transferType == 38) {
                FileTransferMessage message = (FileTransferMessage) target;
                CommonUtilFunctions.logDebug(
                      "SessionManager.DataTransferThread-run()","Progress bar updated :: "+index);
                message.data = (String) chunks.get(index);
                // what 1 with arg1 set to the chunk index reports progress to the chat window.
                // ChatWindowActivity.activeInstance must be non-null for a type 38 transfer.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = index;
                ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
                command = ProtocolConverter.serialize(message, (byte) 38);
            }
            // The path is rebuilt for every chunk, and incrementCounter is called each time, so
            // each request gets a fresh rid value.
            String subPath = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                    MultichatApplication.getInstance().getCampaignId(),
                    CommonUtilFunctions.serviceIdToCode(target.type),
                    MultichatApplication.getInstance().incrementCounter(),
                    MultichatApplication.getInstance().getConnectionState());

            RequestScheduler.getInstance().enqueue(
                    new QueuedRequest(target, command, subPath,
                            1, transferType,
                            68,
                            3));
            ready = false;
        }
        running = false;
        // Only target types 6 and 5 notify the owner and empty the chunk list. Other types leave
        // both untouched.
        if (target.type == 6) {
            owner.setRunning(false);
            chunks.clear();
        }
        if (target.type == 5) {
            owner.setActive(false);
            chunks.clear(); 
        }
    }
}
