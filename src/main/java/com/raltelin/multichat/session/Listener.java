/*
 * Single-method callback interface: implementers supply onFinished, which takes no arguments and
 * returns nothing.
 */
package com.raltelin.multichat.session;

/**
 * Callback interface.
 */
public interface Listener {

    public void onFinished();

}
