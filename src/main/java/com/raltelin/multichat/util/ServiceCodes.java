/*
 * Five service code bytes held in an interface field.
 */
package com.raltelin.multichat.util;

public interface ServiceCodes {

  byte[] serviceCodes = {
    2,
    3,
    4,
    5,
    6
  };
}
