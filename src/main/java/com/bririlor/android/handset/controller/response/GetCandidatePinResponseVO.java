package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.user.UserGroupPinVO;

public class GetCandidatePinResponseVO extends BaseResponseVO {
	// identifies this service parameter
	public static final String SERVICE_NODE = "serviceURL";
    public static final Parcelable.Creator<GetCandidatePinResponseVO> CREATOR
	= new Parcelable.Creator<GetCandidatePinResponseVO>() {
	    public GetCandidatePinResponseVO createFromParcel(Parcel in) {
	        return new GetCandidatePinResponseVO(in); 
	    }
	
	    public GetCandidatePinResponseVO[] newArray(int size) {
	        return new GetCandidatePinResponseVO[size];
	    }
	};
	
	protected UserGroupPinVO _value;

	/**
	 * No XML handling is defined here, so the pin is only ever set through setPin.
	 */
	public UserGroupPinVO getPin() {
		return _value;
	}
	public void setPin(UserGroupPinVO val) {
		_value = val;
	}
		
	public GetCandidatePinResponseVO() {
	}

	/* Parcelable
	 * 
	 */

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// only the pin is parcelled, not the base response fields
		dest.writeParcelable(_value, flags);
	}
	
	public GetCandidatePinResponseVO(Parcel parcel) {
		// Only the pin is read, so after unparcelling the base fields hold their defaults: code
		// -400, and isSuccessful() is false.
		_value = parcel.readParcelable(UserGroupPinVO.class.getClassLoader());
	}
}
