package com.raltelin.multichat.util;

/**
 * Marker interface without methods.
 */
public interface EmptyMarker {
  // Empty
}
