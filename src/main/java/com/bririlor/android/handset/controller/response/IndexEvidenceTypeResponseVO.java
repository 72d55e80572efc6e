package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.EvidenceTypeVO;
import com.bririlor.android.handset.vo.MessageVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IndexEvidenceTypeResponseVO extends BaseResponseVO{
	
	/**
	 * Stays null until an "evidencetypes" node is parsed or the setter is called.
	 */
	protected List<EvidenceTypeVO> evidencetypeslist;
	
	public static BaseResponseVO fromXMLIs(InputStream is) throws XmlPullParserException, IOException {
		return IndexEvidenceTypeResponseVO.fromXMLIsNew(is);
	}
	
	public List<EvidenceTypeVO> getEvidencetypeslist() {
		return evidencetypeslist;
	}
	
	public void setEvidencetypeslist(List<EvidenceTypeVO> evidenceTypes) {
		this.evidencetypeslist = evidenceTypes;
		// Setting the list also overwrites _errorCode with -307.
		_errorCode = ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	
	public IndexEvidenceTypeResponseVO() {
		super();
	}
	
	public static IndexEvidenceTypeResponseVO fromXMLIsNew(InputStream is) throws XmlPullParserException, IOException {
		return fromXMLIs(is, new IndexEvidenceTypeResponseVO());
	}
	
	public static IndexEvidenceTypeResponseVO fromXMLIs(InputStream is, IndexEvidenceTypeResponseVO vo) throws XmlPullParserException, IOException {
		return (IndexEvidenceTypeResponseVO) BaseResponseVO.fromXMLIs(is, vo);
	}
	
	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		// Base handling runs first for every node; this class then reacts only to "evidencetypes"
		// and "evidencetype".
		super.handleChildrenNodes(xmlNodeName, xpp);
		
		if ("evidencetypes".equalsIgnoreCase(xmlNodeName))
		{
			// A repeated "evidencetypes" node keeps the existing list, so items from every group end
			// up in one list.
			if (evidencetypeslist == null)
			{
				evidencetypeslist = new ArrayList<EvidenceTypeVO>();
			}
		}
		else if ("evidencetype".equalsIgnoreCase(xmlNodeName))
		{
			// Relies on an "evidencetypes" node arriving first; before that the list is still null.
			// Each item is tagged with this response's _owner.
			evidencetypeslist.add(EvidenceTypeVO.fromXMLParser(xpp).setOwner(_owner));
		}	
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Written after the base fields; the Parcel constructor reads it from the same position.
		out.writeList(evidencetypeslist);		
	}

	public static final Parcelable.Creator<IndexEvidenceTypeResponseVO> CREATOR 
	= new Parcelable.Creator<IndexEvidenceTypeResponseVO>() {
		@Override
		public IndexEvidenceTypeResponseVO createFromParcel(Parcel in) 
		{
			return new IndexEvidenceTypeResponseVO(in);
		}
		
		@Override
		public IndexEvidenceTypeResponseVO[] newArray(int size) 
		{
			return new IndexEvidenceTypeResponseVO[size];
		}
	};
	
	public IndexEvidenceTypeResponseVO(Parcel parcel) {
		super(parcel);
		// A list that was null when written comes back empty rather than null.
		evidencetypeslist = new ArrayList<EvidenceTypeVO>();
		parcel.readList(evidencetypeslist, MessageVO.class.getClassLoader());
	}
}
