/*
 * Holds the description of one call to the remote web service: target URL, name/value parameters,
 * a POST or GET flag, an optional upload type and an optional local file path. The public
 * constants give callers the base hosts, service endpoint paths, remote method names, return
 * formats and parameter keys they combine into that URL and parameter list. The first two
 * constructors delegate to the four-argument one, which stores every argument as given. All state
 * can be changed afterwards through setters, with no validation or copying.
 */
package com.bririlor.android.handset.webservice;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceRequest 
{	
	// Webservice URL
	public static final String URL_CONNECTION_TEST_DEV = "http://dev.stage.lms.example";
	/**
	 * QA and dev hosts use plain http, while the production hosts below use https.
	 */
	public static final String URL_CONNECTION_TEST_QA = "http://qa.system.lms.example";
	public static final String URL_CONNECTION_TEST_PRODUCTION = "https://www.awarding-body.example";
	
	public static final String URL_REMOTESERVICE_DEV = "http://dev.stage.lms.example/remote/offlineLAServices/OffLineLAServices.cfc";
	public static final String URL_REMOTESERVICE_QA = "http://qa.system.lms.example/remote/offlineLAServices/OffLineLAServices.cfc";
	public static final String URL_REMOTESERVICE_PRODUCTION = "https://system.lms.example/remote/offlineLAServices/OffLineLAServices.cfc";
	
	public static final String URL_REMOTESERVICE_FRED = "http://10.65.17.66/remoteandroidtest/offlineLAServices/OffLineLAServices.cfc";
	public static final String URL_CONNECTION_TEST_FRED = "http://10.65.17.66";
	
	public static final String URL_TNC = "http://system.lms.example/modules/terms-and-conditions/terms-and-conditions-V3.html";
	/**
	 * The active hosts are fixed at compile time to the production pair, so targeting dev, QA or
	 * FRED means pointing these two constants at the matching pair.
	 */
	public static final String URL_CONNECTION_TEST = URL_CONNECTION_TEST_PRODUCTION;
	public static final String URL_REMOTESERVICE = URL_REMOTESERVICE_PRODUCTION;
	
	/**
	 * These endpoint paths begin with a slash and carry no host, so they are meant to be appended
	 * to a base host such as URL_CONNECTION_TEST, unlike URL_REMOTESERVICE, which already holds a
	 * full path.
	 */
	public static final String URL_COURSETEMPLATESERVICE = "/remote/offlineLAServices/CourseTemplateService.cfc";
	public static final String URL_USERAUTHENTICATION = "/remote/offlineLAServices/UserAuthentication.cfc";
	public static final String URL_CANDIDATEUPLOADSERVICE = "/remote/offlineLAServices/CandidateImageUpload.cfc";
	public static final String URL_EVIDENCESERVICE = "/remote/offlineLAServices/EvidenceService.cfc";
	public static final String URL_DIARYSERVICE = "/remote/offlineLAServices/ContactDiaryService.cfc";
	public static final String URL_GETCANDIDATE = "/remote/offlineLAServices/CandidateService.cfc";
	public static final String URL_MESSAGINGSERVICE = "/remote/offlineLAServices/MessagingService.cfc";
	
	public static final String URL_GETCONFIGDATA = "/remote/offlineLAServices/ConfigurationDataServices.cfc";
	
	// Method and return format
	public static final String VALUE_NEWUUID = "NewUUID";
	/**
	 * These are values placed in the parameter list rather than parameter names; VALUE_JSON and
	 * VALUE_PLAIN are the only return format values defined here.
	 */
	public static final String VALUE_CANDIDATECOURSE = "GetCourseForCandidate";
	public static final String VALUE_GETINBOX = "GetInbox";
	public static final String VALUE_USERAUTHENTICATION = "Authenticate";
	public static final String VALUE_CANDIDATESCOURSE = "GetCandidateListForTrainer";
	public static final String VALUE_COURSETEMPLATE = "getCourseTemplateContentByCandidateCourse";
	public static final String VALUE_COURSEPROGRESS = "GetCourseProgress";
	public static final String VALUE_COURSENODES = "GetCandidateCourseNodes";
	public static final String VALUE_UPDATECANDIDATEIMAGE = "UpdateCandidateImage";
	public static final String VALUE_CREATEEVIDENCE = "CreateEvidence";
	public static final String VALUE_JSON = "json";
	public static final String VALUE_PLAIN = "plain";
	public static final String VALUE_GETCONTACTDIARY = "GetContactDiaryForCourse";
	public static final String VALUE_SAVECONTACTDIARY = "SaveContactDiaryEntries";
	public static final String VALUE_REMOTESERVICE = "GetRemoteServiceURL";
	/**
	 * Holds the same string as VALUE_SAVECONTACTDIARY, so both constants name the same remote
	 * method.
	 */
	public static final String VALUE_SAVEDIARYENTRY = "SaveContactDiaryEntries";
	public static final String VALUE_UUIDDIARY = "uuidcontactdiaryentry";
	public static final String VALUE_CREATEOBSERVATION = "CreateObservation";
	public static final String VALUE_UUIDDOCUMENT = "uuiddocument";
	public static final String VALUE_UUIDEVIDENCE = "uuidevidence";
	public static final String VALUE_SAVEMESSAGES = "saveMessages";
	public static final String VALUE_SETMESSAGEREAD = "SetMessageRead";
	public static final String VALUE_UPDATECANDIDATEDETAILS = "UpdateCandidateDetails";
	public static final String VALUE_UUIDMESSAGE = "uuidMessage";
	public static final String VALUE_UUIDUSERFROM = "uuidUserFrom";
	public static final String VALUE_CONFIGDATA = "getConfigData";
	/**
	 * Same string as KEY_DIARYXML, so it can serve as either name.
	 */
	public static final String VALUE_DIARYENTRYXML = "szDiaryEntriesXMLData";
	
	// URI
	private String mUrl;
	
	// Type of upload
	public static final String TYPE_EVIDENCE = "evidence";
	public static final String TYPE_DIARY = "diary";
	public static final String TYPE_MESSAGE = "message";
	/**
	 * Any string is accepted here, though TYPE_EVIDENCE, TYPE_DIARY and TYPE_MESSAGE are the
	 * upload types defined in this class.
	 */
	private String mUploadType;
	
	// Parameters to send to server
	public static final String KEY_URI = "uri";
	public static final String KEY_USERNAME = "szUsername";
	public static final String KEY_PASSWORD = "szPassword";
	public static final String KEY_METHOD = "method";
	public static final String KEY_RETURNFORMAT = "returnFormat";
	public static final String KEY_EMAIL = "szEmail";
	public static final String KEY_NAME = "szName";
	public static final String KEY_PHONE = "szPhone";
	public static final String KEY_ACCESSKEY = "szAccessKey";
	public static final String KEY_GETREFIMAGE = "szGetREFImage";
	public static final String KEY_CANDIDATEID = "uuidCandidate";
	public static final String KEY_COURSEID = "uuidCourse";
	public static final String KEY_FILEDATA = "fileData";
	public static final String KEY_FILENAME = "szFileName";
	public static final String KEY_EVIDENCETYPES = "szEvidenceTypes";
	public static final String KEY_EVIDENCETITLE = "szEvidenceTitle";
	public static final String KEY_DESCRIPTION = "szDescription";
	public static final String KEY_DTOBSERVATION = "dtObservation";
	public static final String KEY_SZOBSERVATION = "szObservation";
	public static final String KEY_UUIDUSER = "UUIDUser";
	public static final String KEY_LOG = "log";
	public static final String KEY_OBSERVATIONTYPES = "lTypes";
	public static final String KEY_XMLCROSSREF = "xmlCrossRefElementsData";
	/**
	 * Same string as KEY_NAME, so a list holding both would carry two parameters with one name.
	 */
	public static final String KEY_SZNAME = "szName";
	public static final String KEY_DIARYXML = "szDiaryEntriesXMLData";
	public static final String KEY_UUIDCOURSETEMPLATE = "uuidCourseTemplate";
	public static final String KEY_UUIDDOCUMENT = "uuidDocument";
	public static final String KEY_UUIDEVIDENCE = "uuidEvidence";
	public static final String KEY_MESSAGESXML = "szMessagesXMLData";
	public static final String KEY_INSTANCE = "szInstance";
	public static final String VALUE_GETREFIMAGE_HD = "1";
	
	public static final String KEY_INTENT_CREDENTIALS = "package";
	public static final String KEY_INTENT_FORCE_REQUEST = "forceRequest";
	public static final String KEY_INSTANCE_NAME = "szInstanceName";
	
    // request parameters
    private boolean mPost;
    /**
     * Holds the caller's list itself, so later changes the caller makes to that list show up in
     * this request; null is accepted.
     */
    private List<NameValuePair> mParams;
    
    // Evidence path
    private String mFilePath;
    
    /**
     * Defaults to POST and a null upload type, so new WebServiceRequest(url, params) gives
     * isPost() true and getUploadType() null.
     */
    public WebServiceRequest(String uri, List<NameValuePair> parameters) {
    	this(uri, parameters, true, null);
    }

    /**
     * Passing false for pIsPost marks the request as GET, still with no upload type.
     */
    public WebServiceRequest(String uri, List<NameValuePair> parameters, boolean pIsPost) {
    	this(uri, parameters, pIsPost, null);
    }
    
    // boolean value to check for post vs get.
    // String giving the upload type.
    // if string is NULL then its a normal request else its an upload of that type
    public WebServiceRequest(String uri, List<NameValuePair> parameters, boolean pIsPost, String fileType) {
    	// Arguments are stored without checks, so a null uri or parameter list is only found by
    	// whatever code later reads them.
    	mPost = pIsPost;
    	mParams = parameters;
    	mUrl = uri;
    	mUploadType = fileType;
    }
    
    public boolean isPost() {
        return mPost;
    }

    /**
     * A request object can be reused with a different method, parameters or URL, since every field
     * stays mutable.
     */
    public void setPost(boolean isPost) {
        this.mPost = isPost;
    }
    
    public List<NameValuePair> getParams() {
        return mParams;
    }

    public void setParams(List<NameValuePair> params) {
        this.mParams = params;
    }
    
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
    
    public String getFilePath() {
        return this.mFilePath;
    }
    
    /**
     * The file path is kept apart from the upload type; nothing here requires one to be set when
     * the other is.
     */
    public void setFilePath(String filePath) {
    	this.mFilePath = filePath;
    }
    
    public String getUploadType() {
    	return this.mUploadType;
    }
    
    public void setUploadType(String uploadType) {
    	// Setting null makes the request a normal one again, and a non-null value turns it into an
    	// upload of that type, per the constructor's rule.
    	this.mUploadType = uploadType;
    }
}
