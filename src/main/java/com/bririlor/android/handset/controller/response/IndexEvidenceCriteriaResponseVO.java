/*
 * Holds a list of ChapterVO items for a server reply and passes it between Android components as a
 * Parcelable. Parsing goes through BaseResponseVO.fromXMLIs with a fresh instance. This class adds
 * no node handling of its own, so the list is filled only by setListOfEvidenceCriterias or when
 * rebuilt from a parcel. writeToParcel writes base state and then the list, and the Parcel
 * constructor reads them back in that same order.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.courseTemplate.ChapterVO;
import com.bririlor.android.handset.vo.courseTemplate.ElementVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class IndexEvidenceCriteriaResponseVO extends BaseResponseVO {
	
	/**
	 * Null after parsing or default construction until the setter runs; never null after the
	 * Parcel constructor.
	 */
	protected List<ChapterVO> listOfEvidenceCriterias;
	
	public static BaseResponseVO fromXMLIs(InputStream is) throws XmlPullParserException, IOException {
		return IndexEvidenceCriteriaResponseVO.fromXMLIsNew(is);
	}
	
	public List<ChapterVO> getListOfEvidenceCriterias() {
		return listOfEvidenceCriterias;
	}
	
	public void setListOfEvidenceCriterias(List<ChapterVO> listOfEvidenceCriterias) {
		this.listOfEvidenceCriterias = listOfEvidenceCriterias;
		// Setting the list also overwrites _errorCode with ERROR_CODE_TEMPORARY_REDIRECT_DB.
		_errorCode = ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	
	public IndexEvidenceCriteriaResponseVO() {
		super();
	}
	
	public static IndexEvidenceCriteriaResponseVO fromXMLIsNew(InputStream is) throws XmlPullParserException, IOException {
		return fromXMLIs(is, new IndexEvidenceCriteriaResponseVO());
	}
	
	public static IndexEvidenceCriteriaResponseVO fromXMLIs(InputStream is, IndexEvidenceCriteriaResponseVO vo) throws XmlPullParserException, IOException {
		return (IndexEvidenceCriteriaResponseVO) BaseResponseVO.fromXMLIs(is, vo);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeList(listOfEvidenceCriterias);		
	}

	public static final Parcelable.Creator<IndexEvidenceCriteriaResponseVO> CREATOR 
	= new Parcelable.Creator<IndexEvidenceCriteriaResponseVO>() {
		@Override
		public IndexEvidenceCriteriaResponseVO createFromParcel(Parcel in) 
		{
			return new IndexEvidenceCriteriaResponseVO(in);
		}
		
		@Override
		public IndexEvidenceCriteriaResponseVO[] newArray(int size) 
		{
			return new IndexEvidenceCriteriaResponseVO[size];
		}
	};
	
	public IndexEvidenceCriteriaResponseVO(Parcel parcel) {
		super(parcel);
		// readList appends into the list it is given, so an empty one is created first; a list
		// written as null comes back empty.
		listOfEvidenceCriterias = new ArrayList<ChapterVO>();
		parcel.readList(listOfEvidenceCriterias, ElementVO.class.getClassLoader());
	}

}
