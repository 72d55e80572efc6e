/*
 * Represents one evidence type, with a numeric type, a name and a short name, as an ORMLite row in
 * table evidenceType that belongs to a UserVO. It also serves as a selectable list element, with
 * its name as the label and a selected state that is kept only in memory and is not a database
 * column. fromXMLParser reads an evidencetype element through the same root-gated loop as the
 * other VOs and hands each child to handleChildrenNodes. The Parcel methods carry every field,
 * including the owner and the selection.
 */
package com.bririlor.android.handset.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.controller.response.ISelectableListElement;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;

import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@DatabaseTable(tableName = "evidenceType")
public class EvidenceTypeVO implements IResponseVO, ISelectableListElement {
	/**
	 * Matched case-insensitively, so "EvidenceType" also opens the element.
	 */
	public static final String ROOT_NODE = "evidencetype";
	public static final String TAG_INTTYPE = "intType";
	public static final String TAG_NAME = "szName";
	public static final String TAG_SHORTNAME = "szShortName";

	// ormlite stuff and fields
	@DatabaseField(columnName = "id", generatedId = true)
	private int id = 0;

	@Override
	public int getDBid() {
		return id;
	}

	@Override
	public void setDBid(int id) {
		this.id = id;
	}

	@DatabaseField(columnName = "intType")
	protected int intType;

	public int getIntType() {
		return intType;
	}

	public void setIntType(int intType) {
		this.intType = intType;
	}

	@DatabaseField(columnName = "szName")
	protected String szName;

	public String getSzName() {
		return szName;
	}

	public void setSzName(String szName) {
		this.szName = szName;
	}

	@DatabaseField(columnName = "szShortName")
	protected String szShortName;

	public String getSzShortName() {
		return szShortName;
	}

	public void setSzShortName(String szShortName) {
		this.szShortName = szShortName;
	}

	/**
	 * canBeNull = false means an owner must be set through setOwner before ORMLite inserts the
	 * row; only the owner's id goes into ownerID.
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName = "ownerID")
	private UserVO owner;

	@Override
	public EvidenceTypeVO setOwner(UserVO owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * Throws NullPointerException when no owner has been set, as on an instance returned by
	 * fromXMLParser.
	 */
	@Override
	public int getOwnerId() {
		return owner.getDBid();
	}

	/**
	 * Not annotated for ORMLite, so selection is never stored in the table; it survives only in
	 * memory and through a Parcel.
	 */
	protected boolean selected;

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * List views show the full name as the label, so a null szName gives a null label.
	 */
	@Override
	public String getLabel() {
		return this.getSzName();
	}

	/**
	 * ORMLite needs a no-argument constructor to build instances from rows.
	 */
	public EvidenceTypeVO() {
	}

	/**
	 * Construct an VO from XML nodes
	 */
	public static EvidenceTypeVO fromXMLParser(XmlPullParser xpp) throws XmlPullParserException, IOException {
		EvidenceTypeVO out = new EvidenceTypeVO();
		int eventType = xpp.getEventType();
		// Start tags are handled only after the evidencetype root has been seen.
		Boolean isValidResponse = false;

		// Reading stops at the first END_TAG the loop sees. handleChildrenNodes consumes each
		// child's end tag, so that END_TAG is the root's.
		while (eventType != XmlPullParser.END_TAG) {
			String xmlNodeName;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				xmlNodeName = xpp.getName();
				if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
					isValidResponse = true;
				} else if (isValidResponse) {
					// With
					// <evidencetype><intType>3</intType><szName>Photo</szName></evidencetype>,
					// intType becomes 3 and szName becomes "Photo", and szShortName stays null.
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

			eventType = xpp.next();
		}

		return out;
	}

	/**
	 * Helper method for fromXMLParser()
	 */
	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		if (TAG_INTTYPE.equalsIgnoreCase(xmlNodeName)) {
			// Integer.valueOf throws NumberFormatException for empty or non-numeric text, and the
			// exception leaves fromXMLParser uncaught.
			setIntType(Integer.valueOf(xpp.nextText()));
		} else if (TAG_NAME.equalsIgnoreCase(xmlNodeName)) {
			setSzName(xpp.nextText());
		} else if (TAG_SHORTNAME.equalsIgnoreCase(xmlNodeName)) {
			setSzShortName(xpp.nextText());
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
	public void handleChildrenNodes(String jsonNodeName, JSONTokener jt) {
	}

	public static final Parcelable.Creator<EvidenceTypeVO> CREATOR = new Parcelable.Creator<EvidenceTypeVO>() {

		@Override
		public EvidenceTypeVO createFromParcel(Parcel in) {
			return new EvidenceTypeVO(in);
		}

		@Override
		public EvidenceTypeVO[] newArray(int size) {
			return new EvidenceTypeVO[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these values in the same order; any change here must be
		// mirrored there.
		dest.writeInt(this.id);
		dest.writeInt(this.intType);
		dest.writeString(this.szName);
		dest.writeString(this.szShortName);
		// The owner is nested as its own Parcelable; a null owner is written as a null marker and
		// is read back as null.
		dest.writeParcelable(this.owner, flags);
		// The selection is stored as 1 or 0 because Parcel has no single-boolean writer here; the
		// constructor treats only 1 as selected.
		dest.writeInt(this.selected ? 1 : 0);
	}

	public EvidenceTypeVO(Parcel parcel) {
		this.id = parcel.readInt();
		this.intType = parcel.readInt();
		this.szName = parcel.readString();
		this.szShortName = parcel.readString();
		// The class loader of UserVO is passed so the framework can find that class when it
		// rebuilds the nested owner.
		this.owner = parcel.readParcelable(UserVO.class.getClassLoader());
		this.selected = parcel.readInt() == 1;
	}
}
