package hu.obteren.facereview.data.image;

/**
 * Interface for stuff holding own image list data
 */
public interface OwnImageHolder {
	/**
	 * LocalImageMetaData always reports isOnline and isPending as false and points as 0.
	 */
	int getImageId();
	boolean isOnline();
	int getPoints();
	boolean isPending();
}
