package com.raltelin.multichat.session;

import java.io.IOException;
import java.io.OutputStream;

import com.raltelin.multichat.util.Base64;
import com.raltelin.multichat.util.CommonUtilFunctions;

//
// PacketWriter decodes string payloads and writes the bytes to an
// output stream, keeping count of bytes written and remaining
//
abstract class PacketWriter
{
    final SessionManager owner;
    protected OutputStream out;
    protected int remaining;
    protected int written;

    PacketWriter(SessionManager managerTarget, OutputStream outputStream, int byteCountEstimate)
    {
        owner = managerTarget;
        out = outputStream;
        remaining = byteCountEstimate;
        written = 0;
    }


    //
    // write() decodes the string and writes the bytes to the stream;
    // returns the byte count, or -1 on error
    //
    public int write(String bytes64)
    {
        // On either error return, remaining and written are left unchanged.
        byte [] bytes;

        try {
            bytes = Base64.decodeString(bytes64);
        } catch( IllegalArgumentException iae ) {
            CommonUtilFunctions.logDebug("PSV", "WRITE IAE DECODE " + iae.toString());
            return -1;
        }

        try {
            // If this throws partway through, any bytes already sent are not counted.
            out.write(bytes);
        } catch( IOException ioe ) {
            CommonUtilFunctions.logDebug("PSV", "WRITE IOE " + ioe.toString());
            return -1;
        }

        int amount = bytes.length;
        // remaining starts from an estimate and can drop below zero. For example, an estimate of
        // 100 followed by two 60-byte writes leaves remaining at -20 and written at 120.
        remaining -= amount;
        written += amount;

        return amount;
    }


    public void close()
    {
        try {
            // A failure to close is only printed. The caller gets no signal that it happened.
            out.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
