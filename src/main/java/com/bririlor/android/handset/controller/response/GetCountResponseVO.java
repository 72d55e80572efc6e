/*
 * Carries a single long count, which is -1 until setCount stores a value and also sets the
 * inherited error code to ERROR_CODE_TEMPORARY_REDIRECT_DB. Its parcel form is only that long:
 * writeToParcel writes it and the Parcel constructor reads it back.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

public class GetCountResponseVO extends BaseResponseVO{
	protected long _value;

	public GetCountResponseVO() {
		super();
		_value=-1;
	}

	public long getCount() {
		return _value;
	}

	public void setCount(long value) {
		_value = value;
		_errorCode=ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_value);

	}

	public static final Parcelable.Creator<GetCountResponseVO> CREATOR = new Parcelable.Creator<GetCountResponseVO>() {
		public GetCountResponseVO createFromParcel(Parcel parcel) {
			return new GetCountResponseVO(parcel);
		}

		public GetCountResponseVO[] newArray(int size) {
			return new GetCountResponseVO[size];
		}
	};

	/**
	 * Only the long is read here, mirroring writeToParcel; the base no-arg constructor runs
	 * implicitly, so inherited fields keep their defaults.
	 */
	public GetCountResponseVO(Parcel parcel) {
		_value = parcel.readLong();
	}

}
