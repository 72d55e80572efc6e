/*
 * Carries a list of MemberVO entries, filled by setMembersList, which also sets the inherited
 * error code to ERROR_CODE_TEMPORARY_REDIRECT_DB. There is no XML parsing here. The parcel form is
 * only the list: writeList writes it, and the Parcel constructor reads it into a new ArrayList
 * using MemberVO's class loader.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.user.MemberVO;

import java.util.ArrayList;
import java.util.List;

public class IndexAddressbookResponseVO extends BaseResponseVO{
	protected List<MemberVO> membersList;

	public List<MemberVO> getMembersList() {
		return membersList;
	}

	public void setMembersList(List<MemberVO> membersList) {
		this.membersList = membersList;
		_errorCode=ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	public IndexAddressbookResponseVO(){
		super();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(membersList);
	}

	public static final Parcelable.Creator<IndexAddressbookResponseVO> CREATOR = new Parcelable.Creator<IndexAddressbookResponseVO>() {
		public IndexAddressbookResponseVO createFromParcel(Parcel parcel) {
			return new IndexAddressbookResponseVO(parcel);
		}

		public IndexAddressbookResponseVO[] newArray(int size) {
			return new IndexAddressbookResponseVO[size];
		}
	};

	/**
	 * Calls super() rather than super(parcel), in step with writeToParcel, which writes no base
	 * data; the two sides must change together.
	 */
	public IndexAddressbookResponseVO(Parcel parcel) {
		super();
		membersList = new ArrayList<MemberVO>();
		parcel.readList(membersList, MemberVO.class.getClassLoader());
	}

}
