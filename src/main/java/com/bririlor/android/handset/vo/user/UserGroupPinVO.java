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
 * A relationship object relating a group of candidates to an owner.
 */
@DatabaseTable(tableName="userGroupPin")
public class UserGroupPinVO implements IResponseVO {
	/** Parcelable. */
	public static final Parcelable.Creator<UserGroupPinVO> CREATOR =
			new Parcelable.Creator<UserGroupPinVO>() {
		@Override
		public UserGroupPinVO createFromParcel(Parcel in) {
			return new UserGroupPinVO(in);
		}

		@Override
		public UserGroupPinVO[] newArray(int size) {
			return new UserGroupPinVO[size];
		}
	};

	/** Local database unique identifier */
	@DatabaseField(columnName = TAG_ID, generatedId = true)
	private int id = 0;
	
	/** Lookup key to {@link IdentityVO} record */
	@DatabaseField(columnName = TAG_FOREIGN_UUIDUSER,canBeNull = false,foreign = true,foreignAutoRefresh = true)
	protected IdentityVO candidate;
	
	/** Group that owner places candidate into */
	@DatabaseField(columnName = TAG_FOREIGN_ENUMID,canBeNull = false)
	protected int group = UserGroupEnumerationVO.ID_DFLT;
	
	/**
	 * Without foreignAutoRefresh only the owner's id is loaded on query. The candidate, by
	 * contrast, is fully refreshed.
	 */
	@DatabaseField(columnName = TAG_FOREIGN_OWNERID,canBeNull = false,foreign = true)
	protected UserVO owner;
	
	/** Identifier for DB queries */
	public static final String TAG_ID = "id";
	/** Identifier for DB queries */
	public static final String TAG_FOREIGN_UUIDUSER = "userIdentityID";
	/** Identifier for DB queries */
	public static final String TAG_FOREIGN_ENUMID = "enumID";
	/** Identifier for DB queries */
	public static final String TAG_FOREIGN_OWNERID = "ownerID";
	
	/**
	 * Constructor
	 */
	public UserGroupPinVO() {}
	
	@Override
	public int getDBid() {
		return id;
	}

	@Override
	public void setDBid(int id) {
		this.id = id;
	}

	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		//NO-OP
	}

	@Override
	public void handleChildrenNodes(String jsonNodeName, JSONTokener jo)
			throws JSONException {
		//NO-OP
	}
	
	/**
	 * Returns this, narrowed to UserGroupPinVO, so the call can be chained.
	 */
	@Override
	public UserGroupPinVO setOwner(UserVO owner) {
		this.owner = owner;
		return this;
	}

	@Override
	public int getOwnerId() {
		// Requires the owner to be set; a null owner throws NullPointerException.
		return owner.getDBid();
	}

	public IdentityVO getCandidate() {
		return candidate;
	}

	public void setCandidate(IdentityVO candidate) {
		this.candidate = candidate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor. A null candidate or owner is written
		// as null and read back as null.
		dest.writeInt(this.id);
		dest.writeParcelable(this.candidate, flags);
		dest.writeInt(this.group);
		dest.writeParcelable(this.owner, flags);
	}
	
	/**
	 * Constructor called by Parcelable.
	 * @param parcel The Parcel to read in
	 */
	public UserGroupPinVO(Parcel parcel) {
		this.id = parcel.readInt();
		// Each nested object is read with its own class's loader so its type can be found when
		// unparcelled.
		this.candidate = parcel.readParcelable(IdentityVO.class.getClassLoader());
		this.group = parcel.readInt();
		this.owner = parcel.readParcelable(UserVO.class.getClassLoader());
	}
	
	/**
	 * Construct with given owner and candidate
	 * @param owner The owner of this pin
	 * @param candidate The candidate whose group is indicated by this object
	 */
	public UserGroupPinVO(UserVO owner, IdentityVO candidate) {
		// group keeps its default of UserGroupEnumerationVO.ID_DFLT until it is changed.
		this.owner = owner;
		this.candidate = candidate;
	}
}
