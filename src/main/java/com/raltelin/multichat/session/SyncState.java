package com.raltelin.multichat.session;

/**
 * Holds a text value and an index for the session manager.
 */
class SyncState {

    String text;
    int index;
    final SessionManager owner;

    /**
     * Creates a new SyncState.
     * 
     * @param this0 Enclosing object
     */
    public SyncState(SessionManager this0) {
        super();
        owner = this0;
        // A new instance starts with empty text and index 0.
        text = "";
        index = 0;
    }

}
