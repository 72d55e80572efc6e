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
		// Setting the pin also sets _errorCode to -307, as the other response setters do.
		_errorCode = ERROR_CODE_TEMPORARY_REDIRECT_DB;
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
		// Base fields go first, then the pin, matching the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(_value, flags);
	}
	
	public GetCandidatePinResponseVO(Parcel parcel) {
		super(parcel);
		_value = parcel.readParcelable(UserGroupPinVO.class.getClassLoader());
	}
}
