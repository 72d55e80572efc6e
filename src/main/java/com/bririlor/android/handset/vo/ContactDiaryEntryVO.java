/*
 * Holds one contact diary entry and converts it between an ORMLite row, XML read from a pull
 * parser, XML sent back out, and an Android Parcel. fromXMLParser walks the response and routes
 * each child of the entry element to handleChildrenNodes, which turns the child's text into a
 * field. setListOfElementList fills the template-node and label fields from selected course
 * elements. getContactDiaryEntriesXMLData then builds the outgoing entry XML from the fields,
 * including the owner's user uuid. The parcel writer and the parcel constructor share one fixed
 * field order.
 */
package com.bririlor.android.handset.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.courseTemplate.ChapterVO;
import com.bririlor.android.handset.vo.courseTemplate.ElementVO;
import com.bririlor.android.handset.vo.courseTemplate.HeaderVO;
import com.bririlor.android.handset.vo.courseTemplate.UnitVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@DatabaseTable( tableName="contactDiaryEntry" )
public class ContactDiaryEntryVO implements IResponseVO {

	/**
	 * XML tag names; parsing compares them ignoring case, so the mixed casing here does not have
	 * to match the input.
	 */
	public static final String ROOT_NODE	="entry";
	public static final String PAGE_INDEX	="index";
	public static final String PAGE_IDENTITY="identity";
	public static final String UUIDENTRY	="uuidEntry";
	public static final String UUIDCOURSE	="uuidCourse";
	public static final String ENTRYCATEGORY="szentrycategory";
	public static final String UUIDTEMPLATESNODES="uuidTemplatesNodes";
	public static final String NODENAMELIST	="sznodeNamelist";
	public static final String SZCOMMENT	="szComment";
	public static final String SZUSERACTION	="szUserAction";
	public static final String BLNPRIVATE	="blnPrivate";
	public static final String DTNEXTMEETING="dtNextMeeting";
	public static final String HASAPPOINTMENT="blnHasAppointment";
	public static final String SZPOSTERROLE	="szPosterRole";
	public static final String INTENTRYTYPE	="intEntryType";
	public static final String ENTRY_TYPES_LIST="entryTypesList";
	
	public static final String DTCREATED	="dtcreated";
	public static final String DTSAVED	="dtSaved";

	public static final String TAG_SUCCESS   = "success";

	public static final String DIARYENTRY_TYPE ="DiaryEntryType";
	
	public static final String ENTRY_EDIT    ="edit";
	public static final String DATE_FORMAT ="yyyy-MM-dd HH:mm:ss";

	/**
	 * Values kept in intEntryType; a fresh entry starts at ENTRY_TYPE_NEW, and an empty
	 * intEntryType tag in parsed XML also maps to -1.
	 */
	public static final int ENTRY_TYPE_NEW= -1;
	public static final int ENTRY_TYPE_EDIT= -2;
	public static final int ENTRY_TYPE_RECEIVED= 0;
	public static final int ENTRY_TYPE_DRAFT= 1;
	public static final int ENTRY_TYPE_SENT= 2;
	public static final int ENTRY_TYPE_QUEUED = 11;
	
	public ContactDiaryEntryVO(){
		intEntryType = ENTRY_TYPE_NEW;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// Booleans go out as the ints 1 or 0 and come back as true only for 1; the parcel
		// constructor must read the fields in exactly this order.
		dest.writeInt(id);
		dest.writeString(uuidEntry);
		dest.writeString(uuidCourse);
		dest.writeString(szComment);
		dest.writeString(szUserAction);
		dest.writeInt(blnPrivate ? 1 : 0);
		dest.writeString(dtNextMeeting);
		dest.writeInt(blnHasAppointment ? 1 : 0);
		dest.writeString(szPosterRole);
		dest.writeInt(intEntryType);
		dest.writeString(szentrycategory);
		dest.writeString(sznodeNamelist);
		dest.writeString(uuidTemplatesNodes);
		dest.writeString(dtCreated);
		dest.writeString(dtSaved);
		dest.writeParcelable(owner,flags);
	}

	public static final Parcelable.Creator<ContactDiaryEntryVO> CREATOR = new Parcelable.Creator<ContactDiaryEntryVO>() {
		public ContactDiaryEntryVO createFromParcel(Parcel in) {
			return new ContactDiaryEntryVO(in);
		}

		public ContactDiaryEntryVO[] newArray(int size) {
			return new ContactDiaryEntryVO[size];
		}
	};

	/**** PARCELABLE CONSTRUCTOR ****/

	public ContactDiaryEntryVO( Parcel parcel ) {
		this.id = parcel.readInt();
		this.uuidEntry = parcel.readString();
		this.uuidCourse = parcel.readString();
		this.szComment = parcel.readString();
		this.szUserAction = parcel.readString();
		this.blnPrivate = parcel.readInt() == 1;
		this.dtNextMeeting = parcel.readString();
		this.blnHasAppointment = parcel.readInt() == 1;
		this.szPosterRole = parcel.readString();
		this.intEntryType = parcel.readInt();
		this.szentrycategory = parcel.readString();
		this.sznodeNamelist = parcel.readString();
		this.uuidTemplatesNodes = parcel.readString();
		this.dtCreated = parcel.readString();
		this.dtSaved = parcel.readString();
		// The owner is an IdentityVO, so its class loader is used to rebuild it.
		this.owner = parcel.readParcelable(IdentityVO.class.getClassLoader());
	}

	/**
	 * Set from the success child of a parsed response. It is neither written to nor read from the
	 * parcel, so it reads as false after unparcelling.
	 */
	@DatabaseField( columnName="success")
	protected boolean success;

	
	@DatabaseField( columnName="intEntryType")
	protected int intEntryType =ENTRY_TYPE_NEW;



	/**
	 * Filled in by ORMLite when the row is created.
	 */
	@DatabaseField( columnName="id", generatedId=true )
	private int id;
	@Override
	public int getDBid() {
		return id;
	}
	@Override
	public void setDBid(int id) {
		this.id = id;
	}

	@DatabaseField( columnName="uuidEntry")
	protected String uuidEntry;

	public String getUuidEntry(){ return uuidEntry; }
	public void setUuidEntry(String uuidEntry){ this.uuidEntry = uuidEntry; }

	@DatabaseField( columnName="uuidCourse")
	protected String uuidCourse;

	public String getUuidCourse(){ return uuidCourse; }
	public void setUuidCourse(String uuidCourse){ this.uuidCourse = uuidCourse; }
	
	//actionEntries.entry.szComment
	@DatabaseField( columnName="szComment")
	protected String szComment;

	public String getSzComment(){ return szComment; }
	public void setSzComment(String szComment){ this.szComment = szComment; }

	@DatabaseField( columnName="szUserAction")
	protected String szUserAction;

	public String getSzUserAction(){ return szUserAction; }
	public void setSzUserAction(String szUserAction){ this.szUserAction = szUserAction; }

	
	@DatabaseField( columnName="blnPrivate")
	protected boolean blnPrivate;

	public boolean isBlnPrivate(){ return blnPrivate; }
	public void setBlnPrivate(boolean blnPrivate){ this.blnPrivate = blnPrivate; }


	@DatabaseField( columnName="dtNextMeeting")
	protected String dtNextMeeting;

	public String getDtNextMeeting() {
		return dtNextMeeting;
	}

	public void setDtNextMeeting(String dtNextMeeting) {
		this.dtNextMeeting = dtNextMeeting;
	}
	
	
	@DatabaseField( columnName="blnHasAppointment")
	protected boolean blnHasAppointment;

	public boolean getBlnHasAppointment(){ return blnHasAppointment; }
	public void setBlnHasAppointment(boolean blnHasAppointment){ this.blnHasAppointment = blnHasAppointment; }



	@DatabaseField( columnName="szPosterRole")
	protected String szPosterRole;

	public String getSzPosterRole() {
		return szPosterRole;
	}

	public void setSzPosterRole(String szPosterRole) {
		this.szPosterRole = szPosterRole;
	}
	
	public int getIntEntryType(){ return intEntryType; }
	public void setIntEntryType(int intEntryType){ this.intEntryType = intEntryType; }


	@DatabaseField( columnName="szentrycategory")
	protected String szentrycategory;

	public String getSzentrycategory() {
		return szentrycategory;
	}

	public void setSzentrycategory(String szentrycategory) {
		this.szentrycategory = szentrycategory;
	}


	@DatabaseField( columnName="sznodeNamelist")
	protected String sznodeNamelist;

	public String getSznodeNamelist() {
		return sznodeNamelist;
	}

	public void setSznodeNamelist(String sznodeNamelist) {
		this.sznodeNamelist = sznodeNamelist;
	}


	@DatabaseField( columnName="uuidTemplatesNodes")
	protected String uuidTemplatesNodes;

	public String getUuidTemplatesNodes() {
		return uuidTemplatesNodes;
	}

	public void setUuidTemplatesNodes(String uuidTemplatesNodes) {
		this.uuidTemplatesNodes = uuidTemplatesNodes;
	}

	@DatabaseField( columnName="dtcreated")
	protected String dtCreated;

	public String getDtCreated() {
		return dtCreated;
	}

	public void setDtCreated(String dtCreated) {
		this.dtCreated = dtCreated;
	}

	@DatabaseField( columnName="dtSaved")
	protected String dtSaved;

	public String getDtSaved() {
		return dtSaved;
	}

	public void setDtSaved(String dtSaved) {
		this.dtSaved = dtSaved;
	}

	public void setSuccess( boolean success ) {
		this.success = success;
	}

	public boolean getSuccess() {
		return this.success;
	}


	/**
	 * Saved as the owner's id in the ownerID column and may not be null in the table; getOwnerId
	 * and the outgoing XML both dereference it.
	 */
	@DatabaseField(columnName = "ownerID", canBeNull = false, foreign = true)
	private IdentityVO owner;

	@Override
	public IResponseVO setOwner(UserVO owner) {
		return null;
	}

	/**
	 * Stores the owner that getOwner, getOwnerId and the XML builder read, and returns this so
	 * calls can chain.
	 */
	public ContactDiaryEntryVO setOwner(IdentityVO owner) {
		this.owner = owner;
		return this;
	}


	@Override
	public int getOwnerId() {
		// Throws NullPointerException when no owner is set.
		return this.owner.getDBid();
	}

	public IdentityVO getOwner() {
		return this.owner;
	}

	/**
	 * Reads events until the first END_TAG reached through next(). Children count only after an
	 * "entry" start tag, matched ignoring case. handleChildrenNodes leaves the parser on each
	 * child's end tag and next() steps past it, so children do not end the loop.
	 */
	public static ContactDiaryEntryVO fromXMLParser(XmlPullParser xpp) throws XmlPullParserException, IOException {
		ContactDiaryEntryVO out = new ContactDiaryEntryVO();

		int eventType = xpp.getEventType();
		String xmlNodeName;
		Boolean isValidResponse = false;

		while (eventType != XmlPullParser.END_TAG) {

			switch (eventType) {
			case XmlPullParser.START_TAG:
			{
				xmlNodeName = xpp.getName();

				if (ContactDiaryEntryVO.ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
					isValidResponse = true;
				} else if (isValidResponse) {
					out.handleChildrenNodes(xpp.getName(), xpp);
				}
				break;
			}

			case XmlPullParser.END_TAG:
			{
				xmlNodeName = xpp.getName();

				if (ContactDiaryEntryVO.ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
					isValidResponse = false;
				}
				break;
			}

			} //switch

			eventType = xpp.next();

		} //while

		return out;
	}

	/**
	 * Walks chapters, then their units, then their elements, in list order, and keeps only
	 * elements whose selected count is above 0. Their uuids become one comma-separated list
	 * wrapped in uuidTemplatesNodes tags, and their labels become sznodeNamelist. Example:
	 * selected elements with uuids u1 and u2, under chapter label A and unit 1, with element
	 * numbers 2 and 3, give the wrapped text u1,u2 and the labels "A1.2, A1.3". With nothing
	 * selected, the node field becomes null and the label list empty.
	 */
	public void setListOfElementList(List<ChapterVO> listOfEvidenceCriterias) {

		StringBuilder crossRefXML = null;
		StringBuilder criteriaLabels = new StringBuilder();

		Iterator<ChapterVO> itch = listOfEvidenceCriterias.iterator();
		while( itch.hasNext() ){
			ChapterVO ch = itch.next();
			Iterator<UnitVO> itut = ch.getListOfUnits().iterator();
			while( itut.hasNext() ){
				UnitVO ut = itut.next();
				Iterator<ElementVO> itel = ut.getListOfElements().iterator();
				while( itel.hasNext() ){
					ElementVO el = itel.next();
					if (el.getSelectedCount()>0){
						// The builder is created at the first selected element, so the first uuid
						// gets no leading comma and null still means nothing was selected.
						if ( crossRefXML==null ){
							crossRefXML = new StringBuilder("<uuidTemplatesNodes>");
							crossRefXML.append(el.getUuid());
						}
						else{
							crossRefXML.append(",").append(el.getUuid());
						}
						setSelectedCriteriaLabels(criteriaLabels, el,
								ch.getSzchapterlabel(), ut.getIntunit());					

					}
				}
			}
		}

		// The closing tag is added only when a builder exists, so the field holds either a fully
		// wrapped list or null.
		setUuidTemplatesNodes(crossRefXML == null ? null : crossRefXML.append("</uuidTemplatesNodes>").toString());
		setSznodeNamelist(criteriaLabels.toString());
	}

	/**
	 * Joins each header's trainer-ticks substring with commas, in iteration order, inside one
	 * szTrainerTicks element; substrings x and y give that element around "x,y". A null or empty
	 * collection gives the empty string, not an empty element.
	 */
	public String headerGroupsToTrainerTicks( Collection<HeaderVO> headers ){
		StringBuilder out = null;
		if ( headers!=null && !headers.isEmpty() ){
			Iterator<HeaderVO> ithd = headers.iterator();
			while ( ithd.hasNext() ){
				HeaderVO hd = ithd.next();
				if ( out==null ){
					out = new StringBuilder("<szTrainerTicks>").append(hd.headerToTrainerTicksSubstring());
				}
				else{
					out.append(",").append( hd.headerToTrainerTicksSubstring() );
				}
			}
			out.append("</szTrainerTicks>");
			return out.toString();
		}
		else
			return "";
	}

	/**
	 * Adds one label made of the chapter label, the unit, a dot, then the element number, so
	 * chapter B, unit 3, element 4 gives "B3.4". A ", " goes first only when the builder already
	 * holds text.
	 */
	protected void setSelectedCriteriaLabels(StringBuilder criteriaLabels, ElementVO elementVo, String chapterLabel, String intunit) {
		if(criteriaLabels.length()>0) {
			criteriaLabels.append(", ");
		}
		criteriaLabels.append(chapterLabel).append(intunit).append(".").append(elementVo.getIntelement());
	}


	/**
	 * Each nextText call returns the child's text and leaves the parser on that child's end tag,
	 * which fromXMLParser then steps past.
	 */
	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		if (UUIDENTRY.equalsIgnoreCase(xmlNodeName)) {
			this.setUuidEntry(xpp.nextText());
		} else 	if (UUIDCOURSE.equalsIgnoreCase(xmlNodeName)) {
			this.setUuidCourse(xpp.nextText());
		} else 	if (SZCOMMENT.equalsIgnoreCase(xmlNodeName)) {
			this.setSzComment(xpp.nextText());
		} else 	if (SZUSERACTION.equalsIgnoreCase(xmlNodeName)) {
			this.setSzUserAction(xpp.nextText());
		} else 	if (BLNPRIVATE.equalsIgnoreCase(xmlNodeName)) {
			// Only "yes" or "yes ", in any case, count as true, so "1" or "true" read as false.
			String value = xpp.nextText();
			this.setBlnPrivate( ( "yes".equalsIgnoreCase(value)
					|| "yes ".equalsIgnoreCase(value) ) );

		} else 	if (DTNEXTMEETING.equalsIgnoreCase(xmlNodeName)) {
			String value = xpp.nextText();
			// A single space leaves the stored date unchanged; any other text, the empty string
			// included, replaces it.
			if (!" ".equals(value))
				this.setDtNextMeeting( value );

		} else 	if (HASAPPOINTMENT.equalsIgnoreCase(xmlNodeName)) {
			String value = xpp.nextText();
			this.setBlnHasAppointment( ( "yes".equalsIgnoreCase(value)
					|| "yes ".equalsIgnoreCase(value) ) );	

		} else if (SZPOSTERROLE.equalsIgnoreCase(xmlNodeName)){
			this.setSzPosterRole( xpp.nextText() );

		} else if (INTENTRYTYPE.equalsIgnoreCase(xmlNodeName)){
			String value = xpp.nextText();
			// Empty text becomes -1, which is ENTRY_TYPE_NEW; any other non-numeric text makes
			// Integer.valueOf throw NumberFormatException.
			if ( value.isEmpty() ) value="-1";
			this.setIntEntryType( Integer.valueOf(
					value) );

		} else if (ENTRYCATEGORY.equalsIgnoreCase(xmlNodeName)) {
			this.setSzentrycategory(xpp.nextText());
		} else 	if (NODENAMELIST.equalsIgnoreCase(xmlNodeName)) {
			this.setSznodeNamelist(xpp.nextText());

		} else if ( DTCREATED.equalsIgnoreCase(xmlNodeName)) {
			// The created date also fills dtSaved, so the result depends on tag order: a later
			// dtSaved tag overrides this value, while a dtSaved tag read earlier is overwritten
			// here.
			this.setDtCreated(xpp.nextText());
			this.setDtSaved(this.getDtCreated());

		} else 	if (DTSAVED.equalsIgnoreCase(xmlNodeName)) {
			this.setDtSaved( xpp.nextText() );

		} else 	if (TAG_SUCCESS.equalsIgnoreCase(xmlNodeName)) {
			// Only the text "true", in any case, sets success.
			this.setSuccess( "true".equalsIgnoreCase( xpp.nextText() ) );
		} else {
			// An unrecognised child is read past through its own end tag, nested tags
			// included, so the loop goes on with the next sibling.
			XmlUtils.skipElement(xpp);
		}

	}

	@Override
	public void handleChildrenNodes(String jsonNodeName, JSONTokener jsonTokener) throws JSONException  {
	}

	// Splits any "]]>" so the text cannot close the surrounding CDATA section
	private static String escapeCData(String value) {
		if ( value==null ) return null;
		// Example: a]]>b becomes a]]]]><![CDATA[>b. Inside the surrounding wrapper this closes one
		// section after a]] and opens another for >b, so the reader still gets a]]>b.
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Builds the outgoing entry. Only the comment and the user action go through CDATA escaping;
	 * the other values are appended as they are, and blnPrivate is sent as 1 or 0. getOwner must
	 * be non-null because the candidate uuid comes from it. The template-nodes string is inserted
	 * verbatim, since setListOfElementList has already wrapped it in its own tags.
	 */
	public String getContactDiaryEntriesXMLData() {
		return  new StringBuilder("<actionEntries><entry>")
		.append("<uuidEntry>").append(this.getUuidEntry()).append("</uuidEntry>")
		.append("<uuidCourse>").append(this.getUuidCourse()).append("</uuidCourse>")
		.append("<uuidCandidate>").append(this.getOwner().getUuidUser()).append("</uuidCandidate>")
		.append("<szComment><![CDATA[").append(escapeCData(this.getSzComment())).append("]]></szComment>")
		.append("<szUserAction><![CDATA[").append(escapeCData(this.getSzUserAction())).append("]]></szUserAction>")
		.append("<blnPrivate>").append(this.isBlnPrivate()?1:0).append("</blnPrivate>")
		.append("<dtNextMeeting>").append(this.getDtNextMeeting()).append("</dtNextMeeting>")
		.append("<szPosterRole>").append(this.getSzPosterRole()).append("</szPosterRole>")
		.append("<intEntryType>").append(this.getIntEntryType()).append("</intEntryType>")
		.append(this.getUuidTemplatesNodes())
		.append("</entry></actionEntries>").toString();
	}
}
