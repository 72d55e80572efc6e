/*
 * Collects candidate identities, either from an XML reply or through the setter, and moves them
 * across parcels. fromXMLIs hands the stream to BaseResponseVO.fromXMLIs, which calls
 * handleChildrenNodes for each node; each candidate node is parsed by IdentityVO.fromXMLParser and
 * appended. writeToParcel puts the base data first and then the list, and the Parcel constructor
 * reads them in that order.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.user.IdentityVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IndexCandidateResponseVO extends BaseResponseVO{
	protected List<IdentityVO> candidateList;

	public List<IdentityVO> getCandidateList() {
		return candidateList;
	}

	/**
	 * Replaces the list as a whole and sets the inherited error code to
	 * ERROR_CODE_TEMPORARY_REDIRECT_DB.
	 */
	public void setCandidateList(List<IdentityVO> candidateList) {
		this.candidateList = candidateList;
		_errorCode=ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	public IndexCandidateResponseVO(){
		super();
	}
	public static BaseResponseVO fromXMLIs(InputStream is)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		return fromXMLIs(is, new IndexCandidateResponseVO());
	}

	public static IndexCandidateResponseVO fromXMLIs(InputStream is,
			IndexCandidateResponseVO response)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		return (IndexCandidateResponseVO) BaseResponseVO.fromXMLIs(is, response);
	}

	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		// The list is created on the first candidate node, so a reply with no candidates leaves it
		// null; three candidate nodes give a list of three in document order.
		if (("candidate").equalsIgnoreCase(xmlNodeName)) {
			if (candidateList==null)
				candidateList = new ArrayList<IdentityVO>();
			candidateList.add(IdentityVO.fromXMLParser(xpp));
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(candidateList);
	}

	public static final Parcelable.Creator<IndexCandidateResponseVO> CREATOR = new Parcelable.Creator<IndexCandidateResponseVO>() {
		public IndexCandidateResponseVO createFromParcel(Parcel parcel) {
			return new IndexCandidateResponseVO(parcel);
		}

		public IndexCandidateResponseVO[] newArray(int size) {
			return new IndexCandidateResponseVO[size];
		}
	};

	/**
	 * Always starts from a new ArrayList and fills it from the parcel, so the list is non-null
	 * after unparcelling.
	 */
	public IndexCandidateResponseVO(Parcel parcel) {
		super(parcel);
		candidateList = new ArrayList<IdentityVO>();
		parcel.readList(candidateList, IdentityVO.class.getClassLoader());
	}
	
}
