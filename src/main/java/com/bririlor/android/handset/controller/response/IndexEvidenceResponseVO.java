/*
 * Holds a list of EvidenceVO items for a server reply and carries it between Android components as
 * a Parcelable. fromXMLIs(is) and fromXMLIsNew create an empty instance and leave parsing to
 * BaseResponseVO.fromXMLIs. No node handler is overridden here, so evidenceList is set only by
 * setEvidenceList or by the Parcel constructor. Parcel order is base state first, then the list,
 * and both directions must keep it.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.EvidenceVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class IndexEvidenceResponseVO extends BaseResponseVO {

	public static final String ROOT_NODE = "candidates";
    /**
     * Null until set; after a round trip through a parcel it is a non-null list, empty if null was
     * written.
     */
    protected List<EvidenceVO> evidenceList;

    public static BaseResponseVO fromXMLIs(InputStream is) throws XmlPullParserException, IOException {
        return IndexEvidenceResponseVO.fromXMLIsNew(is);
    }

    public List<EvidenceVO> getEvidenceList() {
        return evidenceList;
    }

    public void setEvidenceList(List<EvidenceVO> evidenceList) {
        this.evidenceList = evidenceList;
        // Storing a list also replaces _errorCode with ERROR_CODE_TEMPORARY_REDIRECT_DB.
        _errorCode = ERROR_CODE_TEMPORARY_REDIRECT_DB;
    }

    public IndexEvidenceResponseVO() {
        super();
    }

    public static IndexEvidenceResponseVO fromXMLIsNew(InputStream is) throws XmlPullParserException, IOException {
        return fromXMLIs(is, new IndexEvidenceResponseVO());
    }

    public static IndexEvidenceResponseVO fromXMLIs(InputStream is, IndexEvidenceResponseVO vo)
            throws XmlPullParserException, IOException {
        return (IndexEvidenceResponseVO) BaseResponseVO.fromXMLIs(is, vo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeList(evidenceList);
    }

    public static final Parcelable.Creator<IndexEvidenceResponseVO> CREATOR =
        new Parcelable.Creator<IndexEvidenceResponseVO>() {
            @Override
            public IndexEvidenceResponseVO createFromParcel(Parcel in) {
                return new IndexEvidenceResponseVO(in);
            }

            @Override
            public IndexEvidenceResponseVO[] newArray(int size) {
                return new IndexEvidenceResponseVO[size];
            }
        };

    public IndexEvidenceResponseVO(Parcel parcel) {
        super(parcel);
        evidenceList = new ArrayList<EvidenceVO>();
        // Items are rebuilt with EvidenceVO's class loader and appended to the fresh list created
        // above.
        parcel.readList(evidenceList, EvidenceVO.class.getClassLoader());
    }

}
