/*
 * Holds the result of parsing a server XML reply that carries one course template, and moves it
 * between Android components as a Parcelable. Parsing starts at fromXMLIs(is), which builds an
 * empty instance and hands it to BaseResponseVO.fromXMLIs. The base then calls handleChildrenNodes
 * for the nodes it meets, and a "courseTemplate" node is turned into a CourseTemplateVO. The
 * Parcel constructor must read fields in the same order writeToParcel writes them: base state
 * first, then the template.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.courseTemplate.CourseTemplateVO;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles the received message from server that returns the course template
 */
public class IndexCourseTemplateResponseVO extends BaseResponseVO {

	/**
	 * Stays null unless a "courseTemplate" node is parsed, the setter runs or a parcel supplies
	 * one.
	 */
	protected CourseTemplateVO courseTemplate;

	public static BaseResponseVO fromXMLIs(InputStream is) throws XmlPullParserException, IOException {
		return IndexCourseTemplateResponseVO.fromXMLIsNew(is);
	}
	
	public CourseTemplateVO getCourseTemplate() {
		return courseTemplate;
	}
	
	/**
	 * Besides storing the template, overwrites _errorCode with ERROR_CODE_TEMPORARY_REDIRECT_DB,
	 * so any code left by parsing is lost.
	 */
	public void setCourseTemplate(CourseTemplateVO courseTemplate) {
		this.courseTemplate = courseTemplate;
		_errorCode=ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	
	public IndexCourseTemplateResponseVO() {
		super();
	}
	
	public static IndexCourseTemplateResponseVO fromXMLIsNew(InputStream is) throws XmlPullParserException, IOException {
		return fromXMLIs(is,new IndexCourseTemplateResponseVO());
	}
	
	public static IndexCourseTemplateResponseVO fromXMLIs(InputStream is, IndexCourseTemplateResponseVO vo) throws XmlPullParserException, IOException {
		// The cast holds as long as the base method returns the instance passed to it.
		return (IndexCourseTemplateResponseVO) BaseResponseVO.fromXMLIs(is, vo);
	}
	
	
	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		
		// Matched case-insensitively; a second "courseTemplate" node replaces the first template.
		if ("courseTemplate".equalsIgnoreCase(xmlNodeName))
		{
			courseTemplate = CourseTemplateVO.fromXMLParser(xpp);
		}		
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		super.writeToParcel(out, flags);
		// writeParcelable records the object's class with its data, so the Parcel constructor
		// reads it back through CourseTemplateVO's class loader; a null template round-trips as
		// null.
		out.writeParcelable(courseTemplate, flags);
	}

	public static final Parcelable.Creator<IndexCourseTemplateResponseVO> CREATOR 
	= new Parcelable.Creator<IndexCourseTemplateResponseVO>() {
		@Override
		public IndexCourseTemplateResponseVO createFromParcel(Parcel in) 
		{
			return new IndexCourseTemplateResponseVO(in);
		}
		
		@Override
		public IndexCourseTemplateResponseVO[] newArray(int size) 
		{
			return new IndexCourseTemplateResponseVO[size];
		}
	};
	
	public IndexCourseTemplateResponseVO(Parcel parcel) 
	{
		super(parcel);
		courseTemplate = parcel.readParcelable(CourseTemplateVO.class.getClassLoader());
	}
}
