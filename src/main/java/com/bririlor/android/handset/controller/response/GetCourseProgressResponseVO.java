/*
 * Parses a course progress reply from XML and carries two integers, progress and expected, across
 * parcels. The static fromXMLIs pair hands a fresh or given instance to BaseResponseVO.fromXMLIs,
 * which calls back into handleChildrenNodes for each node. The override lets the base handle the
 * node first, then reads the integer text of a progress or expected node. writeToParcel appends
 * expected then progress after the base data, and the Parcel constructor reads them back in that
 * same order.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetCourseProgressResponseVO extends BaseResponseVO {
	public static final String PROGRESS_NODE = "progress";
	public static final String EXPECTED_NODE = "expected";
	public static final String COURSE_REFERENCE = "courseReference";
	
	private int expected;
	private int progress;

	public int getProgress() {
		return progress;
	}
	public int getExpected() {
		return expected;
	}
	public GetCourseProgressResponseVO(){
		super();
		
	}
	public static BaseResponseVO fromXMLIs(InputStream is)
			throws XmlPullParserException, IOException {
		return fromXMLIs(is, new GetCourseProgressResponseVO());
	}

	/**
	 * The result is cast back to this type, so the base parser must return an instance of it, such
	 * as the one passed in.
	 */
	public static GetCourseProgressResponseVO fromXMLIs(InputStream is,
			GetCourseProgressResponseVO response)
			throws XmlPullParserException, IOException {
		return (GetCourseProgressResponseVO) BaseResponseVO.fromXMLIs(is, response);
	}

	/**
	 * Matching ignores letter case, so <Progress>7</Progress> sets progress to 7; text that is not
	 * an integer makes Integer.valueOf throw NumberFormatException.
	 */
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		if (PROGRESS_NODE.equalsIgnoreCase(xmlNodeName)) {
			progress=Integer.valueOf(xpp.nextText());
		}else if (EXPECTED_NODE.equalsIgnoreCase(xmlNodeName)) {
			expected=Integer.valueOf(xpp.nextText());
		}
	}
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(expected);
		dest.writeInt(progress);
	}

	public static final Parcelable.Creator<GetCourseProgressResponseVO> CREATOR = new Parcelable.Creator<GetCourseProgressResponseVO>() {
		public GetCourseProgressResponseVO createFromParcel(Parcel parcel) {
			return new GetCourseProgressResponseVO(parcel);
		}

		public GetCourseProgressResponseVO[] newArray(int size) {
			return new GetCourseProgressResponseVO[size];
		}
	};

	/**
	 * Base fields come first, as in writeToParcel; swapping the two reads would swap expected and
	 * progress.
	 */
	public GetCourseProgressResponseVO(Parcel parcel) {
		super(parcel);
		expected=parcel.readInt();
		progress=parcel.readInt();
	}
	
}
