/*
 * Base for JSON responses carrying a success flag. Each response is made Parcelable by writing it
 * as one JSON string from the application's shared Jackson mapper.
 */
package hu.obteren.facereview.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.priverix.facereview.FaceReviewApplication;
import com.fasterxml.jackson.core.JsonProcessingException;

public abstract class BaseResponse implements Parcelable {

	public final boolean success;

	public BaseResponse(boolean success) {
		this.success = success;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			// Jackson serializes the runtime type, so subclass fields such as an error message are
			// included.
			dest.writeString(FaceReviewApplication.getAppContext().getDao().getMapper().writeValueAsString(this));
		} catch (JsonProcessingException e) {
		}
	}
}
