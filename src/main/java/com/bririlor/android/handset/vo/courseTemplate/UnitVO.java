/*
 * UnitVO maps one row of the "unit" table for ORMLite: a unit belongs to a ChapterVO and holds a
 * collection of ElementVO children. It can be built three ways: from raw SQL rows through
 * RawRowMapper and the two query strings, from XML through fromXMLParser, which hands child tags
 * to handleChildrenNodes, or from a Parcel written by writeToParcel. _ownerId holds the parent
 * chapter's id apart from the foreign owner field, and is -1 until a row, setOwner or setOwnerId
 * fills it. The Parcel write order and read order must match field for field.
 */
package com.bririlor.android.handset.vo.courseTemplate;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@DatabaseTable(tableName="unit")
public class UnitVO implements IResponseVO{
	
	/**
	 * Picks the distinct unit columns for one identity id, bound to the ?, by walking course
	 * template, chapter, unit and element. Only rows whose course node's template uuid matches the
	 * element's uuid or its parent uuid are kept. The seven selected columns are in the exact
	 * order the positional row constructor reads.
	 */
	static 	public final String ContactDiaryUnitsUltimateTruth = "SELECT DISTINCT" +
			"\t\t _ut.uuid" +
			"\t\t,_ut.szunitname" +
			"\t\t,_ut.ownerID" +
			"\t\t,_ut.intunit" +
			"\t\t,_ut.id" +
			"\t\t,_ut.blnMandatory" +
			"\t\t,_ut.blnEnableReleaseRecall" +
			" FROM identity _id    LEFT JOIN" +
			"\t\tcourseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID) LEFT JOIN" +
			" \tcourseNode _cn   ON (_id.id == _cn.ownerID) LEFT JOIN" +
			" \tchapter _ch      ON (_ct.id == _ch.ownerID) LEFT JOIN" +
			" \tunit _ut         ON (_ch.id == _ut.ownerID) LEFT JOIN" +
			" \telement _el      ON (_ut.id == _el.ownerID)" +
			" WHERE _id.id == ?" +
			"         AND (_cn.uuidTemplateNode LIKE _el.uuid" +
			"                OR _cn.uuidTemplateNode LIKE _el.uuidparent        )" +
			" GROUP BY _el.id ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id";

	/**
	 * Uses the same seven columns and joins as the query above, extended through header and
	 * criteria. It keeps rows whose course node passes the status-code and criteria-title test, or
	 * one of the two assessment-type tests, and whose template uuid matches the element or its
	 * parent.
	 */
	static public final String EvidenceUnitsUltimateTruth = "SELECT DISTINCT" +
			"\t\t _ut.uuid" +
			"\t\t,_ut.szunitname" +
			"\t\t,_ut.ownerID" +
			"\t\t,_ut.intunit" +
			"\t\t,_ut.id" +
			"\t\t,_ut.blnMandatory" +
			"\t\t,_ut.blnEnableReleaseRecall" +
			" FROM identity _id    LEFT JOIN" +
			"\t\tcourseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID) LEFT JOIN" +
			" \tcourseNode _cn   ON (_id.id == _cn.ownerID) LEFT JOIN" +
			" \tchapter _ch      ON (_ct.id == _ch.ownerID) LEFT JOIN" +
			" \tunit _ut         ON (_ch.id == _ut.ownerID) LEFT JOIN" +
			" \telement _el      ON (_ut.id == _el.ownerID)" +	
			" LEFT JOIN" +
			 " \theader _hr       ON (_el.id == _hr.ownerID) LEFT JOIN" +
			 " \tcriteria _cr     ON (_hr.id == _cr.ownerID)" +
			 " WHERE _id.id == ?" +
			 "         AND ( \t\t\t\t(" +
			 "                \t_cn.intStatusCodeID in (10010, 10020, 10040, 10045)" +
			 "                \tAND " +
			 "                \t_cr.title NOT LIKE \"\"" +
			 "                )OR(" +
			 "                   (_cn.intAsmtTypeId == 30300 AND _cn.blnReleasedToCandidate == 1)" +
			 "                   OR" +
			 "                   (_cn.intAsmtTypeId == 30100 AND _cn.intStatusCodeID in (10010, 10020, 10040, 10045))" +
			 "                )" +
			 "        )" +
			 "        AND (_cn.uuidTemplateNode LIKE _el.uuid" +
			 "                OR _cn.uuidTemplateNode LIKE _el.uuidparent        )" +
			 " ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id, _cr.id, _cr.'index'";

	
	/**
	 * Each raw row goes to the positional constructor, so this mapper is only correct for queries
	 * that select the same seven columns in the same order as the two strings above.
	 */
	public static RawRowMapper<UnitVO> RawRowMapper(){
		return new RawRowMapper<UnitVO>() {
			
			@Override
			public UnitVO mapRow(String[] columnNames, String[] resultColumns)
					{
				
				return new UnitVO(columnNames,resultColumns);
			}
		};
	}
	

	@DatabaseField(columnName="id",generatedId=true)
	private int 			id;

	@DatabaseField(columnName="intunit")
	private String 			intunit;

	@DatabaseField(columnName="szunitname")
	private String 			szunitname;

	@DatabaseField(columnName="blnMandatory")
	private boolean 		blnMandatory;

	@DatabaseField(columnName="blnEnableReleaseRecall")
	private boolean 		blnEnableReleaseRecall;
	
	/**
	 * Elements are loaded together with the unit, up to three nested levels deep, and matched
	 * through ElementVO's "owner" field.
	 */
	@ForeignCollectionField(eager = true,maxEagerLevel=3, foreignFieldName="owner")
  	protected Collection<ElementVO> 	listOfElements;

	@DatabaseField(columnName="uuid")
	private String 			uuid;

	/**
	 * Persisted as the ownerID foreign key and must be set before the unit is stored.
	 */
	@DatabaseField(columnName="ownerID",foreign = true, canBeNull = false)
	private ChapterVO 		owner;

	/**
	 * Not persisted. It copies the owning chapter's id so the owner can be read without loading
	 * the ChapterVO, and -1 means none has been set.
	 */
	private int 			_ownerId;
	
    /**
     * ORMLite needs this no-argument constructor. The list starts empty so that XML parsing can
     * add elements to it directly.
     */
    public UnitVO() {
    	_ownerId = -1;
    	listOfElements = new ArrayList<ElementVO>(5);
	}

    /**
     * Reads columns by position, so the SELECT order above is binding. Integer.valueOf throws
     * NumberFormatException on a null or non-numeric ownerID or id. The flags are stored as 1 or
     * 0, so only the text "1" yields true.
     */
    public UnitVO(String[] columnNames, String[] resultColumns) {
    	_ownerId = -1;
    	listOfElements = new ArrayList<ElementVO>(5);
		this.setUuid(resultColumns[0]);
		this.setSzunitname(resultColumns[1]);
		// Only the numeric owner id is kept here; the owner ChapterVO reference stays null for
		// units built from raw rows.
		this.setOwnerId(Integer.valueOf(resultColumns[2]));
		this.setIntunit(resultColumns[3]);
		this.setDBid(Integer.valueOf(resultColumns[4]));
		this.setBlnMandatory("1".equals(resultColumns[5]));
		this.setEnableReleaseRecall("1".equals(resultColumns[6]));
	}

    
	public int getDBid(){
		return id;
	}
	
	public void setDBid(int id){
		this.id = id;
	}
	public String getIntunit() {
		return (intunit);
	}
	public void setIntunit(String intunit) {
		this.intunit = intunit;
	}
	
	public String getSzunitname() {
		return (szunitname);
	}
	public void setSzunitname(String szunitname) {
		this.szunitname = szunitname;
	}
	public boolean isBlnMandatory() {
		return blnMandatory;
	}
	public void setBlnMandatory(boolean blnMandatory) {
		this.blnMandatory = blnMandatory;
	}
	public boolean isBlnEnableReleaseRecall() {
		return (blnEnableReleaseRecall);
	}
	public void setEnableReleaseRecall(boolean blnEnableReleaseRecall) {
		this.blnEnableReleaseRecall = blnEnableReleaseRecall;
	}
	public String getUuid() {
		return (uuid);
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Units are tied to a ChapterVO through the overload below; this one changes no state and
	 * returns null.
	 */
	@Override
	public IResponseVO setOwner(UserVO owner) {
		return null;
	}
	
	/**
	 * The owner must not be null, because its id is read at once. The id is copied at call time,
	 * so a later change to the chapter's id is not reflected in _ownerId. Returns this so calls
	 * can be chained.
	 */
	public UnitVO setOwner(ChapterVO owner) {
		this.owner = owner;
		this._ownerId = owner.getDBid();
		return this;
	}
	
	@Override
	public int getOwnerId() {
		return _ownerId;
	}
	
	@SuppressWarnings("unused")
	private void setOwnerId(int val){
		this._ownerId = val;
	}

	public Collection<ElementVO> getListOfElements() {
		return listOfElements;
	}

	/**
	 * The given list becomes the field itself, so later changes the caller makes to it show up in
	 * this unit.
	 */
	public void setListOfElements(List<ElementVO> listOfElements) {
		this.listOfElements = listOfElements;
	}

	/*
	 * CONTENT FROM XML
	 * 
	 *  <unit uuid="9DDB1844-DECD-8E6E-20FDD22E1785FF5E">
	 *  (
	 *	    <intunit>2</intunit>
	 *	    <szunitname>Collaborative working</szunitname>
	 *	    <blnMandatory>0</blnMandatory>
	 *	    <blnReleasedToCandidate>0</blnReleasedToCandidate>
	 *	    <blnEnableReleaseRecall>0</blnEnableReleaseRecall>
	 *	    <elements>
	 *	      <element uuid="12345679-36A4-B6F7-B7F2D221BE73CCFC" uuidparent="6DAD1EC9-0BF8-2DC9-8ADBE2E4B6C60C46" type="header">
	 *	        <head id="58983" index="1">
	 *	          <title>SP SSC.02.10 Work with others in order to achieve results</title>
	 *	        </head>
	 *	        <column id="58984" index="1" width="0.5">Evidence Requirements</column>
	 *	        <column id="58985" index="2" width="0.5">Evidence list</column>
	 *	        <listofcriteria>
	 *	          <criteria id="62256" index="1">
	 *	            <title>Attends, takes part and makes a positive contribution to team/project meetings or ongoing work tasks providing positive and constructive feedback to others.</title>
	 *	          </criteria>
	 *	          <criteria id="62257" index="2">
	 *	            <title>Responds positively to questions and requests for information from others.</title>
	 *	          </criteria>
	 *	          <criteria id="62258" index="3">
	 *	            <title>Contributes to and supports work processes and the work of the team.</title>
	 *	          </criteria>
	 *	          <criteria id="62259" index="4">
	 *	            <title>Works with others to maximise the effectiveness of your own work by meeting deadlines and organising work effectively.</title>
	 *	          </criteria>
	 *	        </listofcriteria>
	 *	      </element>
	 *	      ...
	 *	    </elements> 
	 * )
	 * </unit>
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 */
	@SuppressWarnings("finally")
	static public UnitVO fromXMLParser(XmlPullParser xpp) throws XmlPullParserException, IOException {
		// The walk starts at the parser's current event and stops at the first END_TAG that its
		// own xpp.next() lands on. Child handlers consume their own end tags, so for <unit
		// uuid="A"><intunit>2</intunit></unit> the steps are: START unit creates the unit with
		// uuid A, START intunit reads "2", and END unit ends the loop. Text events between tags
		// fall through the switch. The result is null when the root tag has no attributes and no
		// child tags.
		UnitVO out = null;
		int eventType = xpp.getEventType();
		boolean isValidResponse = false;
		while (eventType != XmlPullParser.END_TAG) {
			String xmlNodeName = xpp.getName();
			switch (eventType) {
			case XmlPullParser.END_TAG:
				if(ROOT_NODE.equalsIgnoreCase(xmlNodeName))
					isValidResponse = false;
				break;
			case XmlPullParser.START_TAG:
				if(ROOT_NODE.equalsIgnoreCase(xmlNodeName) ){
					// An empty root such as <unit uuid="X"/> still yields a unit holding only its
					// uuid, but any later start tags are ignored.
					if(xpp.isEmptyElementTag()) //there is nothing inside of it
						isValidResponse = false;
					else
						isValidResponse = true;
					
					// A unit is created here when the root tag carries attributes, else at the
					// first child.
					if(xpp.getAttributeCount() > 0){
						out = new UnitVO();
						out.setUuid(xpp.getAttributeValue(null, ATTR_UUID));
					}
				}else if(isValidResponse){
					if(out == null)
						out = new UnitVO();
					out.handleChildrenNodes(xpp.getName(), xpp);
				}
				break;
			}
			eventType = xpp.next();
		}
		return out;
	}
	
	public static final String ROOT_NODE			=	"unit";
	
	public static final String TAG_INTUNIT			=	"intunit";
	public static final String TAG_SZUNITNAME		= 	"szunitname";
	public static final String TAG_BLNMANDATORY		= 	"blnMandatory";
	public static final String TAG_BLNENABLERELEASERECALL= "blnEnableReleaseRecall";
	public static final String TAG_ELEMENTS	= 			"elements";
	
	public static final String ATTR_UUID = "uuid";
	/* (non-Javadoc)
	 * @see com.bririlor.android.handset.controller.response.IResponseVO#handleChildrenNodes(java.lang.String, org.xmlpull.v1.XmlPullParser)
	 */
	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		if(TAG_INTUNIT.equalsIgnoreCase(xmlNodeName)){
			this.setIntunit(xpp.nextText());
		}else if(TAG_SZUNITNAME.equalsIgnoreCase(xmlNodeName)){
			this.setSzunitname(xpp.nextText());
		}else if(TAG_BLNMANDATORY.equalsIgnoreCase(xmlNodeName)){
			// Integer.valueOf throws NumberFormatException on empty or non-numeric text. "1" gives
			// true, while "0" or "2" gives false.
			this.setBlnMandatory(Integer.valueOf(xpp.nextText()) == 1);
		}else if(TAG_BLNENABLERELEASERECALL.equalsIgnoreCase(xmlNodeName)){
			// Only the value 1 maps to true, as for blnMandatory.
			this.setEnableReleaseRecall(Integer.valueOf(xpp.nextText()) == 1);
		}else if(TAG_ELEMENTS.equalsIgnoreCase(xmlNodeName)){
			// Starting on the <elements> start tag, this loop steps event by event until it meets
			// an END_TAG, handing each <element> start tag to ElementVO.fromXMLParser. A null
			// result is dropped instead of being added to the list.
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_TAG){
				String xmlSubNodeName = xpp.getName();
				if(TAG_ELEMENTS.equalsIgnoreCase(xmlSubNodeName)){
					; //do nothing
				}else if("element".equalsIgnoreCase(xmlSubNodeName)){
					ElementVO e = ElementVO.fromXMLParser(xpp);
					if(e != null)
						this.listOfElements.add(e);
				}
				eventType = xpp.next();
			}
		} else {
			// An unrecognised child is read past through its own end tag, nested tags
			// included, so the loop goes on with the next sibling.
			XmlUtils.skipElement(xpp);
		}
	}

	/**
	 * JSON input is not read, so the unit is left unchanged.
	 */
	@Override
	public void handleChildrenNodes(String jsonNodeName, JSONTokener jo) throws JSONException {
	
	}


	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags apply.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written as uuid, id, intunit, szunitname, the two flags as 1 or 0, then
		// the elements; the Parcel constructor reads them back in this same order. Neither owner
		// nor _ownerId is written.
		dest.writeString(uuid);
		dest.writeInt(id);
		dest.writeString(intunit);
		dest.writeString(szunitname);
		dest.writeInt(blnMandatory ? 1 : 0);
		dest.writeInt(blnEnableReleaseRecall ? 1 : 0);
		ParcelableCollection.parcelCollection(dest, this.listOfElements);
	}
	
    /**
     * Android uses this creator to rebuild units and arrays of units from a Parcel, for example
     * when a unit is passed in an Intent.
     */
    public static final Parcelable.Creator<UnitVO> CREATOR = new Parcelable.Creator<UnitVO>() {
        public UnitVO createFromParcel(Parcel in) {
            return new UnitVO(in);
        }

        public UnitVO[] newArray(int size) {
            return new UnitVO[size];
        }
    };
    
    public UnitVO(Parcel parcel){
    	// _ownerId is not parcelled, so it is reset to -1 and owner stays null after unparcelling.
    	this._ownerId = -1;
    	this.uuid = parcel.readString();
    	this.id = parcel.readInt();
    	this.intunit = parcel.readString();
    	this.szunitname = parcel.readString();
    	this.blnMandatory = parcel.readInt() == 1;
    	this.blnEnableReleaseRecall = parcel.readInt() == 1;
    	this.listOfElements = ParcelableCollection.unparcelCollection(parcel, ElementVO.CREATOR);
    }
}
