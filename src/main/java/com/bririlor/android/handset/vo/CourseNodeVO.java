/*
 * Holds one course node's identifiers, status code, assessment type and four flags as an ORMLite
 * row in table courseNode, linked to an owning IdentityVO through the ownerID foreign column.
 * fromXMLParser walks a pull parser through a node element and passes each child element to
 * handleChildrenNodes, which turns its text into a string, an int or a flag that is true only for
 * 1. writeToParcel and the Parcel constructor carry the id, the three strings, the two ints and
 * the four flags through an Android Parcel, and they must stay in the same order.
 */
package com.bririlor.android.handset.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@DatabaseTable(tableName = "courseNode")
public class CourseNodeVO implements IResponseVO {
	/**
	 * Element names used when reading XML; several also serve as ORMLite column names, and all are
	 * compared case-insensitively.
	 */
	public static final String ROOT_NODE = "node";
	public static final String TAG_UUIDNODE = "uuidNode";
	public static final String TAG_INTSTATUSCODEID = "intStatusCodeID";
	public static final String TAG_BLNISLEAF = "blnIsLeaf";
	public static final String TAG_INTASMTTYPEID = "intAsmtTypeId";
	public static final String TAG_UUIDTEMPLATENODE = "uuidTemplateNode";
	public static final String TAG_UUIDTEMPLATEGROUP = "uuidTemplateGroup";
	public static final String TAG_BLNREALEASETOCAND = "blnReleasedToCandidate";
	public static final String TAG_ENABLERELEASERECALL = "blnEnableReleaseRecall";
	public static final String TAG_BLNEXCLUDENODEFROMPORTFOLIO = "blnExcludeNodeFromPortfolio";

	// ormlite stuff and fields
	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	@Override
	public int getDBid() {
		return id;
	}

	@Override
	public void setDBid(int id) {
		this.id = id;
	}

	@DatabaseField(columnName = TAG_UUIDNODE)
	private String uuidNode;

	public String getUuidNode() {
		return uuidNode;
	}

	public void setUuidNode(String uuidNode) {
		this.uuidNode = uuidNode;
	}

	@DatabaseField(columnName = TAG_INTSTATUSCODEID)
	protected int intStatusCodeID;

	public int getIntStatusCodeID() {
		return intStatusCodeID;
	}

	public void setIntStatusCodeID(int intStatusCodeID) {
		this.intStatusCodeID = intStatusCodeID;
	}

	@DatabaseField(columnName = TAG_BLNISLEAF)
	protected boolean blnIsLeaf;

	public boolean getBlnIsLeaf() {
		return blnIsLeaf;
	}

	public void setBlnIsLeaf(boolean blnIsLeaf) {
		this.blnIsLeaf = blnIsLeaf;
	}

	@DatabaseField(columnName = TAG_INTASMTTYPEID)
	protected int intAsmtTypeId;

	public int getIntAsmtTypeId() {
		return intAsmtTypeId;
	}

	public void setIntAsmtTypeId(int inttAsmtTypeId) {
		this.intAsmtTypeId = inttAsmtTypeId;
	}

	@DatabaseField(columnName = TAG_BLNREALEASETOCAND)
	protected boolean blnReleasedToCandidate;

	public boolean isBlnReleasedToCandidate() {
		return blnReleasedToCandidate;
	}

	public void setBlnReleasedToCandidate(boolean blnReleasedToCandidate) {
		this.blnReleasedToCandidate = blnReleasedToCandidate;
	}

	@DatabaseField(columnName = "uuidTemplateNode")
	protected String uuidTemplateNode;

	public String getUuidTemplateNode() {
		return uuidTemplateNode;
	}

	public void setUuidTemplateNode(String uuidTemplateNode) {
		this.uuidTemplateNode = uuidTemplateNode;
	}

	@DatabaseField(columnName = "uuidTemplateGroup")
	protected String uuidTemplateGroup;

	public String getUuidTemplateGroup() {
		return uuidTemplateGroup;
	}

	public void setUuidTemplateGroup(String uuidTemplateGroup) {
		this.uuidTemplateGroup = uuidTemplateGroup;
	}

	@DatabaseField(columnName = "blnExcludeNodeFromPortfolio")
	protected boolean enableReleaseRecall;

	public boolean getEnableReleaseRecall() {
		return this.enableReleaseRecall;
	}

	public void setEnableReleaseRecall(boolean val) {
		this.enableReleaseRecall = val;
	}

	@DatabaseField(columnName = "blnEnableReleaseRecall")
	protected boolean excludeNodeFromPortfolio;

	public boolean getExcludeNodeFromPortfolio() {
		return this.excludeNodeFromPortfolio;
	}

	public void setExcludeNodeFromPortfolio(boolean val) {
		this.excludeNodeFromPortfolio = val;
	}

	/**
	 * ORMLite stores only the owner's id in ownerID, and canBeNull = false means an owner must be
	 * set before the row is inserted.
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName = "ownerID")
	private IdentityVO owner;

	/**
	 * This IResponseVO overload leaves the owner unchanged and returns null; the IdentityVO
	 * overload below stores the owner and returns this for chaining.
	 */
	@Override
	public IResponseVO setOwner(UserVO owner) {
		return null;
	}

	public CourseNodeVO setOwner(IdentityVO owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * Reads the id through the owner object, so this throws NullPointerException when no owner has
	 * been set, as on an instance built by fromXMLParser.
	 */
	@Override
	public int getOwnerId() {
		return owner.getDBid();
	}

	/**
	 * ORMLite needs a no-argument constructor to build instances when it reads rows.
	 */
	public CourseNodeVO() {
	}

	/**
	 * Construct an VO from XML nodes
	 */
	public static CourseNodeVO fromXMLParser(XmlPullParser xpp) throws XmlPullParserException, IOException {
		CourseNodeVO out = new CourseNodeVO();
		// Starts from the parser's current event, so the caller may place the parser on the root
		// start tag or before it.
		int eventType = xpp.getEventType();
		// Child start tags are handled only after the root element has been seen; any start tag
		// before it is passed over.
		Boolean isValidResponse = false;

		// Reading stops at the first END_TAG the loop sees. handleChildrenNodes consumes each
		// child's end tag, with nextText() for a recognized one, so the loop stops at the root's
		// end tag.
		while (eventType != XmlPullParser.END_TAG) {
			String xmlNodeName;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				xmlNodeName = xpp.getName();
				// For example, <node><uuidNode>a</uuidNode><blnIsLeaf>1</blnIsLeaf></node> sets
				// the flag here, stores "a", then sets blnIsLeaf to true, and the loop ends at
				// </node>.
				if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
					isValidResponse = true;
				} else if (isValidResponse) {
					out.handleChildrenNodes(xpp.getName(), xpp);
				}
				break;

			case XmlPullParser.END_TAG:
				xmlNodeName = xpp.getName();
				if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
					isValidResponse = false;
				}

			case XmlPullParser.END_DOCUMENT:
				break;
			}

			// After a child handler returns, the parser sits on that child's end tag, so this step
			// moves on to the next sibling or to the root's end tag.
			eventType = xpp.next();
		}

		// The returned node has no owner and a database id of 0 until the caller sets them.
		return out;
	}

	/**
	 * Helper method for fromXMLParser()
	 */
	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		if (TAG_UUIDNODE.equalsIgnoreCase(xmlNodeName)) {
			setUuidNode(xpp.nextText());
		} else if (TAG_INTSTATUSCODEID.equalsIgnoreCase(xmlNodeName)) {
			// Integer.valueOf throws NumberFormatException for empty or non-numeric text, such as
			// "" or "abc", and the exception leaves fromXMLParser uncaught.
			setIntStatusCodeID(Integer.valueOf(xpp.nextText()));
		} else if (TAG_BLNISLEAF.equalsIgnoreCase(xmlNodeName)) {
			// Only the exact value 1 makes the flag true: "1" gives true, while "0" or "2" give
			// false.
			setBlnIsLeaf(Integer.valueOf(xpp.nextText()) == 1);
		} else if (TAG_INTASMTTYPEID.equalsIgnoreCase(xmlNodeName)) {
			setIntAsmtTypeId(Integer.valueOf(xpp.nextText()));
		} else if (TAG_BLNREALEASETOCAND.equalsIgnoreCase(xmlNodeName)) {
			setBlnReleasedToCandidate(Integer.valueOf(xpp.nextText()) == 1);
		} else if (TAG_UUIDTEMPLATENODE.equalsIgnoreCase(xmlNodeName)) {
			setUuidTemplateNode(xpp.nextText());
		} else if (TAG_UUIDTEMPLATEGROUP.equalsIgnoreCase(xmlNodeName)) {
			setUuidTemplateGroup(xpp.nextText());
		} else if (TAG_BLNEXCLUDENODEFROMPORTFOLIO.equalsIgnoreCase(xmlNodeName)) {
			setExcludeNodeFromPortfolio(Integer.valueOf(xpp.nextText()) == 1);
		} else if (TAG_ENABLERELEASERECALL.equalsIgnoreCase(xmlNodeName)) {
			setEnableReleaseRecall(Integer.valueOf(xpp.nextText()) == 1);
		} else {
			// An unrecognised child is read past through its own end tag, nested tags
			// included, so the loop goes on with the next sibling.
			XmlUtils.skipElement(xpp);
		}
	}

	/**
	 * JSON input is not handled.
	 */
	@Override
	public void handleChildrenNodes(String jsonNodeName, JSONTokener jo) throws JSONException {
	}

	/**
	 * Android calls this to rebuild nodes, or arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<CourseNodeVO> CREATOR = new Parcelable.Creator<CourseNodeVO>() {

		@Override
		public CourseNodeVO createFromParcel(Parcel in) {
			return new CourseNodeVO(in);
		}

		@Override
		public CourseNodeVO[] newArray(int size) {
			return new CourseNodeVO[size];
		}
	};

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The constructor below reads the values back in this exact order, so any field added here
		// must be added there at the same position.
		dest.writeInt(this.id);
		dest.writeString(this.uuidNode);
		dest.writeInt(this.intStatusCodeID);
		dest.writeInt(this.intAsmtTypeId);
		dest.writeString(this.uuidTemplateNode);
		dest.writeString(this.uuidTemplateGroup);

		// The four flags go into one array, and the constructor unpacks them by index in this same
		// order.
		dest.writeBooleanArray(new boolean[] { this.blnIsLeaf, this.blnReleasedToCandidate, this.excludeNodeFromPortfolio,
				this.enableReleaseRecall });
	}

	public CourseNodeVO(Parcel parcel) {
		this.id = parcel.readInt();
		this.uuidNode = parcel.readString();
		this.intStatusCodeID = parcel.readInt();
		this.intAsmtTypeId = parcel.readInt();
		this.uuidTemplateNode = parcel.readString();
		this.uuidTemplateGroup = parcel.readString();

		// readBooleanArray throws if this array's length differs from the length that was written,
		// so it must stay at four.
		boolean[] arr = new boolean[4];
		parcel.readBooleanArray(arr);
		this.blnIsLeaf = arr[0];
		this.blnReleasedToCandidate = arr[1];
		this.excludeNodeFromPortfolio = arr[2];
		this.enableReleaseRecall = arr[3];
	}
}
