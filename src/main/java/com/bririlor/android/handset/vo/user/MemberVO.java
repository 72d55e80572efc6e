package com.bririlor.android.handset.vo.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.util.XmlUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A member record owned by an {@link IdentityVO}.
 */
@DatabaseTable(tableName = "member")
public class MemberVO implements IResponseVO {
	/** ParcelVO static Creator */
	public static final Parcelable.Creator<MemberVO> CREATOR = new Parcelable.Creator<MemberVO>() {
		@Override
		public MemberVO createFromParcel(Parcel in) {
			return new MemberVO(in);
		}

		@Override
		public MemberVO[] newArray(int size) {
			return new MemberVO[size];
		}
	};

	/**
	 * Name of the element that wraps one member in XML. It is matched ignoring case.
	 */
	public static final String ROOT_NODE = "member";

	/** XML tag and column name for uuid. */
	public static final String TAG_UUID = "uuid";

	/** XML tag and column name for blnPrimary. */
	public static final String TAG_BLNPRIMARY = "blnPrimary";

	/** XML tag and column name for szLabel. */
	public static final String TAG_LABEL = "szLabel";

	/** XML tag and column name for szForename. */
	public static final String TAG_FORENAME = "szForename";

	/** XML tag and column name for szSurname. */
	public static final String TAG_SURNAME = "szSurname";

	/** Local database unique identifier. */
	@DatabaseField(columnName = "id",generatedId = true)
	private int id;

	/** Member uuid. */
	@DatabaseField(columnName = TAG_UUID)
	protected String uuid;

	/** A flag as to whether a record is primary or not. */
	@DatabaseField(columnName = TAG_BLNPRIMARY)
	protected int blnPrimary;

	/** Member label. */
	@DatabaseField(columnName = TAG_LABEL)
	protected String szLabel;
	
	/** Member's firstname. */
	@DatabaseField(columnName = TAG_FORENAME)
	protected String szForename;

	/** Member's surname. */
	@DatabaseField(columnName = TAG_SURNAME)
	protected String szSurname;
	
	/** Identity this member is associated with */
	@DatabaseField(columnName = "ownerID",canBeNull = false,foreign = true)
	protected IdentityVO owner;
	
	@Override
	public int getDBid() {
		return id;
	}
	@Override
	public void setDBid(int id) {
		this.id = id;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public boolean isBlnPrimary() {
		// Only a stored value of exactly 1 counts as primary. 0, 2 or -1 all read as false.
		return blnPrimary == 1;
	}
	public void setBlnPrimary(int blnPrimary) {
		this.blnPrimary = blnPrimary;
	}
	public String getSzLabel() {
		return szLabel;
	}
	public void setSzLabel(String szLabel) {
		this.szLabel = szLabel;
	}
	public String getSzForename() {
		return szForename;
	}
	public void setSzForename(String szForename) {
		this.szForename = szForename;
	}
	public String getSzSurname() {
		return szSurname;
	}
	public void setSzSurname(String szSurname) {
		this.szSurname = szSurname;
	}
	
	/**
	 * Returns this so the call can be chained. The owner must be set before insert because the
	 * ownerID column cannot be null.
	 */
	public MemberVO setOwner(IdentityVO owner) {
		this.owner = owner;
		return this;
	}
	@Override
	public int getOwnerId() {
		// Needs the owner to be set, or this throws NullPointerException. After an ORMLite query
		// the foreign owner has at least its id filled in.
		return owner.getDBid();
	}
	
	// Members are owned by an IdentityVO, so a UserVO owner is ignored
	@Override
	public IResponseVO setOwner(UserVO owner) {
		// Returns null rather than this, so the result cannot be chained.
		return null;
	}
	public MemberVO() {}
	
	/**
	 * Reads one member, starting from the parser's current event. Child tags are taken only after
	 * the member start tag has been seen. Reading stops at the first end tag that next() lands on,
	 * so each handled child must consume its own text and end tag.
	 */
	public static MemberVO fromXMLParser(XmlPullParser xpp) throws XmlPullParserException, IOException {
		MemberVO out = new MemberVO();
		int eventType = xpp.getEventType();
		String xmlNodeName;
		Boolean isValidResponse = false;
		
		while(eventType != XmlPullParser.END_TAG) {
			switch(eventType) {
					case XmlPullParser.START_TAG: {
						xmlNodeName = xpp.getName();
						if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
							isValidResponse = true;
						} else if (isValidResponse) {
							out.handleChildrenNodes(xpp.getName(), xpp);
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						 xmlNodeName = xpp.getName();
						if(ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
							isValidResponse = false;
						}
						break;
					}
					default:
						break;
				}
				eventType = xpp.next();
		}
		
		return out;
	}
	/** A method to convert a IdentityVO to a MemberVO
	 * 
	 * @param ident IdentityVO instance to be converted
	 * @return MemberVO representation of a IdentityVO
	 */
	public static MemberVO fromIdentityVO(IdentityVO ident) {
		// Only uuid and the names are copied. The label stays null, the primary flag stays 0 and
		// the owner stays unset, so setOwner is needed before storing.
		MemberVO out = new MemberVO();
		out.setUuid(ident.getUuidUser());
		out.setSzSurname(ident.getSzSurname());
		out.setSzForename(ident.getSzForename());
		return out;
	}
	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		// nextText() leaves the parser on the child's end tag, which the caller's next() then
		// steps past. Tags not listed here are read past as well.
		if(TAG_UUID.equalsIgnoreCase(xmlNodeName)) {
			setUuid(xpp.nextText());
		} else if(TAG_BLNPRIMARY.equalsIgnoreCase(xmlNodeName)) {
			// Non-numeric text makes Integer.valueOf throw NumberFormatException, and nothing here
			// catches it.
			setBlnPrimary(Integer.valueOf(xpp.nextText()));
		} else if(TAG_LABEL.equalsIgnoreCase(xmlNodeName)) {
			setSzLabel(xpp.nextText());
		} else if(TAG_SURNAME.equalsIgnoreCase(xmlNodeName)) {
			setSzSurname(xpp.nextText());
		} else if(TAG_FORENAME.equalsIgnoreCase(xmlNodeName)) {
			setSzForename(xpp.nextText());
		} else {
			// An unrecognised child is read past through its own end tag, nested tags
			// included, so the loop goes on with the next sibling.
			XmlUtils.skipElement(xpp);
		}
	}
	@Override
	public void handleChildrenNodes(String jsonNodeName, JSONTokener jo) throws JSONException {
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads the fields back in exactly this order. Keep both lists in
		// step when adding a field.
		dest.writeInt(this.id);
		dest.writeString(this.uuid);
		dest.writeInt(this.blnPrimary);
		dest.writeString(this.szLabel);
		dest.writeString(this.szForename);
		dest.writeString(this.szSurname);
		// The owner travels as its row id alone, as ORMLite loads a foreign owner; the whole
		// identity would carry its members again. -1 stands for no owner.
		dest.writeInt(this.owner == null ? -1 : this.owner.getDBid());
	}
	
	/** Constructor used by {@link MemberVO#CREATOR} to create ParcelVO object.
	 * 
	 * @param parcel ParcelVO representation of MemberVO
	 */
	public MemberVO(Parcel parcel) {
		this.id = parcel.readInt();
		this.uuid = parcel.readString();
		this.blnPrimary = parcel.readInt();
		this.szLabel = parcel.readString();
		this.szForename = parcel.readString();
		this.szSurname = parcel.readString();
		int ownerId = parcel.readInt();
		if (ownerId != -1) {
			this.owner = new IdentityVO();
			this.owner.setDBid(ownerId);
		}
	}
}
