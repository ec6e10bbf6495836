/*
 * Process-wide static set of string ids; adding an id already present, or removing one that is
 * absent, changes nothing.
 */
package com.raltelin.multichat.util;

import java.util.HashSet;

public class IdRegistry {

  public static HashSet keys=new HashSet();

  public static void addKey(String id) {
    keys.add(id);
  }

  public static void removeKey(String id) {
    keys.remove(id);
  }

  public static boolean hasKey(String id) {
    return keys.contains(id);
  }
}
