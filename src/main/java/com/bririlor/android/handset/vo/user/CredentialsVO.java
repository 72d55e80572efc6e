/*
 * The three-argument constructor builds the object from the login and hashes the password at once.
 * ORMLite saves only the annotated columns and builds rows through the no-argument constructor, so
 * a loaded row has a null password and access key and an empty remoteUrl. The access key and the
 * address are filled in later through their setters. Between components the object travels as a
 * Parcelable with all seven fields.
 */
package com.bririlor.android.handset.vo.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The login of a user: username, centre (instance) and password. Only the username, the centre and
 * a hash of the password are stored; the password, the access key from the auth token and the
 * service address live in memory and travel in the parcel.
 */
@DatabaseTable(tableName = "credentials")
public class CredentialsVO implements Parcelable {

	/** Local database unique identifier */
	@DatabaseField(columnName = "id", generatedId = true)
	private int id = 0;

	/**
	 * Stored under the column name given here, so renaming the field leaves the column unchanged.
	 */
	@DatabaseField(columnName = "szUsername")
	protected String szUsername;

	/** Hash of the password, compared by the offline login. */
	@DatabaseField(columnName = "passwordHash")
	protected String passwordHash;

	/** Centre the user logs in to. */
	@DatabaseField(columnName = "szInstance")
	protected String szInstance;

	/**
	 * Kept in memory and in the parcel only; a row read from the database has it null.
	 */
	protected String szPassword;

	/**
	 * Not stored; it is set after login through setSzAccessKey.
	 */
	protected String szAccessKey;

	/** Address of the web service; empty until the portal has given it. No trailing slash. */
	protected String remoteUrl = "";

	/** Parcelable creator. */
	public static final Parcelable.Creator<CredentialsVO> CREATOR = new Parcelable.Creator<CredentialsVO>() {
		public CredentialsVO createFromParcel(Parcel in) {
			return new CredentialsVO(in);
		}

		public CredentialsVO[] newArray(int size) {
			return new CredentialsVO[size];
		}
	};

	/**
	 * ORMLite builds rows with this constructor and then fills in the stored columns.
	 */
	public CredentialsVO() { }

	/**
	 * Takes username, centre, password in that order.
	 */
	public CredentialsVO(String szUsername, String szInstance, String szPassword) {
		this.szUsername = szUsername;
		this.szInstance = szInstance;
		this.szPassword = szPassword;
		// Hashing here means every row saved from this object carries the hash, even though the
		// password itself is never stored.
		this.passwordHash = hash(szPassword);
	}

	/**
	 * Reads the fields in the same order that writeToParcel writes them.
	 */
	public CredentialsVO(Parcel parcel) {
		// Any change to the fields or their order must also be made in writeToParcel; otherwise
		// every later field is read into the wrong slot.
		this.id = parcel.readInt();
		this.szUsername = parcel.readString();
		this.passwordHash = parcel.readString();
		this.szInstance = parcel.readString();
		this.szPassword = parcel.readString();
		this.szAccessKey = parcel.readString();
		this.remoteUrl = parcel.readString();
	}

	/**
	 * Hex SHA-256 of the password; the same password always gives the same value.
	 */
	private static String hash(String szPassword) {
		// A null password gives a null hash instead of failing in getBytes.
		if (szPassword == null)
			return null;
		try {
			StringBuilder out = new StringBuilder();
			// Two lower-case hex digits per byte, and %02x prints a negative byte as its low 8
			// bits ((byte) -1 gives ff), so a hash is always 64 characters.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(szPassword.getBytes("UTF-8")))
				out.append(String.format("%02x", b));
			return out.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Every Java platform must provide SHA-256 and UTF-8, so this is turned into an
			// unchecked exception rather than declared.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int describeContents() {
		// The parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor; the fields kept only in memory are written as
		// well.
		dest.writeInt(this.id);
		dest.writeString(this.szUsername);
		dest.writeString(this.passwordHash);
		dest.writeString(this.szInstance);
		dest.writeString(this.szPassword);
		dest.writeString(this.szAccessKey);
		dest.writeString(this.remoteUrl);
	}

	/**
	 * The generated row id; it stays 0 until ORMLite creates the row.
	 */
	public int getDBid() {
		return this.id;
	}

	public void setDBid(int id) {
		this.id = id;
	}

	public String getSzUsername() {
		return szUsername;
	}

	public String getSzInstance() {
		return szInstance;
	}

	public String getSzPassword() {
		return szPassword;
	}

	public String getPswdHash() {
		return passwordHash;
	}

	public String getSzAccessKey() {
		return szAccessKey;
	}

	public void setSzAccessKey(String szAccessKey) {
		this.szAccessKey = szAccessKey;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}
}
