package hu.obteren.facereview.data.image;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.data.Country;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;

/**
 * Metadata class that holds details of an image, all stuff that needs to be shown on the details list should be available here
 */
public class ImageMetaDataDetails extends BaseNamedImageMetaData {

	// details
	protected int birthyear;
	protected float height;
	protected float weight;
	protected String heightUnit;
	protected String weightUnit;
	protected boolean relationshipDating;
	protected boolean relationshipFriends;
	protected boolean relationshipFlirting;
	protected boolean relationshipSerious;
	protected String sexualOrientation;
	protected boolean hibernated;
	protected boolean blocked;
	protected String userDescription;
	
	// votes
	protected int voteSum;
	protected int voteCount;
	protected int ownVote;
	
	// favorites
	protected String favoriteNote;
	protected boolean isFavorite;

	// misc
	protected Timestamp lastSeen;
	protected Timestamp creditWriteAvailableUntil;
	
	// additional info
	protected int imageCount;


	/**
	 * The JSON key for birthyear is spelled "birhtyear", so renaming it breaks binding of that
	 * value.
	 */
	@JsonCreator
	public ImageMetaDataDetails(
			@JsonProperty("imageId") int imageId,
			@JsonProperty("userId") int userId,
			@JsonProperty("username") String username,
			@JsonProperty("country") Country country,
			@JsonProperty("city") String city,
			@JsonProperty("birhtyear") int birthyear,
			@JsonProperty("userDescription") String userDescription,
			@JsonProperty("height") float height,
			@JsonProperty("heightUnit") String heightUnit,
			@JsonProperty("weight") float weight,
			@JsonProperty("weightUnit") String weightUnit,
			@JsonProperty("relationshipFriends") boolean relationshipFriends,
			@JsonProperty("relationshipFlirting") boolean relationshipFlirting,
			@JsonProperty("relationshipDating") boolean relationshipDating,
			@JsonProperty("relationshipSerious") boolean relationshipSerious,
			@JsonProperty("sexualOrientation") String sexualOrientation,
			@JsonProperty("hibernated") boolean hibernated,
			@JsonProperty("blocked") boolean blocked,
			@JsonProperty("voteSum") int voteSum,
			@JsonProperty("voteCount") int voteCount,
			@JsonProperty("ownVote") int ownVote,
			@JsonProperty("favoriteNote") String favoriteNote,
			@JsonProperty("isFavorite") boolean isFavorite,
			@JsonProperty("lastSeen") Timestamp lastSeen,
			@JsonProperty("creditWriteAvailableUntil") Timestamp creditWriteAvailableUntil,
			@JsonProperty("sex") String sex,
			@JsonProperty("imageCount") int imageCount
			) {
		// Only the named base fields go up; the rest is kept in this class.
		super(imageId, userId, username, country, city, sex);
		this.birthyear = birthyear;
		this.height = height;
		this.weight = weight;
		this.heightUnit = heightUnit;
		this.weightUnit = weightUnit;
		this.relationshipDating = relationshipDating;
		this.relationshipFriends = relationshipFriends;
		this.relationshipFlirting = relationshipFlirting;
		this.relationshipSerious = relationshipSerious;
		this.sexualOrientation = sexualOrientation;
		this.hibernated = hibernated;
		this.blocked = blocked;
		this.userDescription = userDescription;
		this.voteSum = voteSum;
		this.voteCount = voteCount;
		this.ownVote = ownVote;
		this.favoriteNote = favoriteNote;
		this.isFavorite = isFavorite;
		this.lastSeen = lastSeen;
		this.creditWriteAvailableUntil = creditWriteAvailableUntil;
		this.imageCount = imageCount;
	}

	/**
	 * Gets vote average
	 * @return vote average
	 */
	public double getVoteAverage() {
		// With voteCount 0 this gives NaN or Infinity, not an error; voteSum 14 over voteCount 4
		// gives 3.5.
		return (double) voteSum / (double) voteCount;
	}
	
	/**
	 * Gets own vote
	 * @return own vote
	 */
	public int getOwnVote() {
		return ownVote;
	}

	/**
	 * Sets own vote (updates vote sum and vote count too)
	 * @param ownVote own vote
	 */
	public void setOwnVote(int ownVote) {
		
		// Taking a vote back: count drops by one and the old value leaves the sum.
		if (ownVote == 0 && this.ownVote != 0) {
			// own vote taken back
			voteCount--;
			voteSum -= this.ownVote;
		}
		else if (this.ownVote == 0 && ownVote != 0) {
			// own vote created
			voteCount++;
			voteSum += ownVote;
		}
		else if (this.ownVote != 0 && ownVote != 0) {
			// vote changed
			voteSum += -this.ownVote + ownVote;
		}
		
		// Assigned last, because each branch reads the old value.
		this.ownVote = ownVote;
	}
	
	/**
	 * Sets favorite (delegates it to UserStuffCache)
	 * @param app The app
	 * @param isFavroite New value
	 */
	public void setFavorite(FaceReviewApplication app, boolean isFavroite) {
		this.isFavorite = isFavroite;
		app.getUserStuffCache().setFavorite(userId, isFavroite);
	}

	/**
	 * Gets if this profile is a favorite or not <b>(in this ImageMetaData object)</b>
	 * @return <code>true</code> if this profile is a favorite, <code>false</code> otherwise
	 */
	public boolean isFavorite() {
		return this.isFavorite;
	}

	/**
	 * Reads the shared cache, which may differ from the isFavorite field of this object.
	 */
	public boolean isFavoriteUpToDate(FaceReviewApplication app) {
		return app.getUserStuffCache().isFavorite(userId);
	}

	public String getUserDescription() {
		return this.userDescription;
	}

	@Override
	public int getUserId() {
		return this.userId;
	}

	/**
	 * Gets calculated points (vote sum - vote count)
	 * @return Calculated points
	 */
	public int getPoints() {
		return voteSum - voteCount;
	}

	/**
	 * Gets favorite note <b>(in this ImageMetaData object)</b>
	 * @return favorite note, or <code>null</code> if none
	 */
	public String getFavoriteNote() {
		return this.favoriteNote;
	}

	/**
	 * Gets favorite note from UserStuffCache (maybe more up to date than the value in this ImageMetaData object)
	 * @param app App
	 * @return Favorite note
	 */
	public String getFavoriteNoteUpToDate(FaceReviewApplication app) {
		return app.getUserStuffCache().getFavoriteNote(userId);
	}

	/**
	 * Sets favorite note (updates in UserStuffCache too)
	 * @param app App
	 * @param favoriteNote New favorite note
	 */
	public void setFavoriteNote(FaceReviewApplication app, String favoriteNote) {
		this.favoriteNote = favoriteNote;
		app.getUserStuffCache().setFavoriteNote(userId, favoriteNote);
	}

	/**
	 * Gets vote sum
	 * @return Vote sum
	 */
	public int getVoteSum() {
		return voteSum;
	}

	/**
	 * @param voteSum Vote sum to set
	 */
	public void setVoteSum(int voteSum) {
		this.voteSum = voteSum;
	}

	/**
	 * Gets vote count
	 * @return vote count
	 */
	public int getVoteCount() {
		return voteCount;
	}

	/**
	 * @param voteCount vote count to set
	 */
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public int getBirthyear() {
		return birthyear;
	}

	public void setBirthyear(int birthyear) {
		this.birthyear = birthyear;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getHeightUnit() {
		return heightUnit;
	}

	public void setHeightUnit(String heightUnit) {
		this.heightUnit = heightUnit;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public boolean isRelationshipDating() {
		return relationshipDating;
	}

	public void setRelationshipDating(boolean relationshipDating) {
		this.relationshipDating = relationshipDating;
	}

	public boolean isRelationshipFlirting() {
		return relationshipFlirting;
	}

	public void setRelationshipFlirting(boolean relationshipFlirting) {
		this.relationshipFlirting = relationshipFlirting;
	}

	public boolean isRelationshipFriends() {
		return relationshipFriends;
	}

	public void setRelationshipFriends(boolean relationshipFriends) {
		this.relationshipFriends = relationshipFriends;
	}

	public boolean isRelationshipSerious() {
		return relationshipSerious;
	}

	public void setRelationshipSerious(boolean relationshipSerious) {
		this.relationshipSerious = relationshipSerious;
	}

	public String getSexualOrientation() {
		return sexualOrientation;
	}

	public void setSexualOrientation(String sexualOrientation) {
		this.sexualOrientation = sexualOrientation;
	}

	public boolean isHibernated() {
		return hibernated;
	}

	public void setHibernated(boolean hibernated) {
		this.hibernated = hibernated;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public boolean isBlockedUpToDate(FaceReviewApplication app) {
		return app.getUserStuffCache().isBlocked(userId);
	}
	
	/**
	 * Like setFavorite, updates the cache too, so isBlockedUpToDate reflects the change.
	 */
	public void setBlocked(FaceReviewApplication app, boolean blocked) {
		this.blocked = blocked;
		app.getUserStuffCache().setBlocked(userId, blocked);
	}

	public Timestamp getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(Timestamp lastSeen) {
		this.lastSeen = lastSeen;
	}

	public Timestamp getCreditWriteAvailableUntil() {
		return creditWriteAvailableUntil;
	}
	
	public void setCreditWriteAvailableUntil(Timestamp creditWriteAvailableUntil) {
		this.creditWriteAvailableUntil = creditWriteAvailableUntil;
	}

	public void setUserDescription(String userDescription) {
		this.userDescription = userDescription;
	}

	
}
