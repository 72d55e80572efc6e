/*
 * Collects the message items of a server XML reply into a list and carries them between Android
 * components as a Parcelable. BaseResponseVO.fromXMLIs drives the parse and calls
 * handleChildrenNodes for each node. A "messages" node creates the list, and each "message" node
 * adds a parsed MessageVO tagged with this response's _owner. The Parcel constructor rebuilds base
 * state and then the list, matching the order writeToParcel uses.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.vo.MessageVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IndexMessageResponseVO extends BaseResponseVO 
{
	/**
	 * Null until a "messages" node is parsed, the setter runs or a parcel supplies the list.
	 */
	protected List<MessageVO> messages;
	
	public static BaseResponseVO fromXMLIs(InputStream is) throws XmlPullParserException, IOException {
		return IndexMessageResponseVO.fromXMLIsNew(is);
	}
	
	
	
	public List<MessageVO> getMessages() {
		return messages;
	}
	
	public void setMessageslist(List<MessageVO> messages) {
		this.messages = messages;
		// Also replaces _errorCode with ERROR_CODE_TEMPORARY_REDIRECT_DB.
		_errorCode = ERROR_CODE_TEMPORARY_REDIRECT_DB;
	}
	
	public IndexMessageResponseVO() {
		super();
	}
	
	public static IndexMessageResponseVO fromXMLIsNew(InputStream is) throws XmlPullParserException, IOException {
		return fromXMLIs(is, new IndexMessageResponseVO());
	}
	
	public static IndexMessageResponseVO fromXMLIs(InputStream is, IndexMessageResponseVO indexMessageResponseVO) throws XmlPullParserException, IOException {
		return (IndexMessageResponseVO) BaseResponseVO.fromXMLIs(is, indexMessageResponseVO);
	}
	
	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		
		if ("messages".equalsIgnoreCase(xmlNodeName))
		{
			// A second "messages" node keeps the existing list, so two groups of two messages give
			// one list of four.
			if (messages == null)
			{
				messages = new ArrayList<MessageVO>();
			}
		}
		else if ("message".equalsIgnoreCase(xmlNodeName))
		{
			// Requires a "messages" node earlier in the stream; otherwise the list is still null
			// here.
			messages.add(MessageVO.fromXMLParser(xpp).setOwner(_owner));
		}	
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		super.writeToParcel(out, flags);
		out.writeList(messages);
	}

	public static final Parcelable.Creator<IndexMessageResponseVO> CREATOR 
	= new Parcelable.Creator<IndexMessageResponseVO>() {
		@Override
		public IndexMessageResponseVO createFromParcel(Parcel in) 
		{
			return new IndexMessageResponseVO(in);
		}
		
		@Override
		public IndexMessageResponseVO[] newArray(int size) 
		{
			return new IndexMessageResponseVO[size];
		}
	};
	
	public IndexMessageResponseVO(Parcel parcel) 
	{
		super(parcel);
		messages = new ArrayList<MessageVO>();
		// A list written as null is read back as an empty list, since readList only appends what
		// the parcel holds.
		parcel.readList(messages, MessageVO.class.getClassLoader());
	}
	
}
