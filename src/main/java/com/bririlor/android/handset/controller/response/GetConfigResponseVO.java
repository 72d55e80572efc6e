/*
 * Reads a configuration reply listing evidence types and contact diary entry types. The base XML
 * walk passes each child of <response> to handleChildrenNodes, which first lets the base class
 * handle the standard nodes and then parses each evidencetype or contactdiaryentrytype element
 * into its list, tagging it with the owner set beforehand. The setters fill the lists directly and
 * mark the response successful. The Parcel methods carry both lists after the base fields.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.ContactDiaryEntryTypeVO;
import com.bririlor.android.handset.vo.EvidenceTypeVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetConfigResponseVO extends BaseResponseVO {

	/**
	 * Hides the base PARCEL key, so code using this constant stores the response under a different
	 * extra name than BaseResponseVO.PARCEL.
	 */
	public static final String PARCEL = "getConfigResponseParcel";
	protected List<EvidenceTypeVO> evidencetypeslist;
	protected List<ContactDiaryEntryTypeVO> contactdiaryentrytypeslist;

	public GetConfigResponseVO() {
		super();
	}

	/**
	 * Parses a config response from the given stream.
	 *
	 * @param inputStream The stream where the XML document within will be read from.
	 * @return The VO containing all of the data from the input stream.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static BaseResponseVO fromXMLIs(InputStream inputStream) throws XmlPullParserException, IOException {
		// Hides the base static fromXMLIs and always parses into a new GetConfigResponseVO.
		return fromXMLIsNew(inputStream);
	}

	public GetConfigResponseVO(Parcel parcel) {
		super(parcel);
		// Both lists are created here, so they are never null after unparceling, unlike a freshly
		// parsed reply that lacks those nodes.
		evidencetypeslist = new ArrayList<EvidenceTypeVO>();
		parcel.readList(evidencetypeslist, EvidenceTypeVO.class.getClassLoader());
		contactdiaryentrytypeslist = new ArrayList<ContactDiaryEntryTypeVO>();
		parcel.readList(contactdiaryentrytypeslist, ContactDiaryEntryTypeVO.class.getClassLoader());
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
		// Written after the base fields and in the same order the Parcel constructor reads them.
		dest.writeList(evidencetypeslist);
		dest.writeList(contactdiaryentrytypeslist);
	}
    public static final Parcelable.Creator<GetConfigResponseVO> CREATOR
    	= new Parcelable.Creator<GetConfigResponseVO>() {
    	
	    public GetConfigResponseVO createFromParcel(Parcel in) {
	        return new GetConfigResponseVO(in);
	    }

	    public GetConfigResponseVO[] newArray(int size) {
	        return new GetConfigResponseVO[size];
	    }
	};



	public static GetConfigResponseVO fromXMLIsNew(InputStream is) throws XmlPullParserException, IOException {
		return GetConfigResponseVO.fromXMLIs(is, new GetConfigResponseVO());
	}
	public static GetConfigResponseVO fromXMLIs(InputStream is, GetConfigResponseVO response) throws XmlPullParserException, IOException {
		return (GetConfigResponseVO) BaseResponseVO.fromXMLIs(is, response);
	}

	public List<EvidenceTypeVO> getEvidencetypeslist() {
		return evidencetypeslist;
	}

	public void setEvidencetypeslist(List<EvidenceTypeVO> evidencetypeslist) {
		this.evidencetypeslist = evidencetypeslist;
		// Storing -307 makes isSuccessful true whatever the success flag holds.
		_errorCode = BaseResponseVO.ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}

	public List<ContactDiaryEntryTypeVO> getContactdiaryentrytypeslist() {
		return contactdiaryentrytypeslist;
	}

	public void setContactdiaryentrytypeslist(List<ContactDiaryEntryTypeVO> contactdiaryentrytypeslist) {
		this.contactdiaryentrytypeslist = contactdiaryentrytypeslist;
		_errorCode = BaseResponseVO.ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}

	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		if ("evidencetype".equalsIgnoreCase(xmlNodeName)) {
			// Created lazily, so the list stays null when the reply has no evidencetype element.
			if (evidencetypeslist == null) {
				evidencetypeslist = new ArrayList<EvidenceTypeVO>();
			}
			// Tags each entry with whatever owner was set before parsing; if none was set, null is
			// passed.
			evidencetypeslist.add(EvidenceTypeVO.fromXMLParser(xpp).setOwner(_owner));
		} else if ("contactdiaryentrytype".equalsIgnoreCase(xmlNodeName)) {
			if (contactdiaryentrytypeslist == null) {
				contactdiaryentrytypeslist = new ArrayList<ContactDiaryEntryTypeVO>();
			}
			contactdiaryentrytypeslist.add(ContactDiaryEntryTypeVO.fromXMLParser(xpp).setOwner(_owner));
		}
	}
}
