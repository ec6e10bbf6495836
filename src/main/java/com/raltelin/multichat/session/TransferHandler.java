package com.raltelin.multichat.session;

import android.os.Handler;
import android.os.Message;

/**
 * Updates the state flags of the owning transfer thread depending on the
 * message received.
 */
class TransferHandler extends Handler {
    
    final DataTransferThread owner;

    /**
     * Creates a new TransferHandler.
     * 
     * @param outerThis the enclosing object
     */
    TransferHandler(DataTransferThread outerThis) {
        super();
        owner = outerThis;
    }

    /**
     * Message stub.
     * 
     * @param msg Message
     */
    @Override
    public void handleMessage(Message msg) {
        // Code 101 pauses the transfer and 100 marks it ready. Every other code is ignored.
        switch (msg.what) {
        case 101:
            // pause the transfer
            owner.paused = true;
            owner.running = false;
            break;
        case 100:
            // mark the thread ready for the next chunk
            owner.ready = true;
            // notifyAll needs this handler's monitor, so waiters must wait on this same handler
            // object.
            synchronized (this) {
                notifyAll();
            }
            break;
        default:
            break;
        }
    }
}
