/*
 * Events that applyListUpdate switches on; only ALBUM_LIST_INFO has a case there.
 */
package com.raltelin.multichat.util;

enum AlbumListEvent {
  ALBUM_LIST_INFO,
  ALBUM_LIST,
  PHOTO_LIST
}
