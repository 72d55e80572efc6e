/*
 * Holds one candidate's course identity: user, course, company and contact details, plus the
 * people and course nodes attached to it. It moves between three forms: rows of the ORMLite table
 * identity, an Android Parcel, and an XML response. fromXMLParser walks a candidate element and
 * hands each child to handleChildrenNodes, which either sets a scalar field through nextText or
 * fills one of the member or course-node lists. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, and the static CREATOR sends unparcelling to that
 * constructor. The owning UserVO is a required foreign key, and course nodes are a foreign
 * collection linked back through their owner field.
 */
package com.bririlor.android.handset.vo.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.CourseNodeVO;
import com.bririlor.android.handset.vo.courseTemplate.ParcelableCollection;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each field marked with DatabaseField maps to the column of the same name. Fields without it,
 * such as the three member lists, szAccessKey and szRef, are held only in memory and are filled
 * from XML, a Parcel or a setter.
 */
@DatabaseTable(tableName = "identity")
public class IdentityVO implements IResponseVO {
    /**
     * Element whose start tag lets fromXMLParser begin handing children to handleChildrenNodes. As
     * with every tag name here, matching ignores case.
     */
    public static final String ROOT_NODE = "candidate";
    public static final String TAG_EXPECTED = "expected";
    public static final String TAG_PROGRESS = "progress";
    public static final String TAG_ASSESSORLIST = "assessorList";
    public static final String TAG_AVATAR = "avatar";
    public static final String TAG_AVATAR_IMAGE = "avatarOriginalImage";
    public static final String TAG_COMPANY = "szCompany";
    public static final String TAG_COURSENAME = "szCourseName";
    public static final String TAG_COURSENODELIST = "courseNodesList";
    public static final String TAG_COURSESHORTNAME = "szCourseShortName";
    public static final String TAG_COURSE_END = "dtCourseEnd";
    public static final String TAG_COURSE_START = "dtCourseStart";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_FORENAME = "szForename";
    public static final String TAG_ISVRQCOURSE = "isVrqCourse";
    public static final String TAG_MAXEVIDENCESIZE = "maxEvidenceSize";
    public static final String TAG_PHONENUMBER = "phoneNumber";
    public static final String TAG_PINNED = "pinned";
    public static final String TAG_THEME = "theme";
    public static final String TAG_SURNAME = "szSurname";
    public static final String TAG_TRAINERROLE = "szTrainerRole";
    public static final String TAG_UUIDCOMPANY = "uuidCompany";
    public static final String TAG_UUIDCOURSE = "uuidCourse";
    public static final String TAG_UUIDCOURSETEMPLATE = "uuidCourseTemplate";
    public static final String TAG_UUIDUSER = "uuidUser";
    public static final String TAG_VERIFIERLIST = "verifierList";
    public static final String TAG_WBRLIST = "wbrList";
    public static final String PIN_TYPE = "pinType";

    final static SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * ORMLite assigns this key when the row is inserted. It is also written first to the Parcel,
	 * so an unparcelled copy keeps the same row key.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	protected int id;

    @DatabaseField(columnName = "uuidUser")
    protected String uuidUser;

    @DatabaseField(columnName = "avatar")
    protected String avatar;

    @DatabaseField(columnName = "avatarOriginalImage")
    protected String avatarOriginalImage;

    @DatabaseField(columnName = "uuidCourse")
    protected String uuidCourse;

    @DatabaseField(columnName = "uuidCourseTemplate")
    protected String uuidCourseTemplate;

    @DatabaseField(columnName = "szCourseName")
    protected String szCourseName;

    @DatabaseField(columnName = "szCourseShortName")
    protected String szCourseShortName;

    @DatabaseField(columnName = "uuidCompany")
    protected String uuidCompany;

    @DatabaseField(columnName = "szCompany")
    protected String szCompany;

    @DatabaseField(columnName = "email")
    protected String email;

    @DatabaseField(columnName = "phoneNumber")
    protected String phoneNumber;

    @DatabaseField(columnName = "maxEvidenceSize")
    protected int maxEvidenceSize;

    /**
     * Course dates keep the raw text taken from the XML, and nothing in this class parses them.
     */
    @DatabaseField(columnName = "dtCourseStart")
    protected String dtCourseStart;

    @DatabaseField(columnName = "dtCourseEnd")
    protected String dtCourseEnd;

    @DatabaseField(columnName = "szTrainerRole")
    protected String szTrainerRole;

    /**
     * Not a database column. It is set by the assessorList branch of handleChildrenNodes or by the
     * Parcel constructor, and read by getCombinedContactList. On an object built with the
     * no-argument constructor it stays null until one of those runs.
     */
    protected List<MemberVO> listOfAssessors;

    protected List<MemberVO> listOfVerifiers;

    protected List<MemberVO> listOfWbr;

    /**
     * Stored as an int. getIsVrq and setIsVrq treat 1 as true and anything else as false.
     */
    protected @DatabaseField(columnName = "isVrqCourse")
    int isVrqCourse;

    @DatabaseField(columnName = "szForename")
    protected String szForename;

    @DatabaseField(columnName = "szSurname")
    protected String szSurname;

    /**
     * Holds 1 when pinned and 0 otherwise, and isPinned reads only the value 1 as true.
     */
    @DatabaseField(columnName="pinned")
    private int pinned;

    @DatabaseField(columnName="theme")
    private String theme;

    @DatabaseField(columnName = "progress")
    protected int progress;

    @DatabaseField(columnName = "expected")
    protected int expected;

    public IdentityVO() {}

    /**
     * Reads values in exactly the order writeToParcel writes them. Parcel entries carry no names,
     * so adding or moving a read without the matching write shifts every later value into the
     * wrong field. For example, swapping the avatar and avatarOriginalImage reads would store each
     * string in the other field.
     */
    public IdentityVO(Parcel parcel) {
        id = parcel.readInt();
        uuidUser = parcel.readString();
        avatar = parcel.readString();
        avatarOriginalImage = parcel.readString();
        uuidCourse = parcel.readString();
        uuidCourseTemplate = parcel.readString();
        szCourseName = parcel.readString();
        szCourseShortName = parcel.readString();
        uuidCompany = parcel.readString();
        szCompany = parcel.readString();
        email = parcel.readString();
        phoneNumber = parcel.readString();
        maxEvidenceSize = parcel.readInt();
        dtCourseStart = parcel.readString();
        dtCourseEnd = parcel.readString();
        szTrainerRole = parcel.readString();

        // Each member list gets a fresh ArrayList before readList runs, because readList adds into
        // a list it is given rather than creating one.
        listOfAssessors = new ArrayList<MemberVO>();
        parcel.readList(listOfAssessors, MemberVO.class.getClassLoader());
        listOfVerifiers = new ArrayList<MemberVO>();
        parcel.readList(listOfVerifiers, MemberVO.class.getClassLoader());

        listOfWbr = new ArrayList<MemberVO>();
        parcel.readList(listOfWbr, MemberVO.class.getClassLoader());

        isVrqCourse = parcel.readInt();

        szForename = parcel.readString();
        szSurname = parcel.readString();

        // The owner and the course nodes come last, matching the final two writes in
        // writeToParcel. The course nodes are rebuilt through CourseNodeVO.CREATOR.
        owner = parcel.readParcelable(UserVO.class.getClassLoader());
        listOfCourseNodes = ParcelableCollection.unparcelCollection(parcel,
                CourseNodeVO.CREATOR);
    }

    // GETTERS/SETTERS
	@Override
	public int getDBid() {
		return this.id;
	}

	@Override
	public void setDBid(final int id) {
		this.id = id;
	}

	public String getUuidUser() {
        return uuidUser;
    }

    public void setUuidUser(final String uuidUser) {
        this.uuidUser = uuidUser;
    }

    public String getSzCompany() {
        return szCompany;
    }

    public void setSzCompany(final String szCompany) {
        this.szCompany = szCompany;
    }

    /**
     * Returns the field itself, so changes made by the caller appear in this object and in any
     * later parcel. It may be null if nothing has filled the list.
     */
    public Collection<MemberVO> getListOfAssessors() {
        return listOfAssessors;
    }

    public void setListOfAssessors(final List<MemberVO> listOfAssessors) {
        this.listOfAssessors = listOfAssessors;
    }

    public String getSzCourseName() {
        return szCourseName;
    }

    public void setSzCourseName(final String szCourseName) {
        this.szCourseName = szCourseName;
    }

    public String getSzCourseShortName() {
        return szCourseShortName;
    }

    public void setSzCourseShortName(final String szCourseShortName) {
        this.szCourseShortName = szCourseShortName;
    }

    public String getUuidCompany() {
        return uuidCompany;
    }

    public void setUuidCompany(final String uuidCompany) {
        this.uuidCompany = uuidCompany;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getMaxEvidenceSize() {
        return maxEvidenceSize;
    }

    public void setMaxEvidenceSize(final int maxEvidenceSize) {
        this.maxEvidenceSize = maxEvidenceSize;
    }

    public String getSzTrainerRole() {
        return szTrainerRole;
    }

    public void setSzTrainerRole(final String szTrainerRole) {
        this.szTrainerRole = szTrainerRole;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarOriginalImage() {
        return avatarOriginalImage;
    }

    public void setAvatarOriginalImage(final String avatarOriginalImage) {
        this.avatarOriginalImage = avatarOriginalImage;
    }

    public String getUuidCourse() {
        return uuidCourse;
    }

    public void setUuidCourse(final String uuidCourse) {
        this.uuidCourse = uuidCourse;
    }

    public String getUuidCourseTemplate() {
        return uuidCourseTemplate;
    }

    public void setUuidCourseTemplate(final String uuidCourseTemplate) {
        this.uuidCourseTemplate = uuidCourseTemplate;
    }

    public boolean isPinned() {
        return pinned == 1;
    }

    public void setPinned(final boolean pinned) {
        this.pinned = pinned? 1: 0;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getExpected() {
        return expected;
    }

    public void setExpected(int expected) {
        this.expected = expected;
    }

    // OTHER DB STUFF
	@ForeignCollectionField(foreignFieldName = "owner", eager = true)
	protected Collection<CourseNodeVO> listOfCourseNodes = new ArrayList<CourseNodeVO>();

	/**
	 * Course nodes are a foreign collection joined on the owner field of CourseNodeVO and loaded
	 * eagerly with each identity. The XML and Parcel paths replace the whole collection instead of
	 * merging into it.
	 */
	public Collection<CourseNodeVO> getCoursesList() {
		return listOfCourseNodes;
	}

	public void setCoursesList(final Collection<CourseNodeVO> list) {
		this.listOfCourseNodes = list;
	}

	/**
	 * Required foreign key. ORMLite stores only the user's id in ownerID, and the column is NOT
	 * NULL, so an owner must be set before the identity is saved.
	 */
	@DatabaseField(canBeNull = false, columnName = "ownerID", foreign = true)
	protected UserVO owner;

	/**
	 * Returns this so that linking and use can happen in one expression, in the same way
	 * handleChildrenNodes links each parsed member.
	 */
	@Override
	public IdentityVO setOwner(final UserVO owner) {
		this.owner = owner;
		return this;
	}

	@Override
	public int getOwnerId() {
		// Dereferences owner, so setOwner, the Parcel constructor or a database load must have
		// supplied it first.
		return this.owner.getDBid();
	}

	// OTHER
	private String szAccessKey;
	/**
	 * szAccessKey and szRef have no column and are neither parcelled nor parsed in this class, so
	 * their values exist only on this instance.
	 */
	public String getSzAccessKey() {
		return szAccessKey;
	}

	public void setSzAccessKey(final String szAccessKey) {
		this.szAccessKey = szAccessKey;
	}

	private String szRef;
	public String getSzRef() {
		return szRef;
	}

	public void setSzRef(final String szRef) {
		this.szRef = szRef;
	}

	public Boolean getIsVrq() {
		return isVrqCourse == 1;
	}

	/**
	 * Maps true to 1 and false to 0. The argument is unboxed, so it must not be null.
	 */
	public void setIsVrq(final Boolean val) {
		this.isVrqCourse = val? 1 : 0;
	}

	public String getCourseStart() {
		return dtCourseStart;
	}

	public void setCourseStart(final String val) {
		this.dtCourseStart = val;
	}

	public String getCourseEnd() {
		return dtCourseEnd;
	}

	public void setCourseEnd(final String val) {
		this.dtCourseEnd = val;
	}

	/**
	 * The ForeignCollectionField annotation is not eager, so when ORMLite loads an identity this
	 * collection is lazy and its MemberVO rows are fetched as it is iterated.
	 */
	@ForeignCollectionField(eager = false)
	Collection<MemberVO> combinedContactList;
	private Collection<MemberVO> tmpCombinedContactList;

	// Falls back to assessors, verifiers and WBRs when no stored contact list exists
	public Collection<MemberVO> getCombinedContactList() {
		// An instance built by the parser, from a Parcel or by the no-argument constructor never
		// sets combinedContactList, so it takes the else branch.
		if (combinedContactList != null) {
			tmpCombinedContactList = null;
			return combinedContactList;
		} else {
			// Builds a new list on every call, with assessors first, then verifiers, then WBRs.
			// For example, 2 assessors, 1 verifier and no WBRs give three entries with the
			// assessors at the front. Adding to or removing from the returned list leaves the
			// three source lists unchanged.
			tmpCombinedContactList = new ArrayList<MemberVO>();
			tmpCombinedContactList.addAll(listOfAssessors);
			tmpCombinedContactList.addAll(listOfVerifiers);
			tmpCombinedContactList.addAll(listOfWbr);
			return tmpCombinedContactList;
		}
	}

    // PARSER

    public static IdentityVO fromXMLParser(final XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        IdentityVO out = new IdentityVO();
        Boolean isValidResponse = false;
        // Starts from the parser's current event, so the caller may pass a parser at the document
        // start or one already on the candidate start tag.
        int eventType = xpp.getEventType();
        String xmlNodeName = "";

        // The loop ends at the first END_TAG reached by next(). Every child passed to
        // handleChildrenNodes must consume through its own end tag, via nextText or the list
        // loops, so that this first END_TAG is the candidate's closing tag. A child with no branch
        // in handleChildrenNodes is read past through its end tag.
        while (eventType != XmlPullParser.END_TAG) {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    xmlNodeName = xpp.getName();
                    // A child is handled only after the candidate start tag has been seen. Trace
                    // for candidate containing email x: the candidate start tag sets the flag;
                    // next reaches the email start tag; nextText reads x and leaves the parser on
                    // the email end tag; next then reaches the candidate end tag and the loop
                    // stops.
                    if (ROOT_NODE.equalsIgnoreCase(xmlNodeName))
                        isValidResponse = true;
                    else if(isValidResponse) {
                        out.handleChildrenNodes(xpp.getName(), xpp);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    xmlNodeName = xpp.getName();
                    if (ROOT_NODE.equalsIgnoreCase(xmlNodeName))
                        isValidResponse = false;
                    break;
            }
            eventType = xpp.next();
        }
        return out;
    }

    @Override
    public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        if (TAG_UUIDUSER.equalsIgnoreCase(xmlNodeName))
            setUuidUser(xpp.nextText());
        else if (TAG_AVATAR.equalsIgnoreCase(xmlNodeName))
            setAvatar(xpp.nextText());
        else if (TAG_AVATAR_IMAGE.equalsIgnoreCase(xmlNodeName))
            setAvatarOriginalImage(xpp.nextText());
        else if (TAG_UUIDCOURSE.equalsIgnoreCase(xmlNodeName))
        {
            setUuidCourse(xpp.nextText());
        }
        else if (TAG_ISVRQCOURSE.equalsIgnoreCase(xmlNodeName))
        {
            // Integer.valueOf throws NumberFormatException on empty or non-numeric text, and that
            // exception leaves the parse. The text "1" gives true, and any other number gives
            // false.
            setIsVrq(Integer.valueOf(xpp.nextText()) == 1);
        }
        else if (TAG_UUIDCOURSETEMPLATE.equalsIgnoreCase(xmlNodeName))
            setUuidCourseTemplate(xpp.nextText());
        else if (TAG_FORENAME.equalsIgnoreCase(xmlNodeName))
            setSzForename(xpp.nextText());
        else if (TAG_SURNAME.equalsIgnoreCase(xmlNodeName))
            setSzSurname(xpp.nextText());
        else if (TAG_COURSENAME.equalsIgnoreCase(xmlNodeName))
        {
            setSzCourseName(xpp.nextText());
        }
        else if (TAG_COURSESHORTNAME.equalsIgnoreCase(xmlNodeName))
        {
            setSzCourseShortName(xpp.nextText());
        }
        else if (TAG_UUIDCOMPANY.equalsIgnoreCase(xmlNodeName))
        {
            setUuidCompany(xpp.nextText());
        }
        else if (TAG_COMPANY.equalsIgnoreCase(xmlNodeName))
        {
            setSzCompany(xpp.nextText());
        }
        else if (TAG_EMAIL.equalsIgnoreCase(xmlNodeName))
        {
            setEmail(xpp.nextText());
        }
        else if (TAG_PHONENUMBER.equalsIgnoreCase(xmlNodeName))
        {
            setPhoneNumber(xpp.nextText());
        }
        else if (TAG_MAXEVIDENCESIZE.equalsIgnoreCase(xmlNodeName))
        {
            // Parsed the same way as isVrqCourse, so non-numeric text throws
            // NumberFormatException. The integer is stored as it is.
            setMaxEvidenceSize(Integer.valueOf(xpp.nextText()));
        }
        else if (TAG_COURSE_START.equalsIgnoreCase(xmlNodeName))
        {
            setCourseStart(xpp.nextText());
        }
        else if (TAG_COURSE_END.equalsIgnoreCase(xmlNodeName))
        {
            setCourseEnd(xpp.nextText());
        }
        else if (TAG_TRAINERROLE.equalsIgnoreCase(xmlNodeName))
        {
            setSzTrainerRole(xpp.nextText());
        }
        else if (IdentityVO.TAG_ASSESSORLIST.equalsIgnoreCase(xmlNodeName))
        {
            // Each list branch starts on the list's own start tag, so the first pass replaces any
            // earlier list; a repeated assessorList element drops the members read before it.
            // Whitespace text between members has a null name and matches nothing. For an empty
            // assessorList element, the start tag creates the list, next reaches its end tag, and
            // the list stays empty. The loop stops at the first END_TAG returned by next.
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_TAG) {
                String xmlNextNodeName = xpp.getName();
                if (IdentityVO.TAG_ASSESSORLIST.equalsIgnoreCase(xmlNextNodeName))
                    listOfAssessors = new ArrayList<MemberVO>();
                else if ("member".equalsIgnoreCase(xmlNextNodeName))
                    listOfAssessors.add(MemberVO.fromXMLParser(xpp).setOwner(this));
                eventType = xpp.next();
            }
        }
        else if (IdentityVO.TAG_VERIFIERLIST.equalsIgnoreCase(xmlNodeName))
        {
            // Follows the same pattern as the assessor branch, filling the verifier list from
            // member elements.
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_TAG) {
                String xmlNextNodeName = xpp.getName();
                if (IdentityVO.TAG_VERIFIERLIST.equalsIgnoreCase(xmlNextNodeName))
                    listOfVerifiers = new ArrayList<MemberVO>();
                else if ("member".equalsIgnoreCase(xmlNextNodeName))
                    listOfVerifiers.add(MemberVO.fromXMLParser(xpp).setOwner(this));
                eventType = xpp.next();
            }
        }
        else if (IdentityVO.TAG_WBRLIST.equalsIgnoreCase(xmlNodeName))
        {
            // Follows the same pattern as the assessor branch, filling the WBR list from member
            // elements.
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_TAG) {
                String xmlNextNodeName = xpp.getName();
                if (IdentityVO.TAG_WBRLIST.equalsIgnoreCase(xmlNextNodeName))
                    listOfWbr = new ArrayList<MemberVO>();
                else if ("member".equalsIgnoreCase(xmlNextNodeName))
                    listOfWbr.add(MemberVO.fromXMLParser(xpp).setOwner(this));
                eventType = xpp.next();
            }
        }
        else if (TAG_COURSENODELIST.equalsIgnoreCase(xmlNodeName))
        {
            // Course nodes come from node elements. Each is given this identity as its owner,
            // which is the field the eager foreign collection joins on.
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_TAG) {
                String xmlNextNodeName = xpp.getName();
                if (TAG_COURSENODELIST.equalsIgnoreCase(xmlNextNodeName))
                {
                    listOfCourseNodes = new ArrayList<CourseNodeVO>();
                }
                else if ("node".equalsIgnoreCase(xmlNextNodeName))
                {
                    listOfCourseNodes.add(CourseNodeVO.fromXMLParser(xpp).setOwner(this));
                }
                eventType = xpp.next();
            }
        }
        else
        {
            // An unrecognised child is read past through its own end tag, nested tags
            // included, so the loop goes on with the next sibling.
            XmlUtils.skipElement(xpp);
        }
    }

    @Override
    public void handleChildrenNodes(String jsonNodeName, JSONTokener jo) throws JSONException {

    }

    /**
     * Returning 0 declares no special contents, such as file descriptors, in the flattened form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence in step with the Parcel constructor. writeList records each element's
        // class, so readList can rebuild MemberVO objects with the class loader given there.
        dest.writeInt(id);
        dest.writeString(uuidUser);
        dest.writeString(avatar);
        dest.writeString(avatarOriginalImage);
        dest.writeString(uuidCourse);
        dest.writeString(uuidCourseTemplate);
        dest.writeString(szCourseName);
        dest.writeString(szCourseShortName);
        dest.writeString(uuidCompany);
        dest.writeString(szCompany);
        dest.writeString(email);
        dest.writeString(phoneNumber);
        dest.writeInt(maxEvidenceSize);
        dest.writeString(dtCourseStart);
        dest.writeString(dtCourseEnd);
        dest.writeString(szTrainerRole);
        dest.writeList(listOfAssessors);
        dest.writeList(listOfVerifiers);
        dest.writeList(listOfWbr);
        dest.writeInt(isVrqCourse);

        dest.writeString(szForename);
        dest.writeString(szSurname);

        // Writes the owner and then the course nodes through ParcelableCollection. These are the
        // last two reads in the constructor.
        dest.writeParcelable(owner, flags);
        ParcelableCollection.parcelCollection(dest, listOfCourseNodes);
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels an IdentityVO.
     * newArray provides typed arrays for parcelled arrays of identities.
     */
    public static final Parcelable.Creator<IdentityVO> CREATOR = new Parcelable.Creator<IdentityVO>() {
        public IdentityVO createFromParcel(Parcel in) {
            return new IdentityVO(in);
        }

        public IdentityVO[] newArray(int size) {
            return new IdentityVO[size];
        }
    };
}
