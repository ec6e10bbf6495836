package com.raltelin.multichat.session;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Packet writer that collects numbered string fields.
 */
class PayloadWriter extends PacketWriter {
    
    protected String sessionId;
    protected String kind;
    protected String token;
    protected String extra;
    protected String label;
    protected String contentType;
    protected boolean compressed;
    protected int level;
    /**
     * 0 lets a complete transfer be stored; nothing here sets another value.
     */
    protected int state;
    
    /**
     * Hashtable rejects null keys and values, so putField with a null argument throws
     * NullPointerException.
     */
    private Hashtable fields;
    final SessionManager owner3;

    /**
     * Creates a writer with a buffer of the given size and header values.
     * 
     * @param outerThis the enclosing object
     * @param size buffer size
     * @param sessId session identifier
     */
    PayloadWriter(SessionManager outerThis, int size, String sessId,
            String tokenStr, String kindStr, String extraStr, String labelStr) {
        // The same size sets both the stream's initial capacity and the writer's size.
        super(outerThis, new ByteArrayOutputStream(size), size);
        owner3 = outerThis;

        sessionId = sessId;
        token = tokenStr;
        kind = kindStr;
        extra = extraStr;
        label = labelStr;

        fields = new Hashtable();
    }

    /**
     * Creates a writer with an empty buffer.
     * 
     * @param outerThis the enclosing object
     * @param sessId session identifier
     */
    PayloadWriter(SessionManager outerThis, String sessId) {
        // This constructor leaves token, kind, extra and label null.
        super(outerThis, new ByteArrayOutputStream(0), 0);
        owner3 = outerThis;

        sessionId = sessId;
        fields = new Hashtable();
    }

    /**
     * Adds a new field value.
     * 
     * @param fieldName name of field
     * @param value field value
     */
    public void putField(String fieldName, String value) {
        // Reusing a name replaces the earlier value, and the field count does not grow.
        fields.put(fieldName, value);
    }

    /**
     * Returns number of fields added up until now.
     * 
     * @return field count
     */
    public int getFieldCount() {
        return fields.size();
    }

    /**
     * Writes the fields stored under the keys "0" to count - 1 and returns the
     * summed length, starting from -1.
     * 
     * @return resource length
     */
    public int getEncodedLength() {
        // Only keys "0" to count-1 are written, and any other key still adds to count. For
        // example, keys "0", "1" and "x" give count 3. That writes "0" and "1" and skips the
        // absent "2". Each call writes again, so two calls put the fields in the stream twice.
        int size = -1;

        int count = getFieldCount();
        String key;
        String addValue;
        for (int x = 0; x < count; x++) {
            key = "" + x;
            addValue = (String) fields.get(key);
            if (fields.containsKey(key)) {
                size += write(addValue);
            }
        }

        return size;
    }

    /**
     * Drops the fields and the written bytes, so the writer can take the next transfer.
     */
    public void reset() {
        fields.clear();
        out = new ByteArrayOutputStream();
    }

    /**
     * Returns the encoded buffer as a byte array.
     * 
     * @return byte[]
     */
    public byte[] toByteArray() {
        // This cast holds because both constructors pass a ByteArrayOutputStream.
        return ((ByteArrayOutputStream) out).toByteArray();
    }
}
