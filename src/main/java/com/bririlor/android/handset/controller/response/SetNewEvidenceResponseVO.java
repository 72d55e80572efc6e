/*
 * Keeps two text values, uuidEvidence and dtSaved, read from same-named nodes of a server XML
 * reply, and carries them between Android components as a Parcelable. BaseResponseVO.fromXMLIs
 * walks the XML and calls handleChildrenNodes. After the base handling, this class reads the node
 * text for its two fields and also copies the error code, error description and debug text into
 * the base fields. Parcel order is base state, uuidEvidence, then dtSaved, and the Parcel
 * constructor must read them in that order.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetNewEvidenceResponseVO extends BaseResponseVO {

	String uuidEvidence;
	String dtSaved;
	
	public static BaseResponseVO fromXMLIs(InputStream is) throws XmlPullParserException, IOException {
		return SetNewEvidenceResponseVO.fromXMLIsNew(is);
	}
	
	public String getUuidEvidence() {
		return uuidEvidence;
	}
	
	/**
	 * Unlike the list setters in the other responses, this leaves _errorCode untouched.
	 */
	public void setUuidEvidence(String uuidEvidence) {
		this.uuidEvidence = uuidEvidence;
	}
	
	/**
	 * Returns the text of the "dtSaved" node; no setter exists for it.
	 */
	public String getDtUploaded() {
		return dtSaved;
	}
	
	public SetNewEvidenceResponseVO() {
		super();
	}
	
	public static SetNewEvidenceResponseVO fromXMLIsNew(InputStream is) throws XmlPullParserException, IOException {
		return fromXMLIs(is, new SetNewEvidenceResponseVO());
	}
	
	public static SetNewEvidenceResponseVO fromXMLIs(InputStream is, SetNewEvidenceResponseVO vo) throws XmlPullParserException, IOException {
		return (SetNewEvidenceResponseVO) BaseResponseVO.fromXMLIs(is, vo);
	}
	
	
	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		// When the parser sits on a start tag, nextText returns the element's text and leaves the
		// parser on its end tag.
		try {
			// Node names match case-insensitively. For "intErrorCode", text "0" becomes 0, while
			// non-numeric text throws NumberFormatException, which the catch below does not cover.
			if ("uuidEvidence".equalsIgnoreCase(xmlNodeName))
				uuidEvidence = xpp.nextText();
			else if ("dtSaved".equalsIgnoreCase(xmlNodeName))
				dtSaved = xpp.nextText();
			else if ("intErrorCode".equalsIgnoreCase(xmlNodeName))
				_errorCode = Integer.valueOf(xpp.nextText());
			else if ("szErrorDescription".equalsIgnoreCase(xmlNodeName))
				_errorDescr = xpp.nextText();
			else if ("szDebug".equalsIgnoreCase(xmlNodeName))
				_debug = xpp.nextText();
		}
		catch (XmlPullParserException e)
		{
			// nodes whose text cannot be read are skipped
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(uuidEvidence);
		out.writeString(dtSaved);
	}

	public static final Parcelable.Creator<SetNewEvidenceResponseVO> CREATOR 
	= new Parcelable.Creator<SetNewEvidenceResponseVO>() {
		@Override
		public SetNewEvidenceResponseVO createFromParcel(Parcel in) 
		{
			return new SetNewEvidenceResponseVO(in);
		}
		
		@Override
		public SetNewEvidenceResponseVO[] newArray(int size) 
		{
			return new SetNewEvidenceResponseVO[size];
		}
	};
	
	/**
	 * Strings are read back in the order they were written; a null written for either field is
	 * read back as null.
	 */
	public SetNewEvidenceResponseVO(Parcel parcel) {
		super(parcel);
		uuidEvidence = parcel.readString();
		dtSaved = parcel.readString();
	}
}
