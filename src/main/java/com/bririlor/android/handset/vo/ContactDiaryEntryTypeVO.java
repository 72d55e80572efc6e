/*
 * Holds one contact diary entry type, a numeric code and a name tied to an owning user, and moves
 * it between three forms: an ORMLite table row, XML read through a pull parser, and an Android
 * Parcel. fromXMLParser walks the parser events and passes each child of the root element to
 * handleChildrenNodes, which sets a field or skips the element. The parcel writer and the parcel
 * constructor must keep the same field order.
 */
package com.bririlor.android.handset.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;

import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@DatabaseTable( tableName="contactDiaryEntryType" )
public class ContactDiaryEntryTypeVO implements IResponseVO {

    public static final String ROOT_NODE = "contactdiaryentrytype";
    public static final String TAG_INTTYPE="intType";
    public static final String TAG_NAME="szName";

    public static final int DFLT_TYPE = -1;

    /**
     * Filled in by ORMLite when the row is created; until then it stays 0.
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

    @DatabaseField( columnName="intType")
    protected int intType;

    public int getIntType(){ return intType; }
    public void setIntType(int intType){ this.intType = intType; }

    @DatabaseField( columnName="szName")
    protected String szName;

    public String getSzName(){ return szName; }
    public void setSzName(String szName){ this.szName = szName; }

    /**
     * Stored as the owner's id in the ownerID column and may not be null in the table, so set it
     * before saving.
     */
    @DatabaseField(columnName = "ownerID", canBeNull = false, foreign = true)
    private UserVO owner;

    @Override
    public ContactDiaryEntryTypeVO setOwner(UserVO owner) {
        this.owner = owner;
        return this;
    }

    /**
     * Dereferences owner, so this throws NullPointerException when no owner has been set.
     */
    @Override
    public int getOwnerId() {
        return this.owner.getDBid();
    }

    public ContactDiaryEntryTypeVO() {
    }

    /**
     * Reads until the first END_TAG that next() lands on, which is the root's own end tag.
     * Children are handled only after a start tag named contactdiaryentrytype, matched ignoring
     * case. Each handled child leaves the parser on its own end tag, which next() then steps past,
     * so it does not stop the loop. Text between tags is ignored.
     */
    public static ContactDiaryEntryTypeVO fromXMLParser(XmlPullParser xpp) throws XmlPullParserException, IOException {
        ContactDiaryEntryTypeVO out = new ContactDiaryEntryTypeVO();

        int eventType = xpp.getEventType();
        String xmlNodeName;
        Boolean isValidResponse = false;

        while (eventType != XmlPullParser.END_TAG) {

            switch (eventType) {
                case XmlPullParser.START_TAG:
                {
                    xmlNodeName = xpp.getName();

                    if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
                        isValidResponse = true;
                    } else if (isValidResponse) {
                        out.handleChildrenNodes(xpp.getName(), xpp);
                    }
                    break;
                }

                case XmlPullParser.END_TAG:
                {
                    xmlNodeName = xpp.getName();

                    if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
                        isValidResponse = false;
                    }
                    break;
                }

            } //switch

            eventType = xpp.next();

        } //while

        return out;
    }

    @Override
    public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
        if (TAG_INTTYPE.equalsIgnoreCase(xmlNodeName)) {
            // nextText returns the element's text; empty or non-numeric text makes Integer.valueOf
            // throw NumberFormatException.
            this.setIntType(Integer.valueOf(xpp.nextText()));
        } else if (TAG_NAME.equalsIgnoreCase(xmlNodeName)) {
            this.setSzName(xpp.nextText());
        } else {
            // An unrecognised child is read past through its own end tag, nested tags
            // included, so the loop goes on with the next sibling.
            XmlUtils.skipElement(xpp);
        }
    }

    @Override
    public void handleChildrenNodes(String jsonNodeName, JSONTokener jsonTokener) {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // Write order is id, type, name, owner; the parcel constructor reads in this same order,
        // so a change here must be made there too.
        dest.writeInt(id);
        dest.writeInt(intType);
        dest.writeString(szName);
        dest.writeParcelable(owner,flags);
    }

    public static final Parcelable.Creator<ContactDiaryEntryTypeVO> CREATOR = new Parcelable.Creator<ContactDiaryEntryTypeVO>() {
        public ContactDiaryEntryTypeVO createFromParcel(Parcel in) {
            return new ContactDiaryEntryTypeVO(in);
        }

        public ContactDiaryEntryTypeVO[] newArray(int size) {
            return new ContactDiaryEntryTypeVO[size];
        }
    };

    /**** PARCELABLE CONSTRUCTOR ****/

    public ContactDiaryEntryTypeVO( Parcel parcel ) {
        this.id = parcel.readInt();
        this.intType = parcel.readInt();
        this.szName = parcel.readString();
        // Rebuilds the owner as a Parcelable, using UserVO's class loader.
        this.owner = parcel.readParcelable(UserVO.class.getClassLoader());
    }
}
