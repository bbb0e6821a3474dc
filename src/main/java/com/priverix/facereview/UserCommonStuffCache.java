/*
 * Keeps per-user favourite flags, favourite notes and blocked flags in three LruCaches of up to
 * 1000 entries each. On a miss, each cache's create() supplies false or an empty string, which get
 * then stores, so the getters never return null.
 */
package com.priverix.facereview;

import android.util.LruCache;

public class UserCommonStuffCache {
	private final LruCache<Long, Boolean> favoriteCache = new LruCache<Long, Boolean>(1000) {
		@Override
		protected Boolean create(Long key) { return false; }
	};

	private final LruCache<Long, String> favoriteNote = new LruCache<Long, String>(1000) {
		@Override
		protected String create(Long key) { return ""; }
	};

	private final LruCache<Long, Boolean> blockedCache = new LruCache<Long, Boolean>(1000) {
		@Override
		protected Boolean create(Long key) {return false; }
	};

	public boolean isFavorite(long id) {
		return favoriteCache.get(id);
	}

	public void setFavorite(long id, boolean isFavorite) {
		favoriteCache.put(id, isFavorite);
	}

	public String getFavoriteNote(long userId) {
		return favoriteNote.get(userId);
	}

	public void setFavoriteNote(long userId, String note) {
		// Null notes become empty strings because LruCache.put rejects null values.
		favoriteNote.put(userId, note == null ? "" : note);
	}

	public boolean isBlocked(long id) {
		return blockedCache.get(id);
	}

	public void setBlocked(long id, boolean isBlocked) {
		blockedCache.put(id, isBlocked);
	}

}
