/*
 * Reads a courseNodesList block of course nodes from XML and moves the result across parcels with
 * the ParcelableCollection helper. BaseResponseVO.fromXMLIs, reached through fromXMLIs, calls
 * handleChildrenNodes. Once it sees courseNodesList, the override walks the parser itself,
 * creating the collection and passing each node element to CourseNodeVO.fromXMLParser. The parcel
 * form is the base data followed by the collection, which is rebuilt with CourseNodeVO.CREATOR.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.CourseNodeVO;
import com.bririlor.android.handset.vo.courseTemplate.ParcelableCollection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IndexCourseNodeResponseVO extends BaseResponseVO{
	protected Collection<CourseNodeVO> listOfCourseNodes;

	public Collection<CourseNodeVO> getListOfCourseNodes() {
		return listOfCourseNodes;
	}

	/**
	 * Accepts a List but stores it in the wider Collection field; also sets the inherited error
	 * code to ERROR_CODE_TEMPORARY_REDIRECT_DB.
	 */
	public void setListOfCourseNodes(List<CourseNodeVO> listOfCourseNodes) {
		this.listOfCourseNodes = listOfCourseNodes;
		_errorCode=ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	public IndexCourseNodeResponseVO(){
		super();
	}
	public static BaseResponseVO fromXMLIs(InputStream is)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		return fromXMLIs(is, new IndexCourseNodeResponseVO());
	}

	public static IndexCourseNodeResponseVO fromXMLIs(InputStream is,
			IndexCourseNodeResponseVO response)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		return (IndexCourseNodeResponseVO) BaseResponseVO.fromXMLIs(is, response);
	}

	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		if (("courseNodesList").equalsIgnoreCase(xmlNodeName)) {
			// The first pass runs on the current event, the courseNodesList start tag, and so
			// creates the collection. After that the loop checks each event returned by next() and
			// stops at the first END_TAG. Events without a name, such as text, match neither
			// branch.
			for (int type = xpp.getEventType(); type != XmlPullParser.END_TAG; type = xpp
					.next()) {
				String name = xpp.getName();
				if (("courseNodesList")
						.equalsIgnoreCase(name)) {
					listOfCourseNodes = new ArrayList<CourseNodeVO>();
				} else if (("node").equalsIgnoreCase(name)) {
					listOfCourseNodes.add(CourseNodeVO.fromXMLParser(xpp));
				}
			}
		}
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelableCollection.parcelCollection(dest, listOfCourseNodes);
	}
	public static final Parcelable.Creator<IndexCourseNodeResponseVO> CREATOR = new Parcelable.Creator<IndexCourseNodeResponseVO>() {
		public IndexCourseNodeResponseVO createFromParcel(Parcel parcel) {
			return new IndexCourseNodeResponseVO(parcel);
		}

		public IndexCourseNodeResponseVO[] newArray(int size) {
			return new IndexCourseNodeResponseVO[size];
		}
	};

	/**
	 * Same order as writeToParcel: base data, then the collection.
	 */
	public IndexCourseNodeResponseVO(Parcel parcel) {
		super(parcel);
		listOfCourseNodes=ParcelableCollection.unparcelCollection(parcel, CourseNodeVO.CREATOR);
	}
	
}
