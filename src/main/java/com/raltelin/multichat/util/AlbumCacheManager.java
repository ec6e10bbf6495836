/*
 * Keeps album lists per user key in a HashMap of AlbumCacheEntry objects, and copies the selected
 * user's data into public fields that screens read (albumInfo, pendingAlbums, currentContacts,
 * currentPage). loadAlbum and loadPhotos choose the user and the album, fill those fields from the
 * cache, then ask the MPService session for more. Replies come back through updateAlbumListInfo,
 * appendAlbumPage and mergeAlbum, which write to both the fields and the cache entry. Contact
 * lookups and edits scan currentContacts and compare each Feed's trimmed name, ignoring case. The
 * callback methods pass results to the session's photo screen when one is registered.
 */
package com.raltelin.multichat.util;

import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Album;
import com.raltelin.multichat.session.AlbumList;
import com.raltelin.multichat.session.Feed;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.session.Tags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Singleton class used to manage Albums and Feeds/Contacts for each
 * userId/Service.
 */
/*
 *     |
 *     | Public API
 *     |
 *     |
 */
public class AlbumCacheManager{
	/**
	 * Page sizes in items; of these only defaultPageSize is read in this class, by loadNextPage.
	 */
	public static int defaultPageSize = 15,smallPageSize =8,largePageSize = 25;
	 
	/**
	 * Cache key used by loadAlbum when it is given a null type.
	 */
	public static String selfUserKey = "self_user";   
	/**
	 * Instance member
	 */
	private  static AlbumCacheManager  instance = null;
	
	/**
	 * Albums of the current user as a flat list: switchAlbum rebuilds it from albumInfo, a fresh
	 * load resets it to empty, and appendAlbumPage extends it.
	 */
	public  ArrayList pendingAlbums;
	/**
	 * List info of the current user; applyListUpdate stores this same reference in the cache entry
	 * under currentAlbumKey.
	 */
	public AlbumList albumInfo;
	
	/**
	 * Feed items of the selected album. When taken from an album it is that Album's photos list
	 * itself, so set() calls here also change the cached album.
	 */
	public ArrayList currentContacts;
	
	/**
	 * Key of the current cache entry; a null type maps to selfUserKey.
	 */
	public String 				currentAlbumKey;
	/**
	 * Restored from the entry's selectedIndex by switchAlbum and reset to 0 by
	 * refreshCurrentAlbum.
	 */
	public int currentPage;
	
	/**
	 * Album id chosen by loadPhotos, used as the key into albumListInfo.albums.
	 */
	private String              currentAlbumId;
	
	/**
	 * Set to true by loadNextPage once it has sent a page request.
	 */
	public boolean photoRequestPending=false;
	 
	/**
	 * True from the moment loadPhotos requests an empty album until mergeAlbum receives that
	 * album.
	 */
	public boolean listLoading = false;
	
	/**
	 * Set by loadAlbum when it sends a stored syncId; the next updateAlbumListInfo then keeps its
	 * own more flag instead of the reply's and clears this flag.
	 */
	private boolean skipNextUpdate = false;
	
	/**
	 * HashMap collection to manage Users and their Albums
	 */
	public HashMap          		 albumCache = new HashMap();	
	
	/**
	 * Creates the single instance on the first call and returns it on every later call.
	 */
	public static AlbumCacheManager getInstance(){
		if(instance == null){
			  instance = new AlbumCacheManager();
		}
		return instance;
		
	   	
		
	}
	
	
	/**
	 * Private, so the only way to get an instance is getInstance.
	 */
	private AlbumCacheManager(){
	}
	
	/**
	 * Cleaning All members of AlbumCacheManager
	 */
	public void clearCache(){
		// Empties the map and the lists in place rather than replacing them, so anyone holding
		// albumInfo.albums, pendingAlbums or currentContacts sees them empty; currentAlbumKey and
		// currentAlbumId stay set.
		if(albumCache != null)
		  albumCache.clear();
		if(albumInfo != null && albumInfo.albums != null)
			albumInfo.albums.clear();
		if(pendingAlbums != null)
		  pendingAlbums.clear();
		if(currentContacts !=null)
		currentContacts.clear();
		
	}
	
	/**
	 * Switch User Albums Information in memory by userId
	 * @param userId  Key required to locate Cache entry
	 */
	public void switchAlbum(String userId)
	{
		// For a known key, restores the selected id, page and list info into the current fields.
		// For an unknown key, clears the fields and stores an empty entry, so later
		// applyListUpdate calls for this key find an entry.
		AlbumCacheEntry e = (AlbumCacheEntry)albumCache.get(userId);
		if(e!=null){
		 // Reset first so these stay null when the entry has no list info or no album matching the
		 // selected id.
		 pendingAlbums = null;
		 currentContacts = null;
		 currentAlbumKey = userId;
		 currentAlbumId = e.selectedId;
		 currentPage = e.selectedIndex;
		 albumInfo = e.albumListInfo;
		 if(albumInfo !=null){
			// The new ArrayList copies the map's values, so adding to pendingAlbums leaves the map
			// unchanged.
			if(albumInfo.albums!=null)
			 pendingAlbums = new ArrayList(albumInfo.albums.values());
			if(albumInfo.albums.get(currentAlbumId)!=null)
			 currentContacts = ((Album)albumInfo.albums.get(currentAlbumId)).photos;
		 	}
		}
		else{
		 pendingAlbums = null;
		 albumInfo = null;
		 currentContacts = null; 
	     currentAlbumKey = userId;
	     AlbumCacheEntry temp = new AlbumCacheEntry(this);
	     albumCache.put(userId, temp);   
		}
	}
	
	/*
	 * Reload the current album information
	 */
	private void refreshCurrentAlbum(){
		// We set null current Contacts
		currentContacts = null;
		
		// Reads the entry for currentAlbumKey directly, so loadAlbum or switchAlbum must already
		// have created it and set its albumListInfo.
		if(((AlbumCacheEntry)albumCache.get(currentAlbumKey)).albumListInfo.albums!=null)
			 currentContacts = ((Album)((AlbumCacheEntry)albumCache.get(currentAlbumKey)).albumListInfo.albums.get(currentAlbumId)).photos;
			 // We'll put current page to zero.
			 currentPage = 0;
		
			//Updating albumCache
		AlbumCacheEntry e = findAlbumById(currentAlbumId);
		if(e!=null){
		  e.selectedId = currentAlbumId;
		  albumCache.put(currentAlbumKey, e);
		}
		
    }
	
	public Feed findContact(String szName){
		Feed ret = null;
		 int idx =0;
	       // Returns the first Feed whose trimmed name equals szName, ignoring case, or null.
	       // szName itself is not trimmed: " Ann " matches "ann", but " ann" does not match "Ann".
	       for ( Feed f:(ArrayList<Feed>)currentContacts)
	        { 
	      	 if(f.name.trim().equalsIgnoreCase(szName)){ 
	      		ret = (Feed)currentContacts.get(idx);
	      		
	      		break;
	      	 }
	      	 idx++;
	        }		
		return ret;
	}
	
	/**
	 * Requests a thumbnail for item idx and, only when idx has an item on each side, for both
	 * neighbours; a Feed whose label is already set is skipped. With 5 items, idx 0 or 4 fetches
	 * only itself, while idx 2 fetches items 1, 2 and 3.
	 */
	public void prefetchAround(int idx){
		Feed f = (Feed)currentContacts.get(idx);
		if(f.label==null){
		  ImageCache.requestThumbnail(f.name, "L", 6);
		 
		}
		
		if(idx > 0 && idx < (currentContacts.size()-1)) {
			f = (Feed)currentContacts.get(idx - 1);
			if(f.label==null){
			 ImageCache.requestThumbnail(f.name, "L", 6);
			
			}
			f = (Feed)currentContacts.get(idx + 1);
			if(f.label==null){
			 ImageCache.requestThumbnail(f.name, "L", 6);
			}
		}
	}
	
	
	
	/**
	 * Merges a received page into the cached album with the same id: a non-empty url or owner
	 * replaces the old value, hasMore is taken as sent, and the photos are added after the
	 * existing ones. An album found in no entry is ignored; if it is the selected album,
	 * currentContacts points to the merged list and listLoading ends.
	 */
	public void mergeAlbum(Album a){
		AlbumCacheEntry cachedAlbum = findAlbumById(a.albumId);
		if(cachedAlbum!=null){
			Album currentAlbum = (Album)cachedAlbum.albumListInfo.albums.get(a.albumId);
			// Merge the albums and update url.
			if(a.url!=null && !a.url.equalsIgnoreCase(""))
				currentAlbum.url = a.url;
			if(a.owner!=null && !a.owner.equalsIgnoreCase(""))
				currentAlbum.owner = a.owner;
			currentAlbum.hasMore = a.hasMore;
			
			for(int i=0;i<a.photos.size();i++){
				currentAlbum.photos.add(a.photos.get(i));
			}
			albumCache.put(cachedAlbum.albumListInfo.userId, cachedAlbum);
			if(currentAlbumId.equalsIgnoreCase(a.albumId)){
				currentContacts = currentAlbum.photos;
				listLoading = false;
			}
		}
	}
	
	
	/**
	 * Copies a received list header into albumInfo, creating it if needed. The received album map
	 * is adopted only while albumInfo's own map is null or empty; after that, pages are added
	 * through appendAlbumPage. At the end albumInfo is written back into the current cache entry.
	 */
	public void updateAlbumListInfo(AlbumList a){
		
		if(albumInfo==null)
		  albumInfo = new AlbumList(new Scope());
		albumInfo.userId = a.userId;
		if((albumInfo.albums == null) || albumInfo.albums.size() == 0)
		 albumInfo.albums = a.albums;
		
		albumInfo.count = a.count;
		albumInfo.scope = a.scope;
		 
		// Example: after loadAlbum sends a stored syncId, the first reply's more flag is ignored
		// and the reply after it is taken.
		if(skipNextUpdate)
			 skipNextUpdate = false;
		else
			albumInfo.more = a.more;
		
		
		
		// An empty lastId or syncId in the reply keeps the stored value.
		if(!a.lastId.equalsIgnoreCase(""))
		  albumInfo.lastId = a.lastId;
		if(!a.syncId.equalsIgnoreCase(""))
		  albumInfo.syncId = a.syncId;
		albumInfo.complete = a.complete;
		applyListUpdate(AlbumListEvent.ALBUM_LIST_INFO);
		 
		
	}
	
	
	/**
	 * Puts tags on the first Feed whose trimmed name matches the trimmed tags path, ignoring case;
	 * if nothing matches, the list is left unchanged.
	 */
	public void updateContactDetail(Tags tags){
		String szPath = tags.path;
		int idx = 0;
		szPath = szPath.trim();
		for ( Feed f: (ArrayList<Feed>)currentContacts)
        { 
      	 
      	 if(f.name.trim().equalsIgnoreCase(szPath)){ 
      		f.tags = tags;
      		currentContacts.set(idx, f);
      		break;
      	 }
      	 idx ++ ;
        }
		
		
	}
	
	/**
	 * Swaps the first Feed whose trimmed name matches _f's trimmed name, ignoring case, for _f; if
	 * nothing matches, nothing is added.
	 */
	public void replaceContact(Feed _f){
		String szPath = _f.name;
		int idx = 0;
		szPath = szPath.trim();
		for ( Feed f: (ArrayList<Feed>)currentContacts)
		 {
          if(f.name.trim().equalsIgnoreCase(szPath)){
      	 
           currentContacts.set(idx, _f);
      		break;
      	 }
         idx ++ ;
		 }
	}
	
	
	/**
	 * Only ALBUM_LIST_INFO has a case: it stores the albumInfo reference in the entry for
	 * currentAlbumKey and does nothing if there is no such entry. Other events pass through with
	 * no effect.
	 */
	public void applyListUpdate(AlbumListEvent evtId)
	{
		AlbumCacheEntry e=null;
		 switch (evtId)
		 {
		  case ALBUM_LIST_INFO:
			   e = (AlbumCacheEntry)albumCache.get(currentAlbumKey);
			   if(e!=null){
				e.albumListInfo = albumInfo;
				albumCache.put(currentAlbumKey,e);
			   }
			
			 break;
		 
		 }
	}
	
	/*
	 *   |
	 *   |Request Operations
	 *   |
	 *   
	 */
	
	public void loadAlbum(String szType, int nCount){
		
		// A null type maps to selfUserKey for the cache, but sendChatUpdate still receives szType
		// as given.
		if(szType == null){
			currentAlbumKey = selfUserKey;
		} 
		else
			currentAlbumKey = szType;
		
		// switchAlbum runs first so that albumInfo reflects the cached entry for this key before
		// the checks below.
		switchAlbum(currentAlbumKey);
		// With no cached list, or an empty one, a full request is sent with no syncId. With a
		// non-empty list, the stored syncId is sent and skipNextUpdate is set.
		if(albumInfo!=null){
			if(albumInfo.albums.size()==0){
				// Starts empty so that appendAlbumPage can add the albums that arrive.
				pendingAlbums = new ArrayList();
				MPService.getInstance().getSession().sendChatUpdate(6, szType, nCount,null,null);
				skipNextUpdate = false;
			}
			else{
			 	skipNextUpdate = true;
			 	MPService.getInstance().getSession().sendChatUpdate(6, szType, nCount,albumInfo.syncId,null);
			}
		}
		else{
			pendingAlbums = new ArrayList();
		 	MPService.getInstance().getSession().sendChatUpdate(6, szType, nCount,null,null);
		}
		
		
		
		
	}
	
	/**
	 * Selects album szName and reloads its photos from the cache. If the album has no photos, it
	 * sends a request without a url and sets listLoading; otherwise it sends the request with the
	 * album's stored url.
	 */
	public void loadPhotos(String szName, int nCount){
		currentAlbumId = szName;
		
		refreshCurrentAlbum();
		// refreshCurrentAlbum leaves currentContacts null when the entry has no album map.
		if(currentContacts == null)
			currentContacts = new ArrayList();
		
		if( currentContacts.size() == 0)
		{
		 MPService.getInstance().getSession().sendFeedPost(6, szName, nCount,null,null);
		 listLoading = true;
		}else{
			String szUrl = ((Album)((AlbumCacheEntry)albumCache.get(currentAlbumKey)).albumListInfo.albums.get(szName)).url;
			MPService.getInstance().getSession().sendFeedPost(6, szName, nCount, szUrl,null);
		}
			
	}
	
	public void setContactPhotos(String szContactId,ArrayList photos)
	{
		// Sets photos on the first Feed whose trimmed name equals szContactId, ignoring case;
		// szContactId itself is not trimmed.
		int idx =0;
		for (Feed f:(ArrayList<Feed>)currentContacts)
        { 
      	 if(f.name.trim().equalsIgnoreCase(szContactId)){ 
      		f.photos = photos;
      		currentContacts.set(idx, f);
      		break;
      	 }
      	 idx ++ ;
        }
		
	}
	/*
	 * Get an Album by AlbumId , Returns the cache entry holding it
	 */
	public AlbumCacheEntry findAlbumById(String szAlbumId){
		// Returns the first entry whose album map contains szAlbumId, skipping entries with no
		// list or map. Returns null if none matches, or after logging if the scan throws. HashMap
		// order is not fixed, so if two users hold the same id, which entry is returned can vary.
		try{
		   Iterator<String> iterator = albumCache.keySet().iterator();   
		    while(iterator.hasNext()) {    
		        String mapKey = iterator.next();    
		        AlbumCacheEntry e = (AlbumCacheEntry)albumCache.get(mapKey);
			     if(e.albumListInfo != null && e.albumListInfo.albums != null && e.albumListInfo.albums.containsKey(szAlbumId))
			       return e;   
		     }
		}catch(Exception e)
		 {
   		  CommonUtilFunctions.logDebug("SE CAYO EN getAlbumById", "GPV - getAlbumById " + szAlbumId);
		 }
		return null;
	}
	
	/**
	 * Requests the next defaultPageSize photos of album szId with the album's owner and sets
	 * photoRequestPending; an id found in no entry sends nothing.
	 */
	public void loadNextPage(String szId){
		AlbumCacheEntry e= findAlbumById(szId);
		if(e!=null){
		  MPService.getInstance().getSession().sendFeedPost(6, szId, defaultPageSize, null,((Album)e.albumListInfo.albums.get(szId)).owner);
		  photoRequestPending = true;
		}
		
	}
	
	/**
	 * Append a Page to AlbumList
	 * @param sentAlbumInfo
	 */
	public void appendAlbumPage(AlbumList sentAlbumInfo){
		// Updates the header first, then puts each received album into albumInfo's map under its
		// albumId and adds it to pendingAlbums, then stores albumInfo in the cache again.
		updateAlbumListInfo(sentAlbumInfo);
		for (String key : (Set<String>)sentAlbumInfo.albums.keySet()) {
			 Album v = (Album)sentAlbumInfo.albums.get(key);
			 albumInfo.albums.put(v.albumId, v);
			 pendingAlbums.add(v);
		}
		applyListUpdate(AlbumListEvent.ALBUM_LIST_INFO);
	}
	
	/*
	 *    |
	 *    |CallBack Operations
	 *    |
	 *    |
	 * 
	 */
	
	public void sendPhotoList(String szContactId, ArrayList arr)
	{
	 // The callback is dropped when no notification photo screen is registered.
	 if(MPService.getInstance().getSession().getPhotoActivity()!=null)
	  MPService.getInstance().getSession().getPhotoActivity().setComments(arr);
	}
	
	/*
	 * Send single Contact Details Object taken from Feed
	 */
	public void sendContact(Feed contact){
		 // Shows the contact on the registered photo screen; if none is registered, the call is
		 // dropped.
		 if(MPService.getInstance().getSession().getPhotoActivity()!=null)
		  MPService.getInstance().getSession().getPhotoActivity().showPhoto(contact);
	}
	
	
	/**
	 * Closes the registered photo screen, if there is one.
	 */
	public void cancelPending( ){
		if(MPService.getInstance().getSession().getPhotoActivity()!=null)
		MPService.getInstance().getSession().getPhotoActivity().finish();	
	}
	
	/*
	 * Remove an Album from Cache using Key
	 */
	public void removeAlbum(String szKey){
		// Drops the whole entry for a user key; the current fields keep whatever data they already
		// hold.
		if(albumCache.get(szKey)!= null){
			albumCache.remove(szKey);
		}
	}
	
}
