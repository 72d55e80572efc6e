package com.bririlor.android.handset.vo.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.util.XmlUtils;

import java.io.IOException;

import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a user account read from an auth token.
 */
@DatabaseTable(tableName = "user")
public class UserVO implements IResponseVO {
	// Define object properties
	/** Local database unique identifier */
	@DatabaseField(columnName = "id", generatedId = true)
	private int id = 0;

    /** reference used for staff. */
	@DatabaseField(columnName = "szRef")
	protected String szRef;
	
	/** datasource. */
	@DatabaseField(columnName = "szDatasource")
	protected String szDatasource;
	
	/** user identifier unique within the datasource. */
	@DatabaseField(columnName = "uuidUser")
	protected String uuidUser;
	
	/** Forename held in DB */
	@DatabaseField(columnName = "szForename")
	protected String szForename;

	/** surname name of user. */
	@DatabaseField(columnName = "szSurname")
	protected String szSurname;

	/** group name for user (e.g. a training course name). */
	@DatabaseField(columnName = "szGroupName")
	protected String szGroupName;

	/** Firm that user works for */
	@DatabaseField(columnName = "szCompany")
	protected String szCompany;

	/** instance to identify user (e.g. course ref, staff ref). */
	@DatabaseField(columnName = "intInstanceID")
	protected String intInstanceID;

	/** url identifying user thumbnail. */
	@DatabaseField(columnName = "szThumbnailURL")
	protected String szThumbnailURL;

	/** For user authentication */
	@DatabaseField(columnName = TAG_FOREIGN_CREDENTIALSID, canBeNull=false, foreign = true)
	private CredentialsVO credentials;
	
	/**
	 * Root element of the auth token. Child tags are taken only inside it, matched ignoring case.
	 */
	public static final String ROOT_NODE = "authToken";

	/** The tag indicating the reference to the user account */
	public static final String TAG_REF = "szRef";
	public static final String TAG_DATASOURCE = "szDatasource";
	public static final String TAG_UUIDUSER = "uuidUser";
	public static final String TAG_FORENAME = "szForename";
	/** The tag indicating user's surname. */
	public static final String TAG_SURNAME	= "szSurname";
	/** XML UserVO tag for the name of the organization and/or
	 * course group that user belongs to. */
	public static final String TAG_GROUPNAME = "szGroupName";
	/** XML UserVO tag for the company that user works for. */
	public static final String TAG_COMPANY = "szCompany";
	public static final String TAG_INSTANCEID = "intInstanceID";
	public static final String TAG_THUMBNAILURL = "szThumbnailURL";
	/** XML tag for the access key stored with the user's credentials. */
	public static final String TAG_ACCESSKEY = "szAccessKey";
	/** Column name of the foreign key to the credentials record. */
	public static final String TAG_FOREIGN_CREDENTIALSID = "credentialsID";
	
    /** Parcelable creator. */
    public static final Parcelable.Creator<UserVO> CREATOR = new Parcelable.Creator<UserVO>() {
        public UserVO createFromParcel(Parcel in) {
                return new UserVO(in);
        }

        public UserVO[] newArray(int size) {
                return new UserVO[size];
        }
    };

	public UserVO() { }
	/**
	 * Reads the fields in the same order that writeToParcel writes them.
	 */
	public UserVO(Parcel parcel) {
		this();
		this.id = parcel.readInt();
		this.szRef = parcel.readString();
		this.szDatasource = parcel.readString();
		this.uuidUser = parcel.readString();
		this.szForename = parcel.readString();
		this.szSurname = parcel.readString();
		this.szGroupName = parcel.readString();
		this.szCompany = parcel.readString();
		this.intInstanceID = parcel.readString();
		this.szThumbnailURL = parcel.readString();
		// The CredentialsVO class loader lets the nested credentials be found when unparcelled.
		this.credentials = parcel.readParcelable(CredentialsVO.class.getClassLoader());
	}

	/** Creates and populates a user object from an XMLPullParser.
	 * 
	 * @param xpp The XMLPullParser that will produce the user object
	 * @param cred The credentials associated with the user that will become the foreign
	 * key to be stored with the user data
	 * @return The UserVO initialized with data grabbed from the XML
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static UserVO fromXMLParser(XmlPullParser xpp,CredentialsVO cred) throws XmlPullParserException, IOException {
		final UserVO out = new UserVO();
		// Credentials are attached before parsing because an szAccessKey child is written straight
		// into them.
		out.credentials = cred;
		return fromXMLParser(xpp,out);
	}
	
	/**
	 * Fills an existing user, starting from the parser's current event. Reading stops at the first
	 * end tag that next() lands on, so each child read must consume its own text with nextText().
	 * If the token carries szAccessKey, the user must already hold credentials.
	 */
	public static UserVO fromXMLParser(XmlPullParser xpp, UserVO user) throws XmlPullParserException, IOException {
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
							user.handleChildrenNodes(xpp.getName(), xpp);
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
		
		return user;
	}
	/**
	 * Reads one child node of the auth token.
	 * @param xmlNodeName The name of the XML node
	 * @param xpp The XmlPullParser carrying the data stream
	 */
	@Override
	public void handleChildrenNodes(final String xmlNodeName, final XmlPullParser xpp) throws XmlPullParserException, IOException {
		// Username and instance are read past but not stored
		if("szUsername".equalsIgnoreCase(xmlNodeName)) {
			// The text is read and dropped so the parser moves past this child's end tag. Left
			// unread, the loop would stop on that end tag and skip the later children.
			xpp.nextText();
		} else if("szInstance".equalsIgnoreCase(xmlNodeName)) {
			xpp.nextText();
		} else if(TAG_REF.equalsIgnoreCase(xmlNodeName)) {
			setSzRef(xpp.nextText());
		} else if(TAG_DATASOURCE.equalsIgnoreCase(xmlNodeName)) {
			setSzDatasource(xpp.nextText());
		} else if(TAG_UUIDUSER.equalsIgnoreCase(xmlNodeName)) {
			setUuidUser(xpp.nextText());
		} else if(TAG_FORENAME.equalsIgnoreCase(xmlNodeName)) {
			setSzForename(xpp.nextText());
		} else if(TAG_SURNAME.equalsIgnoreCase(xmlNodeName)) {
			setSzSurname(xpp.nextText());
		} else if(TAG_GROUPNAME.equalsIgnoreCase(xmlNodeName)) {
			setSzGroupName(xpp.nextText());
		} else if(TAG_COMPANY.equalsIgnoreCase(xmlNodeName)) {
			setSzCompany(xpp.nextText());
		} else if(TAG_INSTANCEID.equalsIgnoreCase(xmlNodeName)) {
			setIntInstanceID(xpp.nextText());
		} else if(TAG_THUMBNAILURL.equalsIgnoreCase(xmlNodeName)) {
			setSzThumbnailURL(xpp.nextText());
		} else if(TAG_ACCESSKEY.equalsIgnoreCase(xmlNodeName)) {
			// The key goes into the credentials object, not this user. A null credentials here
			// throws NullPointerException.
			credentials.setSzAccessKey(xpp.nextText());
		} else {
			// An unrecognised child is read past through its own end tag, nested tags
			// included, so the loop goes on with the next sibling.
			XmlUtils.skipElement(xpp);
		}
	}
	/**
	 * JSON input is not handled.
	 * @param jsonNodeName The name of the JSON node
	 * @param jt The JSON tokener carrying the data stream
	 */
	@Override
	public void handleChildrenNodes(final String jsonNodeName, final JSONTokener jt) {}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor. Credentials are nested as a Parcelable and
		// may be null.
		dest.writeInt(this.id);
		dest.writeString(this.szRef);
		dest.writeString(this.szDatasource);
		dest.writeString(this.uuidUser);
		dest.writeString(this.szForename);
		dest.writeString(this.szSurname);
		dest.writeString(this.szGroupName);
		dest.writeString(this.szCompany);
		dest.writeString(this.intInstanceID);
		dest.writeString(this.szThumbnailURL);
		dest.writeParcelable(this.credentials,flags);
	}
	@Override
	public UserVO setOwner(UserVO owner) {
		// A user is its own owner, so the argument is ignored and this is returned.
		return this;
	}
	@Override
	public int getOwnerId() {
		// Matches setOwner: a user's owner id is its own row id.
		return this.getDBid();
	}
	@Override
	public int getDBid() {
		return this.id;
	}
	@Override
	public void setDBid(int id) {
		this.id = id;
	}
	public String getSzRef() {
		return szRef;
	}
	public void setSzRef(String szRef) {
		this.szRef = szRef;
	}
	public String getSzDatasource() {
		return szDatasource;
	}
	public void setSzDatasource(String szDatasource) {
		this.szDatasource = szDatasource;
	}
	public String getUuidUser() {
		return uuidUser;
	}
	public void setUuidUser(String uuidUser) {
		this.uuidUser = uuidUser;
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
	public String getSzGroupName() {
		return szGroupName;
	}
	public void setSzGroupName(String szGroupName) {
		this.szGroupName = szGroupName;
	}
	public String getSzCompany() {
		return szCompany;
	}
	public void setSzCompany(String szCompany) {
		this.szCompany = szCompany;
	}
	public String getIntInstanceID() {
		return intInstanceID;
	}
	public void setIntInstanceID(String intInstanceID) {
		this.intInstanceID = intInstanceID;
	}
	public String getSzThumbnailURL() {
		return szThumbnailURL;
	}
	public void setSzThumbnailURL(String szThumbnailURL) {
		this.szThumbnailURL = szThumbnailURL;
	}
	public CredentialsVO getCredentials() {
		return credentials;
	}
	public void setCredentials(CredentialsVO credentials) {
		// credentialsID cannot be null, so this must be set before the user is stored.
		this.credentials = credentials;
	}
}
