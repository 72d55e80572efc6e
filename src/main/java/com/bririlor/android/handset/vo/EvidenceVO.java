package com.bririlor.android.handset.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.vo.courseTemplate.ChapterVO;
import com.bririlor.android.handset.vo.courseTemplate.CriteriaVO;
import com.bririlor.android.handset.vo.courseTemplate.ElementVO;
import com.bririlor.android.handset.vo.courseTemplate.HeaderVO;
import com.bririlor.android.handset.vo.courseTemplate.UnitVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This object represents an evidence, or may also be seen as an assessment
 * or portfolio.
 */
@DatabaseTable(tableName = "evidence")
public class EvidenceVO implements IResponseVO {
	//region Constants
	public static final String DTSAVED = "dtSaved";
	public static final String FORMAT_DATE_DISPLAY = "yyyy/MM/dd HH:mm:ss";
	public static final String FORMAT_DATE_OBSERVATION = "yyyy/MM/dd";
	
	//The index for passing extra data of intent
	public static final String EVIDENCE_TYPE = "evType";
	
	//Page type for the request is triggered from
	public static final String PAGE_TYPE = "pgType";
	public static final String PAGE_IDENTITY = "identity";
	public static final String PAGE_INDEX = "index";
	public static final String EVIDENCE_INDEX_LIMIT = "countLimit";
	
	//Evidence status
	public static final int EVIDENCE_TYPE_EDIT = -2;
	public static final int EVIDENCE_TYPE_NEW = -1;
	public static final int EVIDENCE_TYPE_DRAFT = 0;
	public static final int EVIDENCE_TYPE_UPLOADING = 1;
	public static final int EVIDENCE_TYPE_SENT = 2;
	public static final int EVIDENCE_TYPE_QUEUED = 11;
	
	public static final String EVIDENCE_EDIT = "edit";
	public static final int PAGE_TYPE_EVIDENCE = 1;
	public static final int PAGE_TYPE_OBSERVATION = 2;
	public static final int PAGE_TYPE_SUMMARY = 3;
	public static final int PAGE_TYPE_EVOBSMIX = 4;
	public static final int PAGE_TYPE_LL_LEARNERS = 10;
	public static final int PAGE_TYPE_LL_ADDRESSBOOK = 11;
	
	//constants for tags in evidence XML
	public static final String TAG_UPLOADERRORCODE 		= "intErrorCode";
	public static final String TAG_UPLOADERRORMSG 		= "szErrorDescription";
	public static final String TAG_BLNUPLOADERROR 		= "uploadingError";
	public static final String TAG_UUIDDOCUMENT 		= "uuidDocument";
	public static final String TAG_DESCRIPTION 			= "description";
	public static final String TAG_EVIDENCEPATH 		= "evidencePath";
	public static final String TAG_TITLE 				= "title";
	public static final String TAG_UUIDEVIDENCE 		= "uuidEvidence";
	public static final String TAG_SZDEBUG 				= "szDebug";
	public static final String TAG_DTCREATED 			= "dtCreated";
	public static final String TAG_DTUPLOADED 			= "dtUploaded";
	public static final String TAG_REFNODESXML			= "refNodesXML";
	public static final String TAG_REFNODELABELS		= "refNodeLabels";
	public static final String TAG_OBSERVATION			= "szObservation";
	public static final String TAG_DTOBSERVATION 		= "dtObservation";
	public static final String TAG_EVIDENCETYPES		= "szEvidenceTypes";
	public static final String TAG_EVIDENCETYPE			= "evidenceType";
	public static final String TAG_COURSEUUID 			= "courseUUID";

    //endregion

    //region Fields
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    /**
     * These column names repeat the values of the matching TAG_ constants as separate literals.
     * Renaming one does not rename the other.
     */
    @DatabaseField(columnName = "uuidEvidence")
    private String uuidEvidence;
    @DatabaseField(columnName = "uuidDocument")
    private String uuidDocument;
	@DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "evidencePath")
    private String evidencePath;
    @DatabaseField(columnName = "uploadingError")
	private boolean uploadingError = false;
    @DatabaseField(columnName = "szErrorDescription")
    private String uploadErrorMessage;
    @DatabaseField(columnName = "intErrorCode")
    private int uploadErrorCode;
    @DatabaseField(columnName = "szDebug")
    private String szDebug;
    @DatabaseField(columnName = "dtCreated")
    private String dtCreated;
    @DatabaseField(columnName = "dtUploaded")
    private String dtUploaded;
    @DatabaseField(columnName = "refNodesXML")
	private String refNodesXML = "<refNodes></refNodes>";
	@DatabaseField(columnName = "refNodeLabels")
	private String refNodeLabels;
    @DatabaseField(columnName = "szEvidenceTypes")
	private String szEvidenceTypes = "";
    @DatabaseField(columnName = "szObservation")
	private String szObservation;
    @DatabaseField(columnName = "dtObservation")
	private String dtObservation;
    @DatabaseField(columnName = "courseUUID")
	private String courseUuid = "";
	/**
	 * Stored as the owner's id in the ownerID column. The owner object is also written whole into
	 * the Parcel, so IdentityVO has to be Parcelable.
	 */
	@DatabaseField(canBeNull = false, columnName = "ownerID", foreign = true, foreignAutoRefresh = true)
    private IdentityVO owner;
	
    /**
     * This list is not a database column, so an object loaded through ORMLite starts with it
     * empty. The selected type ids survive only in szEvidenceTypes. A Parcel, by contrast, carries
     * both.
     */
    private List<EvidenceTypeVO> listOfEvidenceTypes =  new ArrayList<EvidenceTypeVO>(5);
	//endregion
	
	// EvidenceVO() is required for ORMLite
	public EvidenceVO(){
	}


    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so adding, removing or reordering a field on one side alone shifts every later read onto the
     * wrong value.
     */
    public EvidenceVO(Parcel in) {
        id = in.readInt();
        uuidEvidence = in.readString();
        uuidDocument = in.readString();
        title = in.readString();
        description = in.readString();
        evidencePath = in.readString();
        // The boolean travels as an int. Only 1 reads back as true; any other value gives false.
        uploadingError = in.readInt() == 1;
        uploadErrorMessage = in.readString();
        uploadErrorCode = in.readInt();
        szDebug = in.readString();
        dtCreated = in.readString();
        dtUploaded = in.readString();
        listOfEvidenceTypes = new ArrayList<>();
        in.readList(listOfEvidenceTypes, EvidenceTypeVO.class.getClassLoader());
        owner = in.readParcelable(IdentityVO.class.getClassLoader());
        refNodesXML = in.readString();
        szEvidenceTypes = in.readString();
        refNodeLabels = in.readString();
        szObservation = in.readString();
        dtObservation = in.readString();
        courseUuid = in.readString();
    }

    //region Accessors
    @Override
    public int getDBid() {
        return id;
    }

    @Override
    public void setDBid(int id) {
        this.id = id;
    }

    public String getUuidEvidence() {
        return uuidEvidence;
    }

    public void setUuidEvidence(String uuidEvidence) {
        this.uuidEvidence = uuidEvidence;
    }

    public String getUuidDocument() {
        return uuidDocument;
    }

    public void setUuidDocument(String uuidDocument) {
        this.uuidDocument = uuidDocument;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

      // Get the path of the evidence file of this object
    public String getFilePath() {
        return evidencePath;
    }


	// Set the path of the evidence file of this object
	public void setFilePath(String path) {
		this.evidencePath = path;
	}

	// Get the name of the evidence file (with extension, no folder path) of this object
	public String getFileName() {
		// Keeps only the text after the last "/". For example, "/a/b/c.jpg" gives "c.jpg". A path
		// without "/" is returned whole, because lastIndexOf gives -1 and the substring then
		// starts at 0.
		if(evidencePath == null)
			return "";
		else
			return evidencePath.substring( evidencePath.lastIndexOf("/") + 1);
	}

	public boolean isUploadingError() {
		return uploadingError;
	}

	public void setUploadingError(boolean uploadingError) {
		this.uploadingError = uploadingError;
	}


	public String getUploadErrorMessage() {
		return uploadErrorMessage;
	}

	public void setUploadErrorMessage(String uploadErrorMessage) {
		this.uploadErrorMessage = uploadErrorMessage;
	}

	public int getUploadErrorCode() {
		return uploadErrorCode;
	}

	public void setUploadErrorCode(int uploadErrorCode) {
		this.uploadErrorCode = uploadErrorCode;
	}

	public String getSzDebug() {
		return szDebug;
	}

	public void setSzDebug(String szDebug) {
		this.szDebug = szDebug;
	}

	/**
	 * Gets the String representation of the creation date time.
	 * @return String
	 */
	public String getDtCreated() {
		return dtCreated;
	}

	/**
	 * Sets the String representation of the creation date time. It should correspond to the server 
	 * side XML format.
	 * @param dtCreated
	 */
	public void setDtCreated(String dtCreated) {
		this.dtCreated = dtCreated;
	}

	/**
	 * Gets the String representation of the uploaded date time.
	 * @return String
	 */
	public String getDtUploaded() {
		return dtUploaded;
	}

	/**
	 * Sets the String representation of the uploaded date time. It should correspond to the server 
	 * side XML format.
	 * @param dtUploaded
	 */
	public void setDtUploaded(String dtUploaded) {
		this.dtUploaded = dtUploaded;
	}

	/**
	 * Set reference nodes with XML format
	 * @param refNodesXML
	 */
	public void setRefNodesXML(String refNodesXML) {
		this.refNodesXML = refNodesXML;
	}

	/**
	 * Get reference nodes with XML format
	 * @return String
	 */
	public String getRefNodesXML() {
		return refNodesXML;
	}

	public String getRefNodeLabels() {
		return refNodeLabels;
	}

	public void setRefNodeLabels(String refNodeLabels) {
		this.refNodeLabels = refNodeLabels;
	}

	/*
	* IDs, separated by comma, of the selected evidence types.*/

	public String getEvidenceTypes() {
		return this.szEvidenceTypes;
	}

	public void setEvidenceTypes(String evTypeFragments) {
		this.szEvidenceTypes = evTypeFragments;
	}

	public String getSzObservation() {
		return this.szObservation;
	}

	public void setSzObservation(String szObservation) {
		this.szObservation = szObservation;
	}

	public String getDtObservation() {
		return this.dtObservation;
	}

	public void setDtObservation(String dtObs) {
		this.dtObservation = dtObs;
	}
	public String getCourseUUID() { return this.courseUuid; }

	public void setCourseUUID(String courseUUID) { this.courseUuid = courseUUID; }

	/**
	 *
	 * Gets the Collection of evidence types.
	 * @return Collection
	 */
	public Collection<EvidenceTypeVO> getListOfEvidenceTypes() {
		return this.listOfEvidenceTypes;
	}

	/**
	 * Sets the Collection of evidence types.
	 * @param listOfEvidenceTypes
	 */
	public void setListOfEvidenceTypes(ArrayList<EvidenceTypeVO> listOfEvidenceTypes) {
		// Replacing the list always rebuilds szEvidenceTypes. Changing selection flags on the live
		// list from getListOfEvidenceTypes does not update the string until this setter runs
		// again.
		this.listOfEvidenceTypes = listOfEvidenceTypes;
		setSelectedTypeLabels();
	}

	/*Set the szEvidenceTypes, a comma separated string containing the ids (intType) of the selected labels.*/
	protected void setSelectedTypeLabels() {
		// Builds the id list from selected entries only, in list order. For example, selected
		// types 3 and 7 give "3,7". With no selection, or an empty list, the result is "", which
		// matches the field's default.
		StringBuilder szEvidenceTypesSeq = null;
		for (EvidenceTypeVO evType : listOfEvidenceTypes) {
			if (evType.isSelected()) {
				if (szEvidenceTypesSeq == null){
					szEvidenceTypesSeq = new StringBuilder();
				}else{
					szEvidenceTypesSeq.append(",");
				}
				szEvidenceTypesSeq.append(String.valueOf(evType.getIntType()));
			}
		}
		if (szEvidenceTypesSeq == null){
			setEvidenceTypes("");
		}
		else {
			setEvidenceTypes(szEvidenceTypesSeq.toString());
		}
	}

	/**
	 * Add all of evidence criterias into the collection. It will generate two strings :
	 * <ol>
	 * <li>RefNodesXML - the xml representation of the selected nodes</li>
	 * <li>refNodeLabels - A label containing name with intelements numbers
	 * 		of the selected criteria, separated by commas</li>
	 * </ol>
	 * @param listOfEvidenceCriterias
	 */
	public void setListOfEvidenceCriterias(List<ChapterVO> listOfEvidenceCriterias) {
		// Walks chapters, then units, then elements, so node order in the XML follows that
		// nesting. A null list throws on iterator(). With nothing selected the result is
		// "<refNodes></refNodes>", the same as the field default, and the labels become "".
		StringBuilder crossRefXML = new StringBuilder("<refNodes>");
		StringBuilder refNodeSeq = new StringBuilder();
		
		Iterator<ChapterVO> itch = listOfEvidenceCriterias.iterator();
		while(itch.hasNext())
		{
			ChapterVO ch = itch.next();
			
			Iterator<UnitVO> itut = ch.getListOfUnits().iterator();
			while(itut.hasNext()){
				UnitVO ut = itut.next();
				
				Iterator<ElementVO> itel = ut.getListOfElements().iterator();
				while(itel.hasNext()){
					ElementVO el = itel.next();
					
					//Only elements with a selection are referenced
					if(el.getSelectedCount() > 0){
						// The XML node and the label are appended for the same element in the same
						// step. This keeps refNodesXML and refNodeLabels in matching order.
						setCrossRefXMLData(crossRefXML, el.getUuidNode(), el.getSzelementname(), el.getIntAsmtTypeId(), headerGroupsToTrainerTicks(el.getListOfElementDetails()));
						setSelectedCriteriaLabels(refNodeSeq, el, ch.getSzchapterlabel(), ut.getIntunit());
					}
				}
			}
		}
		crossRefXML.append("</refNodes>");
		//add the generated <refNodes></refNodes> XML string to refNodesXML
		setRefNodesXML(crossRefXML.toString());
		//add the generated selected node label string to refNodeLabels
		setRefNodeLabels(refNodeSeq.toString());
	}
	
	/**
	 * Append the node information into the StringBuilder
	 * @param crossRefXML
	 * @param uuid
	 * @param label
	 * @param assessmentTypeId
	 * @param trainerTicks
	 */
	protected void setCrossRefXMLData(StringBuilder crossRefXML, String uuid, String label, String assessmentTypeId, String trainerTicks){
		// Only the label is wrapped in CDATA. The uuid, assessment type id and trainerTicks are
		// appended exactly as given. Because StringBuilder writes a null String as "null", a null
		// uuid would appear in the XML as that text.
		crossRefXML.append("<node>")
		.append("<uuid>")
		.append(uuid)
		.append("</uuid>")
		.append("<label><![CDATA[")
		.append(label)
		.append("]]></label>")
		.append("<intAsmtTypeId>")
		.append(assessmentTypeId)
		.append("</intAsmtTypeId>")
		.append(trainerTicks)
		.append("</node>");
	}
	
	/**
	 * Get the XML string format of header group information
	 * @param headers Collection of HeaderVO
	 * @return String
	 */
	public String headerGroupsToTrainerTicks(Collection<HeaderVO> headers){
		// A null or empty collection returns "", so the enclosing node then has no szTrainerTicks
		// element. For example, two headers giving "a" and "b" produce
		// "<szTrainerTicks>a,b</szTrainerTicks>".
		if(headers != null){
			StringBuilder stbTicks = null;
			
			Iterator<HeaderVO> ithd = headers.iterator();
			while(ithd.hasNext()){
				HeaderVO hd = ithd.next();
				if(stbTicks == null){
					stbTicks = new StringBuilder("<szTrainerTicks>");
					stbTicks.append(hd.headerToTrainerTicksSubstring());
				}
				else{
					stbTicks.append(",").append(hd.headerToTrainerTicksSubstring());
				}
			}
			if(stbTicks == null){
				return "";
			}
			stbTicks.append("</szTrainerTicks>");
			
			return stbTicks.toString();
		}
		else{
			return "";
		}
	}
	
	/**
	 * Append the string of the selected elements into the StringBuilder
	 * @param stbCriLabels StringBuilder containing the string of the selected elements. 
	 * Each element should be separated with ","
	 * @param elementVo ElementVO
	 * @param chapterLabel
	 * @param unitLabel
	 */
	protected void setSelectedCriteriaLabels(StringBuilder stbCriLabels, ElementVO elementVo, String chapterLabel, String unitLabel) {
		
		// The ", " separator is added only when the builder already has text. This relies on the
		// caller starting with an empty builder.
		Collection<HeaderVO> headers = elementVo.getListOfElementDetails();
		
		//no headers
		if(headers == null)
		{
			if (stbCriLabels.length() > 0)
				stbCriLabels.append(", ");
			// With no headers, each element adds exactly one label. For chapter "Ch", unit "2" and
			// element 5 that label is "Ch 2.5".
			stbCriLabels.append(chapterLabel).append(" ").append(unitLabel).append(".").append(elementVo.getIntelement());
		}
		else
		{
			Iterator<HeaderVO> ithd = headers.iterator();
			while(ithd.hasNext())
			{
				HeaderVO hd = ithd.next();
				Iterator<CriteriaVO> itcr = hd.getListOfCriteria().iterator();
				while(itcr.hasNext())
				{
					CriteriaVO cr = itcr.next();
					// With headers, one label is added per selected criterion, so the same element
					// label can repeat. Two selected criteria under element 5 give "Ch 2.5, Ch
					// 2.5". Headers with no selected criteria add nothing, even though the element
					// itself is counted as selected.
					if (cr.isSelected()) {
						if (stbCriLabels.length() > 0)
							stbCriLabels.append(", ");
						stbCriLabels.append(chapterLabel).append(" ").append(unitLabel).append(".").append(elementVo.getIntelement());
					}
				}
			}
		}
	}

	/**
	 * @param owner the owner to set
	 */
	public EvidenceVO setOwner(IdentityVO owner) {
		this.owner = owner;
		return this;
	}


    @Override
    public IResponseVO setOwner(UserVO owner) {
        return null;
    }

    /**
     * Throws NullPointerException when no owner is set. The owner column cannot be null, and
     * foreignAutoRefresh fills it in when the object is read through ORMLite.
     */
    @Override
    public int getOwnerId() {
		return owner.getDBid();
	}

	/**
	 * @return the owner
	 */
	public IdentityVO getOwner() {
		return owner;
	}
	
	//endregion

    @Override
    public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {

    }

    @Override
    public void handleChildrenNodes(String jsonNodeName, JSONTokener jo) throws JSONException {

    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Keep this order identical to the Parcel constructor. The list is written before the owner,
	 * and both are written before the reference-node strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
        dest.writeString(uuidEvidence);
        dest.writeString(uuidDocument);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(evidencePath);
        dest.writeInt(uploadingError ? 1 : 0);
        dest.writeString(uploadErrorMessage);
        dest.writeInt(uploadErrorCode);
        dest.writeString(szDebug);
        dest.writeString(dtCreated);
        dest.writeString(dtUploaded);
        dest.writeList(listOfEvidenceTypes);
        dest.writeParcelable(owner, flags);
        dest.writeString(refNodesXML);
        dest.writeString(szEvidenceTypes);
        dest.writeString(refNodeLabels);
        dest.writeString(szObservation);
        dest.writeString(dtObservation);
        dest.writeString(courseUuid);

    }

    /**
     * A null file clears the stored path. Otherwise the absolute path is stored, so getFileName
     * can split it on "/".
     */
    public void setEvidenceFile(File evidenceFile) {
        if(evidenceFile == null){
            setFilePath(null);
        }else{
            setFilePath(evidenceFile.getAbsolutePath());
        }
    }

    /**
     * Android uses this field to rebuild the object from a Parcel. It has to stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<EvidenceVO> CREATOR = new Parcelable.Creator<EvidenceVO>() {
        @Override
        public EvidenceVO createFromParcel(Parcel in) {
            return new EvidenceVO(in);
        }

        @Override
        public EvidenceVO[] newArray(int size) {
            return new EvidenceVO[size];
        }
    };
}
