/*
 * Holds an array of long counts set by setCounts, which also sets the inherited error code to
 * ERROR_CODE_TEMPORARY_REDIRECT_DB. The parcel form is only that array: writeLongArray stores its
 * length and values, and createLongArray in the Parcel constructor rebuilds it, returning null
 * when null was written.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

public class GetEvidenceCountsResponseVO extends BaseResponseVO{
	
	/**
	 * Null until setCounts or the Parcel constructor fills it.
	 */
	protected long[] _value;
	public long[] getCounts() {
		return _value;
	}
	public void setCounts(long[] value) {
		_value = value;
		_errorCode=ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLongArray(_value);
	}
	
	public static final Parcelable.Creator<GetEvidenceCountsResponseVO> CREATOR = new Parcelable.Creator<GetEvidenceCountsResponseVO>() {
		public GetEvidenceCountsResponseVO createFromParcel(Parcel parcel) {
			return new GetEvidenceCountsResponseVO(parcel);
		}
		public GetEvidenceCountsResponseVO[] newArray(int size) {
			return new GetEvidenceCountsResponseVO[size];
		}

	};

	public GetEvidenceCountsResponseVO() {
		super();
	}

	public GetEvidenceCountsResponseVO(Parcel parcel) {
		_value = parcel.createLongArray();
	}

}
