/*
 * Describes a stored group label row that can also be passed between components as a Parcel. It
 * implements the response interface but reads nothing from XML or JSON and has no owner. A new
 * instance stands for the default group, id 1 labelled Default.
 */
package com.bririlor.android.handset.vo.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a labelled group that candidates can be placed into.
 */
@DatabaseTable(tableName="userGroupEnumeration")
public class UserGroupEnumerationVO implements IResponseVO {
	public static final Parcelable.Creator<UserGroupEnumerationVO> CREATOR =
			new Parcelable.Creator<UserGroupEnumerationVO>() {
		@Override
		public UserGroupEnumerationVO createFromParcel(Parcel in) {
			return new UserGroupEnumerationVO(in);
		}
		
		@Override
		public UserGroupEnumerationVO[] newArray(int size) {
			return new UserGroupEnumerationVO[size];
		}
	};
	
	// Below lists enumeration labels
	/** Default ugenum label */
	public static final String LBL_DFLT = "Default";
	/** UG Label */
	public static final String LBL_ALL = "All";
	/** UG Label */
	public static final String LBL_COMPANY = "Company";
	/** UG Label */
	public static final String LBL_COURSE = "Course";
	// Below defines key strings used with this object
	/** Identifier for DB queries */
	public static final String TAG_ID = "id";
	/** Identifier for DB queries */
	public static final String TAG_LALBE = "label";
	
	/**
	 * Row id of the default group; UserGroupPinVO starts its group column at this value, so a pin
	 * made without a group points here.
	 */
	public static final int ID_DFLT = 1;
	
	@DatabaseField(columnName = TAG_ID, generatedId = true)
	protected int id;
	
	@DatabaseField(columnName = TAG_LALBE)
	protected String label;

	@Override
	public int getDBid() {
		return this.id;
	}

	public String getLabel() {
		return this.label;
	}
	
	@Override
	public void setDBid(int id) {
		this.id = id;
	}

	/**
	 * Groups are not owned by a user, so the owner is dropped and null is returned rather than
	 * this object, and callers cannot chain on the result.
	 */
	@Override
	public IResponseVO setOwner(UserVO owner) {
		//NO-OP
		return null;
	}

	@Override
	public int getOwnerId() {
		//NO-OP
		return -1;
	}

	@Override
	public void handleChildrenNodes(final String xmlNodeName, final XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		//NO-OP
	}

	@Override
	public void handleChildrenNodes(String jsonNodeName, JSONTokener jo)
			throws JSONException {
		//NO-OP
	}
	
	/**
	 * Pre-fills id 1 and label Default, so an instance built without data matches the default
	 * group.
	 */
	public UserGroupEnumerationVO() {
		this.id = ID_DFLT;
		this.label = LBL_DFLT;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id then label; the Parcel constructor reads them back in this same order, so both
	 * must change together.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.label);
	}
	
	public UserGroupEnumerationVO(final Parcel parcel) {
		this.id = parcel.readInt();
		this.label = parcel.readString();
	}
}
