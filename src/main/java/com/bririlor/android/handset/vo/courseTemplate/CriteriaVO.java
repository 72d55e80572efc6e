/*
 * Holds one assessment criterion, a title and an index owned by a header, and moves it between
 * XML, the local database and parcels. fromXMLParser walks a criteria element and hands each child
 * to handleChildrenNodes, which fills title and index. EvidenceCriteriasUltimateTruth is a raw
 * query whose rows RawRowMapper turns into objects through the String[] constructor, with the
 * owner given only as an id. insertRAWcmd and insertRAWvalues together build a multi-row insert,
 * and the owner id in each tuple comes from setOwner(HeaderVO) or from a mapped row.
 */
package com.bririlor.android.handset.vo.courseTemplate;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.controller.response.ISelectableListElement;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@DatabaseTable(tableName = CriteriaVO.ROOT_NODE)
public class CriteriaVO implements IResponseVO, ISelectableListElement {

    public static final String ROOT_NODE = "criteria";
    public static final String TAG_TITLE = "title";
    /**
     * The same name is the database column, which the raw SQL writes quoted as 'index' because
     * INDEX is an SQL keyword.
     */
    public static final String TAG_INDEX = "index";

    /**
     * Follows one identity, bound to the ?, down through course template, chapter, unit, element
     * and header to its criteria. It keeps rows whose course node has one of the listed status
     * codes or one of the listed assessment-type combinations. The course node's template uuid
     * must match the element's uuid or its parent's. Rows without a header are dropped, and
     * DISTINCT merges duplicates that come from several matching course nodes. The order of the
     * four selected columns is the one the raw-row constructor reads.
     */
    public static final String EvidenceCriteriasUltimateTruth = "SELECT DISTINCT" +
            "\t\t _cr.title" +
            "\t\t,_cr.'index'" +
            "\t\t,_cr.ownerID" +
            "\t\t,_cr.id" +
            " FROM identity _id" +
            "    LEFT JOIN" +
            "\t\tcourseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)" +
            " LEFT JOIN " +
            "\tcourseNode _cn   ON (_id.id == _cn.ownerID)" +
            " LEFT JOIN " +
            "\tchapter _ch      ON (_ct.id == _ch.ownerID)" +
            " LEFT JOIN " +
            "\tunit _ut         ON (_ch.id == _ut.ownerID)" +
            " LEFT JOIN " +
            "\telement _el      ON (_ut.id == _el.ownerID)" +
            " LEFT JOIN " +
            "\theader _hr       ON (_el.id == _hr.ownerID)" +
            " LEFT JOIN " +
            "\tcriteria _cr     ON (_hr.id == _cr.ownerID)" +
            " WHERE _id.id == ? " +
            "        AND ( " +
            "\t\t\t\t(" +
            "                \t_cn.intStatusCodeID in (10010, 10020, 10040, 10045)" +
            "                \tAND " +
            "                \t_cr.title NOT LIKE \"\"" +
            "                )" +
            "OR(" +
            "                   (_cn.intAsmtTypeId == 30300 AND _cn.blnReleasedToCandidate == 1)" +
            "                   OR " +
            "                   (_cn.intAsmtTypeId == 30100 AND _cn.intStatusCodeID in (10010, 10020, 10040, 10045))" +
            "                )" +
            "        )" +
            "        AND (_cn.uuidTemplateNode LIKE _el.uuid" +
            "                OR _cn.uuidTemplateNode LIKE _el.uuidparent" +
            "        )" +
            "        AND _hr.id NOT NULL ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id, _cr.id, _cr.'index'";

    //DB internal ID
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "index")
    private String index;
    @DatabaseField(columnName = "title")
    private String title;

    //each object is owned by the header object
    @DatabaseField(canBeNull = false, foreign = true, columnName = "ownerID")
    private HeaderVO owner;

    /**
     * Not a database field, so the selection is never stored; it survives only through the parcel.
     */
    protected boolean selected;

    @Override
    public int getDBid() {
        return this.id;
    }

    @Override
    public void setDBid(int id) {
        this.id = id;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Ignores the user and returns null; the owner is set only through the HeaderVO overload.
     */
    @Override
    public IResponseVO setOwner(UserVO owner) {
        return null;
    }

    /**
     * The header's id is copied at this call, so the header must already be saved with its id; a
     * null header throws NullPointerException.
     */
    public CriteriaVO setOwner(HeaderVO owner) {
        this.owner = owner;
        _ownerId = owner.getDBid();
        return this;
    }
    
	/**
	 * Stays -1 until setOwner or a mapped raw row sets it, and getOwnerId reads this copy rather
	 * than the owner object, which raw rows never have.
	 */
	private int _ownerId = -1;
    @Override
    public int getOwnerId() {
        return _ownerId;
    }

    public CriteriaVO() {
    }

    /**
     * Reads in the order writeToParcel writes; owner and owner id are not parcelled, so an
     * unparcelled object reports owner id -1.
     */
    public CriteriaVO(Parcel parcel) {
        this.id = parcel.readInt();
        this.index = parcel.readString();
        this.title = parcel.readString();
        this.selected = parcel.readInt() == 1;
    }
    
    /**
     * @param columnNames evidence cursor column names
     * @param resultColumns evidence criteria's raw result row
     */
    public CriteriaVO(String[] columnNames, String[] resultColumns) {
    	// Positions 0 to 3 follow the SELECT list of EvidenceCriteriasUltimateTruth. A
    	// non-numeric ownerID or id throws NumberFormatException. Only the owner id is set, never
    	// the owner object. A header without criteria gives a row of nulls from the LEFT JOIN; it
    	// keeps owner id -1, which no header claims.
    	this.setTitle(resultColumns[0]);
    	this.setIndex(resultColumns[1]);
    	if (resultColumns[3] != null) {
    		this.setOwnerId(Integer.valueOf(resultColumns[2]));
    		this.setDBid(Integer.valueOf(resultColumns[3]));
    	}
    }

    private void setOwnerId(int val){
    	this._ownerId = val;
    }

    /**
     * Starts at the parser's current event and stops at the first END_TAG the loop meets. Because
     * nextText leaves the parser on each child's own end tag, that is normally the criteria end
     * tag. For example, <criteria><index>1</index><title>A</title></criteria> gives index "1" and
     * title "A". The parser is left on </criteria>.
     */
    public static CriteriaVO fromXMLParser(XmlPullParser xpp) throws XmlPullParserException, IOException {

        CriteriaVO out = null;

        boolean isValidResponse = false;
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_TAG) {

            // Text events have no name, and equalsIgnoreCase on a null name is false, so they fall
            // through harmlessly.
            String xmlNodeName = xpp.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:

                    if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
                        // An empty <criteria/> is followed directly by its END_TAG, so the loop
                        // ends and null is returned.
                        if (xpp.isEmptyElementTag()) {
                            isValidResponse = false;
                        } else {
                            isValidResponse = true;
                        }
                    } else if (isValidResponse) {
                        // Created lazily at the first child, so a criteria element with no child
                        // elements yields null.
                        if (out == null) {
                            out = new CriteriaVO();
                        }
                        out.handleChildrenNodes(xpp.getName(), xpp);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
                        isValidResponse = false;
                    }
                    break;

                default:
                    break;
            }
            eventType = xpp.next();
        }
        return out;
    }

    @Override
    public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
        // A repeated tag overwrites the earlier value.
        if (TAG_INDEX.equalsIgnoreCase(xmlNodeName)) {
            this.setIndex(xpp.nextText());
        } else if (TAG_TITLE.equalsIgnoreCase(xmlNodeName)) {
            this.setTitle(xpp.nextText());
        } else {
            // An unrecognised child is read past through its own end tag, nested tags
            // included, so the loop goes on with the next sibling.
            XmlUtils.skipElement(xpp);
        }
    }

    @Override
    public void handleChildrenNodes(String jsonNodeName, JSONTokener jo) throws JSONException {
    }

    /**
     *  Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the parcel constructor; selected travels as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(index);
        dest.writeString(title);
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Parcelable.Creator<CriteriaVO> CREATOR = new Parcelable.Creator<CriteriaVO>() {
        @Override
        public CriteriaVO createFromParcel(Parcel source) {
            return new CriteriaVO(source);
        }

        @Override
        public CriteriaVO[] newArray(int size) {
            return new CriteriaVO[size];
        }
    };
    
    /**
     * Gives the head of a multi-row INSERT OR REPLACE, whose column order matches the tuples from
     * insertRAWvalues. The id is not listed, so the table generates it.
     */
    public static final String insertRAWcmd() {
        StringBuilder sb = new StringBuilder();
            sb.append("INSERT OR REPLACE INTO ")
            .append(CriteriaVO.ROOT_NODE)
            .append(" (")
            .append(CriteriaVO.TAG_TITLE)
            .append(", '").append(CriteriaVO.TAG_INDEX).append("', ")
            .append("ownerID")
            .append(") VALUES");

        return sb.toString();
    }

    /**
     * For title "A's", index "1" and owner 7 this yields " ( 'A''s', '1', 7 ),", since
     * sqlEscapeString quotes and doubles inner single quotes. Each tuple ends with a comma, so
     * joining them after insertRAWcmd leaves one after the last tuple.
     */
    public String insertRAWvalues() {
        return " ( "

                // Title
                + DatabaseUtils.sqlEscapeString(getTitle())
                + ", "
                
                // Index
                + DatabaseUtils.sqlEscapeString(getIndex())
                + ", "

                // OwnerId
                + getOwnerId()
                 
                + " ),";
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The selectable list shows the title as the label.
     */
    @Override
    public String getLabel() {
        return this.getTitle();
    }
    /**
     * Column names are ignored and values are taken by position, so any query mapped with this
     * must select title, index, ownerID and id in that order.
     */
    public static RawRowMapper<CriteriaVO> RawRowMapper() {
        return new  RawRowMapper<CriteriaVO>() {
            @Override
            public CriteriaVO mapRow(String[] columnNames, String[] resultColumns) {
                return new CriteriaVO(columnNames, resultColumns);
            }
        };
    }
}
