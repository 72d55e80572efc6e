/*
 * Holds one row of the evidence-criteria query for an identity: a course node together with the
 * chapter, unit, element, header and criterion it reaches. Rows are built from raw query columns
 * by position through RawRowMapper, or restored from a Parcel. One instance can also act as a
 * collector: addHeaderGroup gathers other rows' headers into headersGroup, keyed by header id, and
 * merges each row's criterion into the matching header. headerGroupsToTrainerTicks then turns
 * those groups into a tick string. The six delete statements clear the same template tree for one
 * owner, from criteria up to courseTemplate.
 */
package com.bririlor.android.handset.vo.courseTemplate;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.controller.response.ISelectableListElement;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EvidenceCriteriaVO implements IResponseVO, ISelectableListElement
{
	/*
     * The column order of this query is relied upon by the
     * (String[] columnNames, String[] resultColumns) constructor.
     */
    public static final String EvidenceCriteriaUltimateTruth = 
            "SELECT " +
            "courseNode.uuidNode" +
            "\t\t,courseNode.intAsmtTypeId" +
            "\t\t,unit.szunitname" +
            "\t\t,chapter.szchapterlabel" +
            "\t\t,element.szelementname" +
            "\t\t,header.title AS headerTitle" +
            "\t\t,criteria.title" +
            "\t\t,courseNode.id AS courseNodeID" +
            "\t\t,chapter.id AS chapterID" +
            "\t\t,unit.id AS unitID" +
            "\t\t,element.id AS elementID" +
            "\t\t,header.id AS headerID" +
            "\t\t,criteria.id AS criteriaID" +
            "\t\t,unit.intunit" +
            "\t\t,element.intelement" +
            "\t\t,criteria.'index' " +
            "FROM identity " +
            "       LEFT JOIN courseTemplate, courseNode, chapter, unit, element, 'header', criteria " +
            "               ON (identity.uuidCourseTemplate == courseTemplate.uuid " +
            "                       AND identity.id == courseTemplate.ownerID " +
            "                       AND identity.id == courseNode.ownerID " +
            "                       AND courseTemplate.id == chapter.ownerID " +
            "                       AND chapter.id == unit.ownerID " +
            "                       AND unit.id == element.ownerID " +
            "                       AND element.id == header.ownerID " +
            "                       AND header.id == criteria.ownerID " +
            "               )" +
            " WHERE identity.id == ? " +
            "        AND ( " +
            "\t\t\t\t(" +
            "               " +
            " \tintStatusCodeID in (10010, 10020, 10040, 10045)" +
            "               " +
            " \tAND " +
            "                \tcriteria.title NOT LIKE ''" +
            "                )" +
            "OR(" +
            "                   (intAsmtTypeId == 30300 AND blnReleasedToCandidate == 1)" +
            "                   OR" +
            "                   (intAsmtTypeId == 30100 AND intStatusCodeID in (10010, 10020, 10040, 10045))" +
            "                )" +
            "        )" +
            "        AND (" +
            "courseNode.uuidTemplateNode LIKE element.uuid" +
            "                OR " +
            "courseNode.uuidTemplateNode LIKE element.uuidparent" +
            "        )" +
            "ORDER BY " +
            "chapter.id" +
            ", chapter.intPosition" +
            ", unit.id" +
            ", element.id" +
            ", criteria.id" +
            ", criteria.'index'";
    
	/**
	 * The deletes must run leaf first. Each statement finds its rows by joining down from the
	 * courseTemplate rows whose ownerID is bound to the placeholder, so criteria go before header,
	 * header before element, and so on up to courseTemplate in DeleteEvidenceCriteria6. Removing a
	 * parent level first would leave its children unreachable by the later joins.
	 */
	public static final String DeleteEvidenceCriteria1 = "DELETE FROM criteria WHERE id in ("
			+ "	SELECT"
			+ "		t6.id as Level6"
			+ "	FROM"
			+ "		courseTemplate t1 LEFT JOIN"
			+ "		chapter t2"
			+ "	ON (t1.id == t2.ownerID) LEFT JOIN"
			+ "		unit t3"
			+ "		ON (t2.id == t3.ownerID) LEFT JOIN"
			+ "		element t4"
			+ "	ON (t3.id == t4.ownerID) LEFT JOIN"
			+ "		header t5"
			+ "	ON (t4.id == t5.ownerID) LEFT JOIN"
			+ "		criteria t6"
			+ "	ON (t5.id == t6.ownerID)"
			+ "	WHERE"
			+ "		t1.ownerID == ?"
			+ ");";

	public static final String DeleteEvidenceCriteria2 = "DELETE FROM header WHERE id in ("
			+ "	SELECT"
			+ "		t5.id as Level5"
			+ "	FROM"
			+ "		courseTemplate t1 LEFT JOIN"
			+ "		chapter t2"
			+ "	ON (t1.id == t2.ownerID) LEFT JOIN"
			+ "		unit t3"
			+ "		ON (t2.id == t3.ownerID) LEFT JOIN"
			+ "		element t4"
			+ "	ON (t3.id == t4.ownerID) LEFT JOIN"
			+ "		header t5"
			+ "	ON (t4.id == t5.ownerID)"
			+ "	WHERE"
			+ "		t1.ownerID == ?"
			+ ");";
	public static final String DeleteEvidenceCriteria3 = "DELETE FROM element WHERE id in ("
			+ "	SELECT"
			+ "		t4.id as Level4"
			+ "	FROM"
			+ "		courseTemplate t1 LEFT JOIN"
			+ "		chapter t2"
			+ "	ON (t1.id == t2.ownerID) LEFT JOIN"
			+ "		unit t3"
			+ "		ON (t2.id == t3.ownerID) LEFT JOIN"
			+ "		element t4"
			+ "	ON (t3.id == t4.ownerID)"
			+ "	WHERE"
			+ "		t1.ownerID == ?"
			+ ");";
	public static final String DeleteEvidenceCriteria4 = "DELETE FROM unit WHERE id in ("
			+ "	SELECT"
			+ "		t3.id as Level3"
			+ "	FROM"
			+ "		courseTemplate t1 LEFT JOIN"
			+ "		chapter t2"
			+ "	ON (t1.id == t2.ownerID) LEFT JOIN"
			+ "		unit t3"
			+ "		ON (t2.id == t3.ownerID)"
			+ "	WHERE"
			+ "		t1.ownerID == ?"
			+ ");";
	public static final String DeleteEvidenceCriteria5 = "DELETE FROM chapter WHERE id in ("
			+ "	SELECT"
			+ "		t2.id as Level2"
			+ "	FROM"
			+ "		courseTemplate t1 LEFT JOIN"
			+ "		chapter t2"
			+ "	ON (t1.id == t2.ownerID)"
			+ "	WHERE"
			+ "		t1.ownerID = ?"
			+ ");";
	public static final String DeleteEvidenceCriteria6 = "DELETE FROM courseTemplate WHERE id in ("
			+ "	SELECT"
			+ "		t1.id as Level1"
			+ "	FROM"
			+ "		courseTemplate t1"
			+ "	WHERE"
			+ "		t1.ownerID == ?"
			+ ");";

	private @DatabaseField(canBeNull = false, columnName = "ownerID", foreign = true)
	IdentityVO owner;

	/**
	 * Course node database id, returned by getDBid; it is the only id here parsed to an int, while
	 * the chapter, unit and element ids stay as strings.
	 */
	int _CourseNodeDBid;
	String _UuidNode;
	String _IntAsmtTypeId;

	String _ChapterDBid;
	String _Szchapterlabel;

	String _UnitVODBid;
	String _Szunitname;
	String _ElementDBid;
	String _Szelementname;
	/**
	 * Each row carries its own header and criterion objects; addHeaderGroup keeps the first
	 * HeaderVO seen for each header id and merges later rows' criteria into it.
	 */
	HeaderVO mHeaderVO;
	CriteriaVO mCriteriaVO;

	String _Intunit;
	String _Intelement;
	
	/**
	 * Set by addHeaderGroup once any merged criterion is ticked, and parcelled as 1 or 0 together
	 * with selectedCount.
	 */
	protected boolean selected;
	protected int selectedCount;
	
	public static final String TAG_FOREIGN_COURSENODEID = "courseNodeID";
	public static final String TAG_FOREIGN_CHAPTERID = "chapterID";
	public static final String TAG_FOREIGN_UNITID = "unitID";
	public static final String TAG_FOREIGN_ELEMENTID = "elementID";
	public static final String TAG_FOREIGN_HEADERID = "headerID";
	public static final String TAG_FOREIGN_CRITERIAID = "criteriaID";

	List<HeaderVO> headerList = new ArrayList<>();
	/**
	 * Maps header id to HeaderVO. SparseArrayCompat keeps its keys sorted, so iteration by index
	 * runs in ascending header id order, not insertion order. This map is not written to the
	 * parcel, so a recreated instance starts with no groups.
	 */
	SparseArrayCompat<HeaderVO> headersGroup = new SparseArrayCompat<>();

	public EvidenceCriteriaVO()
	{
		super();
	}

	public EvidenceCriteriaVO(Parcel p)
	{
		// Reads the fields in exactly the order writeToParcel writes them; a change on one side
		// must be mirrored on the other, or later values land in the wrong fields.
		_CourseNodeDBid = p.readInt();
		_UuidNode = p.readString();
		_IntAsmtTypeId = p.readString();
		_ChapterDBid = p.readString();
		_Szchapterlabel = p.readString();
		_UnitVODBid = p.readString();
		_Szunitname = p.readString();
		_ElementDBid = p.readString();
		_Szelementname = p.readString();
		mHeaderVO = p.readParcelable(HeaderVO.class.getClassLoader());
		mCriteriaVO = p.readParcelable(CriteriaVO.class.getClassLoader());

		_Intunit = p.readString();
		_Intelement = p.readString();
		
		selected = p.readInt() == 1;
		selectedCount = p.readInt();
	}

	public EvidenceCriteriaVO(String[] columnNames, String[] resultColumns)
	{
		// Positions follow the SELECT list of EvidenceCriteriaUltimateTruth: 0 uuidNode, 1
		// intAsmtTypeId, 2 szunitname, 3 szchapterlabel, 4 szelementname, 5 headerTitle, 6
		// criterion title, 7 courseNodeID, 8 chapterID, 9 unitID, 10 elementID, 11 headerID, 12
		// criteriaID, 13 intunit, 14 intelement, 15 index. Columns 7, 11 and 12 must hold integer
		// text, or Integer.valueOf throws NumberFormatException; this includes a null column.
		_CourseNodeDBid = Integer.valueOf(resultColumns[7]);
		_UuidNode = resultColumns[0];
		_IntAsmtTypeId = resultColumns[1];
		_ChapterDBid = resultColumns[8];
		_Szchapterlabel = resultColumns[3];
		_UnitVODBid = resultColumns[9];
		_Szunitname = resultColumns[2];
		_ElementDBid = resultColumns[10];
		_Szelementname = resultColumns[4];

		// Each row gets fresh header and criterion objects, so two rows with the same header id
		// hold distinct HeaderVO instances until addHeaderGroup merges them.
		mHeaderVO = new HeaderVO();
		mHeaderVO.setTitle(resultColumns[5]);
		mHeaderVO.setDBid(Integer.valueOf(resultColumns[11]));

		mCriteriaVO = new CriteriaVO();
		mCriteriaVO.setTitle(resultColumns[6]);
		mCriteriaVO.setIndex(resultColumns[15]);
		mCriteriaVO.setDBid(Integer.valueOf(resultColumns[12]));

		_Intunit = resultColumns[13];
		_Intelement = resultColumns[14];
	}

	// list of groups that is passed to the adapter
	public SparseArrayCompat<HeaderVO> getHeadersList() {
		return headersGroup;
	}

	/**
	 * Merges one row into this collector, and that row must have a non-null header and criterion.
	 * For example, rows with header ids 4, 4 and 7 give two groups: group 4 is the first row's
	 * HeaderVO and ends up holding both rows' criteria. addCriteria drops a criterion whose DBid
	 * is already present.
	 */
	public void addHeaderGroup(EvidenceCriteriaVO section)
	{
		int id = section.getHeaderVo().getDBid();

		if(headersGroup.indexOfKey(id)<0)
		{
			headersGroup.append (id, section.getHeaderVo());
		}

		headersGroup.get (id).addCriteria (section.getCriteriaVo ());

		// selected as soon as any criteria of the header is ticked
		for(int i=0; i<headersGroup.get (id).getListOfCriteria ().size (); i++)
		{
			if(headersGroup.get (id).getListOfCriteria ().get (i).isSelected ())
			{
				// This only ever sets true; a later row whose header has no ticks does not clear
				// it.
				setSelected (true);
				break;
			}
		}

	}
	
	/**
	 * Joins each group's tick substring with commas inside szTrainerTicks tags, in ascending
	 * header id order. For example, group 3 with ticks 1,0 and group 9 with ticks 0,1 give
	 * <szTrainerTicks>1,0,0,1</szTrainerTicks>. At least one group must exist: with none, out is
	 * still null at the closing append.
	 */
	public StringBuilder headerGroupsToTrainerTicks(){
		StringBuilder out = null;

		for(int i=0; i<headersGroup.size (); i++)
		{
			int key = headersGroup.keyAt (i);
			
			if(out==null)
				out = new StringBuilder("<szTrainerTicks>").append (headersGroup.get (key).headerToTrainerTicksSubstring ());
			else
				out.append (",").append (headersGroup.get (key).headerToTrainerTicksSubstring ());
		}

		out.append ("</szTrainerTicks>");
		
		return out;
	}

	@Override
	public int getDBid() {
		return _CourseNodeDBid;
	}

	@Override
	public void setDBid(int id) {
		// Do nothing
	}

	@Override
	public String getLabel() {
		return null;
	}

	public String getUuidNode() {
		return _UuidNode;
	}

	public String getIntAsmtTypeId() {
		return _IntAsmtTypeId;
	}

	public String getSzchapterlabel() {
		return _Szchapterlabel;
	}

	public String getSzunitname() {
		return _Szunitname;
	}

	public String getIntunit() {
		return _Intunit;
	}

	public String getSzelementname() {
		return _Szelementname;
	}

	public String getIntelement() {
		return _Intelement;
	}

	/**
	 * Both header accessors need mHeaderVO, which the no-argument constructor leaves null.
	 */
	public String getHeaderTitle() {
		return mHeaderVO.getTitle();
	}

	public int getHeaderDBid() {
		return mHeaderVO.getDBid();
	}

	public HeaderVO getHeaderVo() {
		return mHeaderVO;
	}

	public CriteriaVO getCriteriaVo() {
		return mCriteriaVO;
	}
	
	@Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }
    
	/**
	 * Not allowed for EvidenceCriteriaVO
	 * 
	 * @see IResponseVO#setOwner(UserVO)
	 */
	@Override
	public IResponseVO setOwner(UserVO owner) {
		// not implemented
		return null;
	}

	/**
	 * Not used
	 * 
	 * @see IResponseVO#getOwnerId()
	 */
	@Override
	public int getOwnerId() {
		// not implemented
		return 0;
	}

	/**
	 * Supplies an ORMLite mapper that ignores column names and builds each object through the
	 * positional constructor, so it only fits queries with the exact column order of
	 * EvidenceCriteriaUltimateTruth.
	 */
	public static RawRowMapper<EvidenceCriteriaVO> RawRowMapper()
	{
		return new RawRowMapper<EvidenceCriteriaVO>()
		{
			@Override
			public EvidenceCriteriaVO mapRow(String[] columnNames, String[] resultColumns)
			{
				return new EvidenceCriteriaVO(columnNames, resultColumns);
			}
		};
	}

	/**
	 * not used
	 * 
	 * @see IResponseVO#handleChildrenNodes(String, XmlPullParser)
	 */
	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException {

	}

	/**
	 * not used
	 * 
	 * @see IResponseVO#handleChildrenNodes(String, JSONTokener)
	 */
	@Override
	public void handleChildrenNodes(String jsonNodeName, JSONTokener jo)
			throws JSONException {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor. The header and criterion are nested with
		// writeParcelable, which records their class and also accepts null.
		dest.writeInt(_CourseNodeDBid);
		dest.writeString(_UuidNode);
		dest.writeString(_IntAsmtTypeId);
		dest.writeString(_ChapterDBid);
		dest.writeString(_Szchapterlabel);
		dest.writeString(_UnitVODBid);
		dest.writeString(_Szunitname);
		dest.writeString(_ElementDBid);
		dest.writeString(_Szelementname);
		dest.writeParcelable(mHeaderVO, flags);
		dest.writeParcelable(mCriteriaVO, flags);

		dest.writeString(_Intunit);
		dest.writeString(_Intelement);
		
		// Written as 1 or 0 because the reader turns the int back into a boolean by comparing it
		// with 1.
		dest.writeInt(selected?1:0);
		dest.writeInt(selectedCount);
	}

	public static final Parcelable.Creator<EvidenceCriteriaVO> CREATOR = new Parcelable.Creator<EvidenceCriteriaVO>() {
		@Override
		public EvidenceCriteriaVO createFromParcel(Parcel p) {
			return new EvidenceCriteriaVO(p);
		}

		@Override
		public EvidenceCriteriaVO[] newArray(int size) {
			return new EvidenceCriteriaVO[size];
		}
	};

}
