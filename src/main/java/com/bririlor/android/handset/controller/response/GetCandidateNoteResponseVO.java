package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.user.UserNoteVO;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class GetCandidateNoteResponseVO extends BaseResponseVO {

	protected UserNoteVO note;

	public GetCandidateNoteResponseVO() {
		super();
	}

	/**
	 * Parses a candidate note response from the given stream.
	 *
	 * @param inputStream The stream where the XML document within will be read from.
	 * @return The VO containing all of the data from the input stream.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static BaseResponseVO fromXMLIs(InputStream inputStream) throws XmlPullParserException, IOException {
		// Hides the base static method so the parsed result is a GetCandidateNoteResponseVO.
		return fromXMLIsNew(inputStream);
	}

	public GetCandidateNoteResponseVO(Parcel parcel) {
		super(parcel);
		// Read after the base fields, in the order writeToParcel writes them.
		note = parcel.readParcelable(UserNoteVO.class.getClassLoader());
	}
	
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
		super.writeToParcel(dest, flags);
		dest.writeParcelable(note, flags);
	}
    public static final Parcelable.Creator<GetCandidateNoteResponseVO> CREATOR
    	= new Parcelable.Creator<GetCandidateNoteResponseVO>() {
    	
	    public GetCandidateNoteResponseVO createFromParcel(Parcel in) {
	        return new GetCandidateNoteResponseVO(in); 
	    }
	    
	    public GetCandidateNoteResponseVO[] newArray(int size) {
	        return new GetCandidateNoteResponseVO[size];
	    }
	};



	public static GetCandidateNoteResponseVO fromXMLIsNew(InputStream is) throws XmlPullParserException, IOException {
		// The explicit class qualifier picks the two-argument overload that casts the base
		// parser's result.
		return GetCandidateNoteResponseVO.fromXMLIs(is, new GetCandidateNoteResponseVO());
	}
	public static GetCandidateNoteResponseVO fromXMLIs(InputStream is, GetCandidateNoteResponseVO response) throws XmlPullParserException, IOException {
		return (GetCandidateNoteResponseVO) BaseResponseVO.fromXMLIs(is, response);
	}

	public UserNoteVO getUserNote() {
		return note;
	}

	public void setUserNote(UserNoteVO userNote) {
		this.note = userNote;
		// The XML handler fills no note, so it is set only here; code -307 makes isSuccessful()
		// true regardless of any parsed <success> node.
		_errorCode = BaseResponseVO.ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
}
