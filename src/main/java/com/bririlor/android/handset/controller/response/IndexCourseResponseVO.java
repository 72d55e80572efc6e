/*
 * Collects IdentityVO records from an XML reply whose root is candidates, tags each with the
 * inherited owner, and moves them across parcels. BaseResponseVO.fromXMLIs calls
 * handleChildrenNodes for each node. A candidates node starts a new list, and each later candidate
 * node is parsed by IdentityVO.fromXMLParser and appended. In the parcel, the base data comes
 * before the list.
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

public class IndexCourseResponseVO extends BaseResponseVO{
	public static final String ROOT_NODE = "candidates";
	protected List<IdentityVO> coursesList;

	
	public List<IdentityVO> getCoursesList() {
		return coursesList;
	}

	/**
	 * Replaces the list as a whole and sets the inherited error code to
	 * ERROR_CODE_TEMPORARY_REDIRECT_DB.
	 */
	public void setCoursesList(List<IdentityVO> coursesList) {
		this.coursesList = coursesList;
		_errorCode=ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	public IndexCourseResponseVO(){
		super();
	}
	public static BaseResponseVO fromXMLIs(InputStream is)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		return fromXMLIs(is, new IndexCourseResponseVO());
	}

	public static IndexCourseResponseVO fromXMLIs(InputStream is,
			IndexCourseResponseVO response)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		return (IndexCourseResponseVO) BaseResponseVO.fromXMLIs(is, response);
	}

	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		// Each candidates node replaces the list, so a second candidates block drops the entries
		// gathered before it.
		if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
			coursesList = new ArrayList<IdentityVO>();
		}else if (("candidate").equalsIgnoreCase(xmlNodeName)) {
			// Depends on a candidates node having created the list; the owner comes from the
			// inherited _owner field.
			coursesList.add(IdentityVO.fromXMLParser(xpp).setOwner(_owner));
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(coursesList);
	}

	public static final Parcelable.Creator<IndexCourseResponseVO> CREATOR = new Parcelable.Creator<IndexCourseResponseVO>() {
		public IndexCourseResponseVO createFromParcel(Parcel parcel) {
			return new IndexCourseResponseVO(parcel);
		}

		public IndexCourseResponseVO[] newArray(int size) {
			return new IndexCourseResponseVO[size];
		}
	};

	/**
	 * Base data is read first, then a new ArrayList is filled with IdentityVO's class loader,
	 * matching writeToParcel.
	 */
	public IndexCourseResponseVO(Parcel parcel) {
		super(parcel);
		coursesList = new ArrayList<IdentityVO>();
		parcel.readList(coursesList, IdentityVO.class.getClassLoader());
	}
}
