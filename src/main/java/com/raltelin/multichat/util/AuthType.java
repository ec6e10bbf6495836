package com.raltelin.multichat.util;

/**
 * Identifies an authentication type.
 */
public enum AuthType {
  PASSWORD,
  SESSION_ID,
  OAUTH2;
}
