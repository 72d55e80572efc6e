/*
 * Holds the shared outcome of a server reply (success flag, error code, texts and owning user) and
 * fills it from XML, JSON or plain text. Each static reader feeds the parsed input to an
 * overridable handleChildrenNodes overload, so subclasses add their own nodes on top of the base
 * ones. isSuccessful judges the resulting state, and the Parcel methods carry it between
 * components, with write and read order kept identical.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;

import com.bririlor.android.handset.vo.user.UserVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BaseResponseVO implements IResponseVO {
	public static final String PARCEL = "responseParcel";
	public static final String ROOT_NODE = "response";
	public static final String SUCCESS_NODE = "success";
	public static final String ERROR_CODE_NODE = "intErrorCode";
	public static final String ERROR_DESCR_NODE = "szErrorDescription";
	public static final String DEBUG_NODE = "szDebug";
	
	public static final int ERROR_CODE_NODE_FORMAT_OK = -200;
	public static final int ERROR_CODE_NODE_MALFORMATTED = -400;
	public static final int ERROR_CODE_TEMPORARY_REDIRECT_DB = -307;
	// HTTP SERVICE UNAVAILABLE
	public static final int ERROR_CODE_SERVICE_UNAVAILABLE = 503;

	
	protected boolean _success = false;
	/**
	 * Starts at the malformed code -400, so a reply with no <response> element or an empty text
	 * body is reported as not successful.
	 */
	protected int _errorCode = ERROR_CODE_NODE_MALFORMATTED;
	protected String _errorDescr;
	protected String _debug;
	/**
	 * Raw body text, stored only by the plain-text path or the Parcel constructor and returned by
	 * toString.
	 */
	protected String _value;
	
	public boolean isSuccessful() {
		// True when the flag is set and the code is still -200, or when the code is -307 whatever
		// the flag holds. Example: success "true" with intErrorCode 12 gives false.
		return (this._success && this._errorCode == ERROR_CODE_NODE_FORMAT_OK) || this._errorCode == ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}

	public int getErrorCode() {
		return this._errorCode;
	}
	/**
	 * Stores 503, which fails both branches of isSuccessful.
	 */
	public void setErrorCodeOfflie() {
		this._errorCode = ERROR_CODE_SERVICE_UNAVAILABLE;
	}


	public String getSzErrorDescription() {
		return this._errorDescr;
	}

	public String getSzDebug() {
		return this._debug;
	}
	
	public String toString() {
		return _value;
	}

	protected UserVO _owner;
	public BaseResponseVO setOwner(UserVO owner) {
		_owner = owner;
		return this;
	}
	public int getOwnerId() {
		// Throws NullPointerException unless setOwner was called with a non-null user first.
		return _owner.getDBid();
	}

	/*
	 *  common XML de-serialization node visitor
	 * Note: most response VO extend this class using this visitor for their <response> node.
	 */
	public static BaseResponseVO fromXMLIs(InputStream is) throws XmlPullParserException, IOException {	
		return fromXMLIs(is, new BaseResponseVO());	
	}
	public static BaseResponseVO fromXMLIs(InputStream is, BaseResponseVO response) throws XmlPullParserException, IOException {			
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		pullParserFactory.setNamespaceAware(true);
		 XmlPullParser xpp = pullParserFactory.newPullParser();
		 xpp.setInput(is, "UTF-8");
	     int eventType = xpp.getEventType();
	     Boolean isValidResponse = false;
	     // Tags outside <response> are skipped. The root tag, in any letter case, turns collection
	     // on and sets -200, and its end tag turns collection off.
	     while (eventType != XmlPullParser.END_DOCUMENT) {
	         switch (eventType) {
               case XmlPullParser.START_TAG:
            	   String xmlNodeName = xpp.getName();
            	   if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
            		   isValidResponse = true;
            		   response._errorCode = ERROR_CODE_NODE_FORMAT_OK;
            	   } else if(isValidResponse) {
            		   // Virtual call: a subclass override receives each later start tag, nested
            		   // or not, that an earlier handler has not already consumed.
            		   response.handleChildrenNodes(xmlNodeName, xpp);
            	   }
                 break;
               case XmlPullParser.END_TAG:
            	   xmlNodeName = xpp.getName();
            	   if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
            		   isValidResponse = false;
            	   }
                 break;
	         }
	         eventType = xpp.next();
	    }
	    return response;
	}

	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		if (SUCCESS_NODE.equalsIgnoreCase(xmlNodeName)) {
			// Any text other than "true", ignoring case, leaves the flag false.
			_success = xpp.nextText().equalsIgnoreCase("true");
		} else if (DEBUG_NODE.equalsIgnoreCase(xmlNodeName)) {
			_debug = xpp.nextText();
		} else if (ERROR_CODE_NODE.equalsIgnoreCase(xmlNodeName)) {
			// Non-numeric text throws NumberFormatException. A value of 0 keeps the -200 set by
			// the root, while 5 replaces it and makes isSuccessful false.
			int val = Integer.valueOf(xpp.nextText());
			if (val != 0) _errorCode = val;
		} else if (ERROR_DESCR_NODE.equalsIgnoreCase(xmlNodeName)) {
			_errorDescr = xpp.nextText();
		}
	}

	/*
	 * for using the class directly if the return data is in the given JSON tokeniser
	 */
	public static BaseResponseVO fromJSONStrBldr(StringBuilder stringBldr) throws JSONException {
		return fromJSONStrBldr(stringBldr, new BaseResponseVO());
	}
	public static BaseResponseVO fromJSONStrBldr(StringBuilder stringBldr, BaseResponseVO response) throws JSONException {
		// Hands the whole text over as a single tokenizer under the root name. The base handler
		// ignores it, so the response comes back unchanged.
		response.handleChildrenNodes(ROOT_NODE, new JSONTokener(stringBldr.toString()));
		return response;
	}

	/*
	 * placeholder for JSON responses; does nothing here.
	 */
	@Override
	public void handleChildrenNodes(String jsonNodeName, JSONTokener jsonTokener) throws JSONException {
	}


	public static BaseResponseVO fromStrBR(InputStreamReader iStreamReader, BaseResponseVO response) throws IOException {
	    
		//read all data from stream, then, store it as the string value.
	    BufferedReader buffer = new BufferedReader(iStreamReader);
	    String aLine;
	    StringBuilder stringBldr = new StringBuilder();
	    // readLine drops line terminators, so the lines are joined with nothing between them.
	    while ((aLine = buffer.readLine()) != null) {
	    	stringBldr.append(aLine);
	    }
		response.handleChildrenNodes(stringBldr);
		return response;
	}
	
	/*
	 * for when response is NOT a JSONTokener but rather, a raw String
	 */
	public void handleChildrenNodes(StringBuilder stringBldr) {
		// An empty body leaves the flag false and the previous code in place, which is -400 for a
		// new instance.
		if (stringBldr.length() >= 1) {
			_success = true;
			_errorCode = ERROR_CODE_NODE_FORMAT_OK;
			_value = stringBldr.toString();
		}
	}
    
	/*---------------------------------------------------------------------------------------------------------
	 * Parcelable METHOD
	 */
	public BaseResponseVO(Parcel parcel) {
		// Must read in exactly the order writeToParcel writes: flag, code, description, debug,
		// value, owner.
		boolean[] boolArray = new boolean[1];
		parcel.readBooleanArray(boolArray);
		_success = boolArray[0];
		_errorCode = parcel.readInt();
		_errorDescr = parcel.readString();
		_debug = parcel.readString();
		_value = parcel.readString();
		_owner = parcel.readParcelable(UserVO.class.getClassLoader());
	}
	public BaseResponseVO() {
		super();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as a one-element array because the Parcel constructor reads it back that way.
		dest.writeBooleanArray(new boolean[] {_success});
		dest.writeInt(_errorCode);
		dest.writeString(_errorDescr);
		dest.writeString(_debug);
		dest.writeString(_value);
		dest.writeParcelable(_owner, flags);
	}

	public int getDBid() {
	    return -1;
    }

	public void setDBid( int id ) {
	    // template. Not used.
		
	}

}
