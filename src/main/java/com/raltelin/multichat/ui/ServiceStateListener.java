package com.raltelin.multichat.ui;

/**
 * Told by the session when a service's sign-in state changes; service holds that service's code.
 */
public abstract class ServiceStateListener {

	public byte service;

	public abstract void onUpdate();
}
