/*
 * Collects contact diary entries from an XML reply and tags each one with an owner identity.
 * BaseResponseVO.fromXMLIs calls handleChildrenNodes for each node. The actionEntries node creates
 * the list if it is absent, and each entry node is parsed by ContactDiaryEntryVO.fromXMLParser and
 * given _owner. For entries to carry an owner, pass the two-argument fromXMLIs an instance whose
 * setOwner was already called. Only the base data and the list go into the parcel.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IndexContactDiaryResponseVO extends BaseResponseVO{
	public static final String ROOT_NODE = "actionEntries";
	protected List<ContactDiaryEntryVO> entries;
	/**
	 * Held in memory only: it is neither parsed nor written to the parcel here.
	 */
	String uuidEntry;
	/**
	 * Declared here, so it hides the inherited _owner within this class; handleChildrenNodes reads
	 * this one.
	 */
	protected IdentityVO _owner;
	public String getUuidEntry() {
		return uuidEntry;
	}

	public void setUuidEntry(String uuidEntry) {
		this.uuidEntry = uuidEntry;
	}

	public List<ContactDiaryEntryVO> getEntries() {
		return entries;
	}

	public void setEntries(List<ContactDiaryEntryVO> entries) {
		this.entries = entries;
		_errorCode=ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}

	/**
	 * Returns this for chaining; until it is called, entries are given a null owner.
	 */
	public BaseResponseVO setOwner(IdentityVO user){
		_owner=user;
		return this;
	}
	public IndexContactDiaryResponseVO(){
		super();
	}
	public static BaseResponseVO fromXMLIs(InputStream is)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		return fromXMLIs(is, new IndexContactDiaryResponseVO());
	}

	public static IndexContactDiaryResponseVO fromXMLIs(InputStream is,
			IndexContactDiaryResponseVO response)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		return (IndexContactDiaryResponseVO) BaseResponseVO.fromXMLIs(is, response);
	}

	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
			if (entries==null)
				entries = new ArrayList<ContactDiaryEntryVO>();
		}else if (("entry").equalsIgnoreCase(xmlNodeName)) {
			entries.add(ContactDiaryEntryVO.fromXMLParser(xpp).setOwner(_owner));
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(entries);
	}

	public static final Parcelable.Creator<IndexContactDiaryResponseVO> CREATOR = new Parcelable.Creator<IndexContactDiaryResponseVO>() {
		public IndexContactDiaryResponseVO createFromParcel(Parcel parcel) {
			return new IndexContactDiaryResponseVO(parcel);
		}

		public IndexContactDiaryResponseVO[] newArray(int size) {
			return new IndexContactDiaryResponseVO[size];
		}
	};

	public IndexContactDiaryResponseVO(Parcel parcel) {
		super(parcel);
		entries = new ArrayList<ContactDiaryEntryVO>();
		parcel.readList(entries, ContactDiaryEntryVO.class.getClassLoader());
	}
	
}
