/*
 * Holds one element of a course template unit and fills it in one of four ways: OrmLite reads the
 * element table, the two raw SQL strings are mapped row by row through RawRowMapper and the
 * String[] constructor, XML is parsed by fromXMLParser, or a Parcel is read. When parsing XML,
 * fromXMLParser finds the root tag and hands each child tag to handleChildrenNodes, which fills
 * the fields and the list of HeaderVO details. writeToParcel and the Parcel constructor must read
 * and write the same fields in the same order. The selection fields, uuidNode and intAsmtTypeId
 * are not mapped columns, so OrmLite never stores them.
 */
package com.bririlor.android.handset.vo.courseTemplate;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.controller.response.ISelectableListElement;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Element of a course template unit, loadable from the local database or parsed from XML.
 */
@DatabaseTable(tableName = "element")
public class ElementVO implements IResponseVO, ISelectableListElement {

    // Attribute Name Constants
    public static final String ATTR_UUIDPARENT = "uuidparent";
    /**
     * Attribute names read from the root element tag; the tag constants below are compared
     * case-insensitively with child tag names in handleChildrenNodes.
     */
    public static final String ATTR_UUID = "uuid";
    public static final String TAG_INTELEMENT = "intelement";
    public static final String TAG_SZELEMENTNAME = "szelementname";
    public static final String TAG_PROPERTIES = "properties";
    public static final String TAG_ELEMENTDETAIL = "elementDetail";
    /**
     * Tag whose start marks the element in fromXMLParser; parsing ends at the first end tag
     * reached, normally its own.
     */
    public static final String ROOT_NODE = "element";

    /**
     * These five columns are also selected, under the same names, by both raw queries below.
     */
    @DatabaseField(columnName = "intelement")
    private String intElement;
    @DatabaseField(columnName = "szelementname")
    private String szElementName;
    @DatabaseField(columnName = "properties")
    private String properties;
    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = "uuidparent")
    private String uuidParent;
    // Database attributes
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    /**
     * OrmLite stores only the unit's id in ownerID, and the row cannot be saved without an owner.
     */
    @DatabaseField(columnName = "ownerID", foreign = true, canBeNull = false)
    private UnitVO owner;
    // Collection of ElementDetails for database persistence and setting GUI state
    @ForeignCollectionField(eager = true, foreignFieldName = "owner", maxEagerLevel = 2)
    protected Collection<HeaderVO> listOfElementDetails = new ArrayList<HeaderVO>(5);
    /**
     * Cached owner id; it stays -1 until setOwner(UnitVO) or the raw-row constructor sets it, and
     * the Parcel constructor does not restore it.
     */
    private int _ownerId = -1;
    /**
     * Not a database column; it is kept only in memory and in parcels.
     */
    protected int selectedCount;
    /**
     * Filled from the courseNode columns by the raw-row constructor; OrmLite does not persist it.
     */
    protected String uuidNode;
    protected String intAsmtTypeId;
    protected boolean selected;
    /**
     * For the identity id bound to ?, joins template, chapters, units and elements and keeps
     * elements whose uuid or parent uuid matches a course node's uuidTemplateNode. GROUP BY _el.id
     * gives one row per element. The order of the nine selected columns is the order the String[]
     * constructor reads them by index.
     */
    public static final String ContactDiaryElementsUltimateTruth = "SELECT DISTINCT" +
            "\t\t _el.uuidparent" +
            "\t\t,_el.intelement" +
            "\t\t,_el.ownerID" +
            "\t\t,_el.properties" +
            "\t\t,_el.uuid" +
            "\t\t,_el.szelementname" +
            "\t\t,_el.id" +
            "\t\t,_cn.uuidNode" +
            "\t\t,_cn.intAsmtTypeId" +
            " FROM identity _id  " +
            "  LEFT JOIN\t\tcourseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)" +
            " LEFT JOIN \tcourseNode _cn   ON (_id.id == _cn.ownerID) " +
            "LEFT JOIN \tchapter _ch      ON (_ct.id == _ch.ownerID) " +
            "LEFT JOIN \tunit _ut         ON (_ch.id == _ut.ownerID) " +
            "LEFT JOIN \telement _el      ON (_ut.id == _el.ownerID)" +
            " WHERE _id.id == ?" +
            "         AND (_cn.uuidTemplateNode LIKE _el.uuid                OR _cn.uuidTemplateNode LIKE _el.uuidparent" +
            "        ) " +
            "GROUP BY _el.id " +
            "ORDER BY _ch.id,_ch.intPosition," +
            " _ut.id, _el.id";
    /**
     * Like the query above, but also joins header and criteria and filters on course node status,
     * assessment type and release flags. It has no GROUP BY, so only DISTINCT over the nine
     * selected columns removes rows repeated once per header or criterion. An element matched by
     * two course nodes still yields two rows.
     */
    public static final String EvidenceElementsUltimateTruth = "SELECT DISTINCT" +
            "\t\t _el.uuidparent" +
            "\t\t,_el.intelement" +
            "\t\t,_el.ownerID" +
            "\t\t,_el.properties" +
            "\t\t,_el.uuid" +
            "\t\t,_el.szelementname" +
            "\t\t,_el.id" +
            "\t\t,_cn.uuidNode" +
            "\t\t,_cn.intAsmtTypeId" +
            " FROM identity _id  " +
            "  LEFT JOIN\t\tcourseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID) " +
            "LEFT JOIN \tcourseNode _cn   ON (_id.id == _cn.ownerID) " +
            "LEFT JOIN \tchapter _ch      ON (_ct.id == _ch.ownerID) " +
            "LEFT JOIN \tunit _ut         ON (_ch.id == _ut.ownerID) " +
            "LEFT JOIN \telement _el      ON (_ut.id == _el.ownerID) " +
            "LEFT JOIN \theader _hr       ON (_el.id == _hr.ownerID) " +
            "LEFT JOIN \tcriteria _cr     ON (_hr.id == _cr.ownerID)" +
            " WHERE _id.id == ?" +
            "         AND ( \t\t\t\t(                \t_cn.intStatusCodeID in (10010, 10020, 10040, 10045)" +
            "                \tAND " +
            "                \t_cr.title NOT LIKE \"\"" +
            "                )OR(" +
            "                   (_cn.intAsmtTypeId == 30300 AND _cn.blnReleasedToCandidate == 1)" +
            "                   OR" +
            "                   (_cn.intAsmtTypeId == 30100 AND _cn.intStatusCodeID in (10010, 10020, 10040, 10045))" +
            "                )" +
            "        ) " +
            "       AND (_cn.uuidTemplateNode LIKE _el.uuid                OR _cn.uuidTemplateNode LIKE _el.uuidparent        ) " +
            "ORDER BY _ch.id,_ch.intPosition," +
            " _ut.id, _el.id, _cr.id, _cr.'index'";

    /**
     * Required for use with OrmLite
     */
    public ElementVO() {

    }

    /**
     * Reconstructs this ElementVO from a Parcel
     */
    public ElementVO(Parcel parcelIn) {
        // Read order must mirror writeToParcel exactly. properties and owner are not in the
        // parcel, so after this constructor they are null and getOwnerId returns -1.
        id = parcelIn.readInt();
        intElement = parcelIn.readString();
        szElementName = parcelIn.readString();
        // Reads the header list written by ParcelableCollection.parcelCollection in writeToParcel.
        listOfElementDetails = ParcelableCollection.unparcelCollection(parcelIn, HeaderVO.CREATOR);
        uuid = parcelIn.readString();
        uuidParent = parcelIn.readString();
        selectedCount = parcelIn.readInt();

        // selected was written as 1 or 0, so any positive int restores true.
        selected = (parcelIn.readInt() > 0);
        uuidNode = parcelIn.readString();
        intAsmtTypeId = parcelIn.readString();
    }

    /**
     * Maps one raw query row by position; columnNames is not used. A null or non-numeric value in
     * index 2 or 6 makes Integer.valueOf throw NumberFormatException.
     */
    public ElementVO(final String[] columnNames, final String[] resultColumns) {
        this.setUuidParent(resultColumns[0]);
        this.setIntelement(resultColumns[1]);
        // Sets only the cached id, so owner stays null and getLabel returns null for rows built
        // here.
        this.setOwnerId(Integer.valueOf(resultColumns[2]));
        this.setProperties(resultColumns[3]);
        this.setUuid(resultColumns[4]);
        this.setSzelementname(resultColumns[5]);
        this.setDBid(Integer.valueOf(resultColumns[6]));
        this.setUuidNode(resultColumns[7]);
        this.setIntAsmtTypeId(resultColumns[8]);
    }

    @Override
    public int getDBid() {
        return id;
    }

    @Override
    public void setDBid(int Id) {
        this.id = Id;
    }

    public String getIntelement() {
        return intElement;
    }

    public void setIntelement(String intelement) {
        this.intElement = intelement;
    }


    public String getSzelementname() {
        return szElementName;
    }

    public void setSzelementname(String szelementname) {
        this.szElementName = szelementname;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuidParent() {
        return uuidParent;
    }

    public void setUuidParent(String uuidParent) {
        this.uuidParent = uuidParent;
    }

    @Override
    public IResponseVO setOwner(UserVO owner) {
        // Stores nothing and returns null; only the UnitVO overload links an owner.
        return null;
    }

    /**
     * owner must not be null, since its id is read at once. The id is cached at link time, so a
     * later change to the unit's id is not seen by getOwnerId.
     */
    public ElementVO setOwner(UnitVO owner) {
        this.owner = owner;
        this._ownerId = this.owner.getDBid();
        return this;
    }

    @Override
    public int getOwnerId() {
        return this._ownerId;
    }

    private void setOwnerId(int val) {
        this._ownerId = val;
    }

    public Collection<HeaderVO> getListOfElementDetails() {
        return listOfElementDetails;
    }

    public void setListOfElementDetails(Collection<HeaderVO> listOfElementDetails) {
        this.listOfElementDetails = listOfElementDetails;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public String getUuidNode() {
        return uuidNode;
    }

    public void setUuidNode(String uuidNode) {
        this.uuidNode = uuidNode;
    }

    public String getIntAsmtTypeId() {
        return intAsmtTypeId;
    }

    public void setIntAsmtTypeId(String intAsmtTypeId) {
        this.intAsmtTypeId = intAsmtTypeId;
    }

    /**
     * Starts from the parser's current event and returns null when the root tag has no attributes
     * and no child tags. Attributes are read on the root's start tag. A self-closing root sets
     * isValidResponse to false, so no children are handled.
     */
    public static ElementVO fromXMLParser(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        ElementVO out = null;
        String xmlNodeName;
        int eventType = xpp.getEventType();
        boolean isValidResponse = false;
        // The loop stops at the first END_TAG event that next() lands on. Each child is consumed
        // through its own end tag by handleChildrenNodes, so the END_TAG that stops the loop is
        // the root's, and the parser is left on it.
        while (eventType != XmlPullParser.END_TAG) {
            xmlNodeName = xpp.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
                        if (xpp.isEmptyElementTag()) {
                            isValidResponse = false;
                        } else {
                            isValidResponse = true;
                        }
                        // The result is created here when the root tag has attributes, else at
                        // the first child; a root with neither returns null.
                        if (xpp.getAttributeCount() > 0) {
                            out = new ElementVO();
                            out.setUuidParent(xpp.getAttributeValue(null, ATTR_UUIDPARENT));
                            out.setUuid(xpp.getAttributeValue(null, ATTR_UUID));
                        }
                    } else {
                        if (isValidResponse) {
                            if (out == null) {
                                out = new ElementVO();
                            }
                            // Text and other events between child tags fall to the default branch
                            // and are passed over.
                            out.handleChildrenNodes(xpp.getName(), xpp);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
                        // we are done
                        isValidResponse = false;
                    }
                    break;
                default:
                    break;
            }
            // Moves past the child's end tag, or past text, to the next event.
            eventType = xpp.next();
        }

        return out;
    }

    @Override
    public void handleChildrenNodes(String xmlNodeName, XmlPullParser xPullparser)
            throws XmlPullParserException, IOException {
        // When this method returns we will be at the END_TAG
        if (TAG_INTELEMENT.equalsIgnoreCase(xmlNodeName)) {
            // nextText reads the element's text and leaves the parser on that child's END_TAG,
            // which the caller's next() then steps over.
            setIntelement(xPullparser.nextText());
        } else if (TAG_SZELEMENTNAME.equalsIgnoreCase(xmlNodeName)) {
            setSzelementname(xPullparser.nextText());
        } else // This next node will be <elementDetail>
        if (TAG_ELEMENTDETAIL.equalsIgnoreCase(xmlNodeName)) {
            // iterate through the all the children under <elementDetail>
            String xmlSubNodeName;
            // Starts on the elementDetail start tag; that tag is skipped by name, and each header
            // start tag is parsed by HeaderVO.fromXMLParser and added if not null.
            int eventType = xPullparser.getEventType();
            while (eventType != XmlPullParser.END_TAG) {
                xmlSubNodeName = xPullparser.getName();
                if (!TAG_ELEMENTDETAIL.equalsIgnoreCase(xmlSubNodeName)) {
                    if ("header".equalsIgnoreCase(xmlSubNodeName)) {
                        HeaderVO h = HeaderVO.fromXMLParser(xPullparser);
                        if (h != null) {
                            listOfElementDetails.add(h);
                        }
                    }
                }
                // The loop ends at the first END_TAG reached here.
                eventType = xPullparser.next();
            }
        } else // This will be the <properties> tag
        if (TAG_PROPERTIES.equalsIgnoreCase(xmlNodeName)) {
            // iterate through the all the children under <properties>
            String xmlSubNodeName;
            // Child tags under properties are stepped over and their content is not stored, so XML
            // parsing never sets the properties field.
            int eventType = xPullparser.getEventType();
            while (eventType != XmlPullParser.END_TAG) {
                xmlSubNodeName = xPullparser.getName();
                if (TAG_PROPERTIES.equalsIgnoreCase(xmlSubNodeName)) {
                    // Do Nothing
                } else if (eventType == XmlPullParser.START_TAG) {
                    // we are dealing with a child of property; skip it
                    eventType = xPullparser.getEventType();
                    // Advances to the first END_TAG; for a child holding only text this is that
                    // child's own end tag.
                    while (eventType != XmlPullParser.END_TAG) {
                        eventType = xPullparser.next();
                    }

                }
                eventType = xPullparser.next();
            }
        } else {
            // An unrecognised child is read past through its own end tag, nested tags
            // included, so the loop goes on with the next sibling.
            XmlUtils.skipElement(xPullparser);
        }
    }

    /**
     * JSON input is accepted and ignored; no field is set.
     */
    @Override
    public void handleChildrenNodes(String jsonNodeName, JSONTokener jsonTokener)
            throws JSONException {

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the parcel layout that the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(intElement);
        dest.writeString(szElementName);
        ParcelableCollection.parcelCollection(dest, listOfElementDetails);
        dest.writeString(uuid);
        dest.writeString(uuidParent);
        dest.writeInt(selectedCount);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(uuidNode);
        dest.writeString(intAsmtTypeId);
    }

    /**
     * Android finds this static field by the name CREATOR when a parcel holding an ElementVO is
     * unpacked.
     */
    public static final Parcelable.Creator<ElementVO> CREATOR = new Parcelable.Creator<ElementVO>() {
        @Override
        public ElementVO createFromParcel(Parcel in) {
            return new ElementVO(in);
        }

        @Override
        public ElementVO[] newArray(int size) {
            return new ElementVO[size];
        }
    };

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public void setSelected(boolean value) {
        this.selected = value;
    }

    @Override
    public String getLabel() {
        // Shows the owning unit's name, so every element of the same unit gets the same label;
        // null when no UnitVO is linked.
        return (owner == null ? null : owner.getSzunitname());
    }

    /**
     * Mapper for OrmLite raw queries such as the two strings above; each row becomes a new
     * ElementVO via the String[] constructor, so the query must return at least nine columns in
     * that order.
     */
    public static RawRowMapper<ElementVO> RawRowMapper() {
        return new RawRowMapper<ElementVO>() {
            @Override
            public ElementVO mapRow(String[] columnNames, String[] resultColumns) {
                return new ElementVO(columnNames, resultColumns);
            }
        };
    }
}
