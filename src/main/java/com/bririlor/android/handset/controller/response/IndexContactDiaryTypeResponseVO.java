/*
 * Carries the list of contact diary entry types. fromXMLIs runs BaseResponseVO.fromXMLIs on a new
 * or given instance, but this class adds no node handling, so parsing fills only what the
 * inherited handler reads. The list itself comes from setContactDiaryTypesList, which also sets
 * the inherited error code to ERROR_CODE_TEMPORARY_REDIRECT_DB. The parcel form is the base data
 * followed by the list.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.ContactDiaryEntryTypeVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class IndexContactDiaryTypeResponseVO extends BaseResponseVO{
	protected List<ContactDiaryEntryTypeVO> contactDiaryTypesList;

	public List<ContactDiaryEntryTypeVO> getContactDiaryTypesList() {
		return contactDiaryTypesList;
	}

	public void setContactDiaryTypesList(List<ContactDiaryEntryTypeVO> contactDiaryTypesList) {
		this.contactDiaryTypesList = contactDiaryTypesList;
		_errorCode=ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	public IndexContactDiaryTypeResponseVO(){
		super();
	}
	public static BaseResponseVO fromXMLIs(InputStream is)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		return fromXMLIs(is, new IndexContactDiaryTypeResponseVO());
	}

	/**
	 * The cast holds only when the base returns an instance of this class, such as the one it was
	 * given.
	 */
	public static IndexContactDiaryTypeResponseVO fromXMLIs(InputStream is,
			IndexContactDiaryTypeResponseVO response)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		return (IndexContactDiaryTypeResponseVO) BaseResponseVO.fromXMLIs(is, response);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(contactDiaryTypesList);
	}
	public static final Parcelable.Creator<IndexContactDiaryTypeResponseVO> CREATOR = new Parcelable.Creator<IndexContactDiaryTypeResponseVO>() {
		public IndexContactDiaryTypeResponseVO createFromParcel(Parcel parcel) {
			return new IndexContactDiaryTypeResponseVO(parcel);
		}

		public IndexContactDiaryTypeResponseVO[] newArray(int size) {
			return new IndexContactDiaryTypeResponseVO[size];
		}
	};

	/**
	 * Reads the base data first, then fills a new ArrayList using ContactDiaryEntryTypeVO's class
	 * loader, mirroring writeToParcel.
	 */
	public IndexContactDiaryTypeResponseVO(Parcel parcel) {
		super(parcel);
		contactDiaryTypesList = new ArrayList<ContactDiaryEntryTypeVO>();
		parcel.readList(contactDiaryTypesList, ContactDiaryEntryTypeVO.class.getClassLoader());
	}
}
