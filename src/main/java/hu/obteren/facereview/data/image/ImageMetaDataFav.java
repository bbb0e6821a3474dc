/*
 * Favorite-list entry that extends the points metadata with a favorite note, a favorite flag, two
 * public-visibility flags, a liked image id and a new flag, all filled from JSON through the
 * annotated constructor. The note exists in two places: the field on this object and the
 * UserStuffCache held by the application. setFavoriteNote writes to both, while getFavoriteNote
 * reads only the field and getFavoriteNoteUpToDate reads only the cache. setFavorite and the other
 * setters change this object alone.
 */
package hu.obteren.facereview.data.image;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.data.Country;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metadata of a favorite image
 */
public class ImageMetaDataFav extends ImageMetaDataPoints {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled from the JSON value by the constructor, or through its setter.
	 */
	private boolean favoriteMarkingsArePublic;
	/**
	 * Also filled from the JSON value by the constructor, or through its setter.
	 */
	private boolean likesArePublic;
	/**
	 * Local copy of the note, set at construction or by setFavoriteNote on this object; a note
	 * changed through another object for the same user reaches only the cache.
	 */
	private String favoriteNote;
	/**
	 * Not mirrored to any cache; only setFavorite changes it after construction.
	 */
	private boolean isFavorite;
	private int likedImageId;
	private boolean isNew;
	
	public ImageMetaDataFav(@JsonProperty("imageId") int imageId,
			@JsonProperty("userId") int userId,
			@JsonProperty("username") String username,
			@JsonProperty("country") Country country,
			@JsonProperty("city") String city,
			@JsonProperty("points") int points,
			@JsonProperty("favoriteNote") String favoriteNote,
			@JsonProperty("isNew") boolean isNew,
			@JsonProperty("sex") String sex,
			@JsonProperty("isFavorite") boolean isFavorite,
			@JsonProperty("moreAvailable") boolean moreAvailable,
			@JsonProperty("likesArePublic") boolean likesArePublic,
			@JsonProperty("favoriteMarkingsArePublic") boolean favoriteMarkingsArePublic,
			@JsonProperty("likedImageId") int likedImageId) {
		// Sex comes before points in the parent constructor, the reverse of the JSON-facing order
		// here.
		super(imageId, userId, username, country, city, sex, points);
		this.favoriteNote = favoriteNote;
		this.isFavorite = isFavorite;
		this.likedImageId = likedImageId;
		this.isNew = isNew;
		this.likesArePublic = likesArePublic;
		this.favoriteMarkingsArePublic = favoriteMarkingsArePublic;
	}
	
	/**
	 * Returns the local field, which can lag behind the cache value that getFavoriteNoteUpToDate
	 * reads.
	 */
	public String getFavoriteNote() {
		return this.favoriteNote;
	}

	public boolean isFavorite() {
		return this.isFavorite;
	}

	/**
	 * Sets favorite
	 * @param isFavorite is favorite
	 */
	public void setFavorite(boolean isFavorite) {
		// Unlike setFavoriteNote, this writes nothing to UserStuffCache.
		this.isFavorite = isFavorite;
	}
	
	/**
	 * Looks the note up in UserStuffCache by this entry's userId instead of reading the local
	 * field.
	 */
	public String getFavoriteNoteUpToDate(FaceReviewApplication app) {
		return app.getUserStuffCache().getFavoriteNote(userId);
	}

	/**
	 * Sets favorite note (this saves it to UserStuffCache in FaceReviewApplication)
	 * @param app App
	 * @param favoriteNote Note
	 */
	public void setFavoriteNote(FaceReviewApplication app, String favoriteNote) {
		// The field is set first and the cache second, so both this object and the cache entry for
		// userId receive the new note.
		this.favoriteNote = favoriteNote;
		app.getUserStuffCache().setFavoriteNote(userId, favoriteNote);
	}
	
	public boolean isFavoriteMarkingsArePublic() {
		return this.favoriteMarkingsArePublic;
	}
	
	public void setFavoriteMarkingsArePublic(boolean favoriteMarkingsPublic) {
		this.favoriteMarkingsArePublic = favoriteMarkingsPublic;
	}

	public boolean isLikesArePublic() {
		return likesArePublic;
	}

	public void setLikesArePublic(boolean likesArePublic) {
		this.likesArePublic = likesArePublic;
	}

	public int getLikedImageId() {
		return likedImageId;
	}

	public void setLikedImageId(int likedImageId) {
		this.likedImageId = likedImageId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

}
