package com.bririlor.android.handset.vo.courseTemplate;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The table name is the XML root tag, so the persisted table is "courseTemplate".
 */
@DatabaseTable(tableName = CourseTemplateVO.ROOT_NODE)
public class CourseTemplateVO implements IResponseVO {

    //XML tag and attribute names
    public static final String ROOT_NODE = "courseTemplate";
    public static final String ATTR_QUALIFICATION = "qualification";
    public static final String ATTR_UUID = "uuid";

    //DB internal ID
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "qualification")
    private String qualification;
    @DatabaseField(columnName = "uuid")
    private String uuid;

    //each object is owned by the identity object
    @DatabaseField(canBeNull = false, foreign = true, columnName = "ownerID")
    private IdentityVO owner;

    /**
     * Chapters load eagerly with their template, through ChapterVO's "owner" field, down to five
     * nested levels.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 5, foreignFieldName = "owner")
    protected Collection<ChapterVO> listOfChapters = new ArrayList<ChapterVO>(1);

    public CourseTemplateVO() {
    }

    @Override
    public int getDBid() {
        return this.id;
    }

    @Override
    public void setDBid(int id) {
        this.id = id;

    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Collection<ChapterVO> getChapterList() {
        return listOfChapters;
    }

    public void setChapterList(Collection<ChapterVO> listOfChapters) {
        this.listOfChapters = listOfChapters;
    }

    @Override
    public IResponseVO setOwner(UserVO owner) {
        return null;
    }

    public CourseTemplateVO setOwner(IdentityVO owner) {
        this.owner = owner;
        return this;
    }

    @Override
    public int getOwnerId() {
        // The owner must be set first. A new or unparcelled instance has no owner.
        return owner.getDBid();
    }

    /**
     * Reads from the parser's current event up to the first END_TAG it meets, or up to the
     * template's own end tag when the chapter list reached it. The result is made at a root tag
     * with attributes, which give qualification and uuid, or else at the first child.
     */
    public static CourseTemplateVO fromXMLParser(XmlPullParser xpp) throws XmlPullParserException, IOException {

        CourseTemplateVO out = null;

        boolean isValidResponse = false;
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_TAG) {

            switch (eventType) {
                case XmlPullParser.START_TAG:

                    String xmlNodeName = xpp.getName();

                    if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
                        // An empty root tag has no children, so nothing after it is handed on as a
                        // child.
                        if (xpp.isEmptyElementTag()) {
                            isValidResponse = false;
                        } else {
                            isValidResponse = true;
                        }

                        int numAttr = xpp.getAttributeCount();
                        if (numAttr > 0) {
                            out = new CourseTemplateVO();
                            out.setQualification(xpp.getAttributeValue(null, ATTR_QUALIFICATION));
                            out.setUuid(xpp.getAttributeValue(null, ATTR_UUID));
                        }
                    } else if (isValidResponse) {
                        if (out == null) {
                            out = new CourseTemplateVO();
                        }
                        // Only chapter children are kept; handleChildrenNodes reads past other
                        // names.
                        out.handleChildrenNodes(xpp.getName(), xpp);
                        // The chapter list ends on the template's own end tag: reading ends there.
                        if (xpp.getEventType() == XmlPullParser.END_TAG && ROOT_NODE.equalsIgnoreCase(xpp.getName())) {
                            return out;
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    xmlNodeName = xpp.getName();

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
        // Collects consecutive chapter elements and stops on an END_TAG, the template's own after
        // its last chapter, which ends fromXMLParser. A chapter that parses to null is dropped.
        if ("chapter".equalsIgnoreCase(xmlNodeName)) {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_TAG) {
                String xmlSubNodeName = xpp.getName();

                if ("chapter".equalsIgnoreCase(xmlSubNodeName)) {
                    ChapterVO c = ChapterVO.fromXMLParser(xpp);
                    if (c != null) {
                        this.listOfChapters.add(c);
                    }
                }
                eventType = xpp.next();
            }

            return;  //Jump back to the root element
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qualification);
        dest.writeString(uuid);
        dest.writeInt(id);
        ParcelableCollection.parcelCollection(dest, listOfChapters);
    }

    public CourseTemplateVO(Parcel parcel) {
        qualification = parcel.readString();
        uuid = parcel.readString();
        id = parcel.readInt();
        listOfChapters = ParcelableCollection.unparcelCollection(parcel, ChapterVO.CREATOR);
    }

    public static final Parcelable.Creator<CourseTemplateVO> CREATOR = new Parcelable.Creator<CourseTemplateVO>() {
        @Override
        public CourseTemplateVO createFromParcel(Parcel source) {
            return new CourseTemplateVO(source);
        }

        @Override
        public CourseTemplateVO[] newArray(int size) {
            return new CourseTemplateVO[size];
        }
    };
}
