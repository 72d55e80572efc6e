/*
 * Holds one text note a user keeps about a candidate identity, stored as a row with foreign keys
 * to both and passed between components as a Parcel. The note, candidate and owner are set
 * together through the three-argument constructor, while the id comes from the database or a
 * Parcel.
 */
package com.bririlor.android.handset.vo.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="userNote")
public class UserNoteVO implements Parcelable {
    /** Parcelable creator. */
    public static final Parcelable.Creator<UserNoteVO> CREATOR = new Parcelable.Creator<UserNoteVO>() {
        public UserNoteVO createFromParcel(Parcel in) {
        	return new UserNoteVO(in);
        }

        public UserNoteVO[] newArray(int size) {
            return new UserNoteVO[size];
        }
    };
	/** Local database unique identifier */
	@DatabaseField(columnName = TAG_ID, generatedId = true)
	protected int id;
	/** Note text being stored */
	@DatabaseField(columnName = TAG_NOTE)
	protected String note;
	/** An identifier key for candidate that this note is for */
	@DatabaseField(columnName = TAG_FOREIGN_UUIDUSER, canBeNull=false, foreign = true)
	protected IdentityVO candidate;
	/** An identifier key for the user that owns this note */
	@DatabaseField(columnName = TAG_FOREIGN_OWNERID, canBeNull=false, foreign = true)
	protected UserVO owner;
	/** Identifier for DB queries */
	public static final String TAG_ID = "id";
	/** Identifier for DB queries */
	public static final String TAG_FOREIGN_UUIDUSER = "userIdentityID";
	/** Identifier for DB queries */
	public static final String TAG_FOREIGN_OWNERID = "ownerID";
	/** Identifier for DB queries */
	public static final String TAG_NOTE = "note";
	public int getDBid() { return id; }
	public void setDBid(int id) { this.id = id; }
	/**
	 * Both id getters dereference the linked object, so candidate and owner must be set first, as
	 * the three-argument constructor or a Parcel does.
	 */
	public int getCandidateId() { return candidate.getDBid(); }
	public int getOwnerId() { return owner.getDBid(); }
	public String getNote() { return note; }
	public UserNoteVO setNote(String note) { this.note = note; return this;}
	/**
	 * No-arg constructor that ORMLite needs to build rows; fields stay at their defaults (id 0,
	 * others null) until set.
	 */
	public UserNoteVO() { }
    @Override
    public int describeContents() {
            return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
            // Order is id, note, candidate, owner. Candidate and owner go as whole nested
            // Parcelables, unlike MemberVO, which sends only its owner's id.
            dest.writeInt(id);
            dest.writeString(note);
            dest.writeParcelable(candidate, flags);
            dest.writeParcelable(owner, flags);
    }
    public UserNoteVO(UserVO owner,IdentityVO candidate,String note) {
    	this.owner = owner;
    	this.candidate = candidate;
    	this.note = note;
    }
    /**
     * Reads fields in the order writeToParcel wrote them, passing the IdentityVO and UserVO class
     * loaders so the nested objects can be rebuilt.
     */
    public UserNoteVO(Parcel parcel) {
    	this.id = parcel.readInt();
    	this.note = parcel.readString();
    	this.candidate = parcel.readParcelable(IdentityVO.class.getClassLoader());
    	this.owner = parcel.readParcelable(UserVO.class.getClassLoader());
    }
}
