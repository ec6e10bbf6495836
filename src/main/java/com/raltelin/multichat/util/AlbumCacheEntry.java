/*
 * Per-user cache record kept by AlbumCacheManager: the album list, the selected album id and the
 * page index, all starting empty.
 */
package com.raltelin.multichat.util;

import com.raltelin.multichat.session.AlbumList;

public class AlbumCacheEntry{
 public AlbumList albumListInfo;
 public AlbumList   albumList;
 String selectedId;
 int selectedIndex;
 final AlbumCacheManager owner;
 
 public AlbumCacheEntry(AlbumCacheManager o){
	 owner = o;
	 albumListInfo = null;
	 albumList     = null;
	 selectedId = "";
	 selectedIndex = 0;
 }
}
