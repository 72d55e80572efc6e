/*
 * Holds one message as an ORMLite row in the message table, owned by a UserVO, and moves it
 * between the server, the database and Android components. fromXMLParser walks a message element
 * and hands each child start tag to handleChildrenNodes, which reads that tag's text into the
 * matching field. toMessagesXMLDataStructure builds the outgoing XML for a send. The send date is
 * kept as text and is parsed into a Date only when getDtSentDt is called. The Parcel constructor
 * and writeToParcel must handle the same fields in the same order, so a change to one needs the
 * same change to the other.
 */
package com.bririlor.android.handset.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.user.MemberVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@DatabaseTable( tableName = MessageVO.ROOT_NODE )
public class MessageVO implements IResponseVO {
	
	/**
	 * Serves both as the database table name and as the XML element name that opens a message,
	 * which is compared without regard to case.
	 */
	public static final String ROOT_NODE = "message";
	
	/**
	 * Child element names that handleChildrenNodes recognises; matching ignores case, so isread
	 * and ISREAD both set the read flag.
	 */
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_MESSAGES = "messages";
	public static final String TAG_MESSAGE = "message";
	public static final String TAG_ISREAD = "isRead";
	public static final String TAG_UUIDMESSAGE = "uuidMessage";
	public static final String TAG_UUIDUSER = "uuidUser";
	public static final String TAG_FORENAME = "szForename";
	public static final String TAG_SURNAME = "szSurname";
	public static final String TAG_SUBJECT = "szSubject";
	public static final String TAG_SZMESSAGE = "szMessage";
	
	public static final String TAG_DATE_SENT = "dtSent";
	public static final String TAG_DATE_SAVED = "dtSaved";
	
	public static final String PAGE_IDENTITY = "identity";
	public static final String MESSAGE_TYPE = "msgType";
	public static final String MESSAGE_EDIT = "edit";
	
	public static final int MESSAGE_TYPE_NEW = -1;
	public static final int MESSAGE_TYPE_EDIT = -2;
	public static final int MESSAGE_TYPE_RECEIVED = 0;
	public static final int MESSAGE_TYPE_DRAFT = 1;
	public static final int MESSAGE_TYPE_SENT = 2;
	public static final int MESSAGE_TYPE_QUEUED = 11;
	
	/**
	 * Pattern that getDtSentDt uses to parse dtSent: a year, month and day joined by hyphens, then
	 * a 24-hour time joined by colons.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_SAVED_FORMAT = "MM/dd/yyyy";
	
	// DB ID
	@DatabaseField( generatedId = true, columnName = "id" )
	private int id = -1;
	
	// string
	@DatabaseField( columnName = "uuidMessage" )
	protected String uuidMessage;
	
	// boolean
	@DatabaseField( columnName = "isRead" )
	protected boolean isRead;
	
	// string
	@DatabaseField( columnName = "uuidUser" )
	protected String uuidUser;
	
	// string
	@DatabaseField( columnName = "szForename" )
	protected String szForename;
	
	// string
	@DatabaseField( columnName = "szSurname" )
	protected String szSurname;
	
	// string
	@DatabaseField( columnName = "szSubject" )
	protected String szSubject;
	
	// string
	@DatabaseField( columnName = "szMessage" )
	protected String szMessage;
	
	// date
	@DatabaseField( columnName = "dtSent" )
	protected String dtSent;
	
	// string
	@DatabaseField( columnName = "dtSaved" )
	protected String dtSaved;
	
	// boolean
	@DatabaseField( columnName = "success" )
	protected boolean success;
	
	/**
	 * Stored as the ownerID column holding the owner's id. The column is declared NOT NULL, so an
	 * insert fails unless setOwner has been called first.
	 */
	@DatabaseField( columnName = "ownerID", foreign = true, canBeNull = false )
	private UserVO owner;

	/**
	 * ORMLite builds queried rows through this no-argument constructor, and fromXMLParser starts
	 * from it too, so every field begins at its Java default except id, which begins at -1.
	 */
	public MessageVO()
	{
		super();
	}

	@Override
	public int getDBid()
	{
		return id;
	}

	@Override
	public void setDBid( int id )
	{
		this.id = id;
	}

	public String getUuidMessage()
	{
		return uuidMessage;
	}

	public void setUuidMessage( String uuidMessage )
	{
		this.uuidMessage = uuidMessage;
	}

	public boolean isRead()
	{
		return isRead;
	}

	public void setIsRead( boolean isRead )
	{
		this.isRead = isRead;
	}
	
	public void setUuidUser( String uuidUser )
	{
		this.uuidUser = uuidUser;
	}
	
	public String getUuidUser()
	{
		return uuidUser;
	}

	public String getSzForename()
	{
		return szForename;
	}

	public void setSzForename( String szForename )
	{
		this.szForename = szForename;
	}

	public String getSzSurname()
	{
		return szSurname;
	}

	public void setSzSurname( String szSurname )
	{
		this.szSurname = szSurname;
	}

	public String getSzSubject()
	{
		return szSubject;
	}

	public void setSzSubject( String szSubject )
	{
		this.szSubject = szSubject;
	}

	public String getSzMessage()
	{
		return szMessage;
	}

	public void setSzMessage( String szMessage )
	{
		this.szMessage = szMessage;
	}

	public String getDtSent()
	{
		return dtSent;
	}
	
	/**
	 * Returns null when dtSent is null or empty, and also when it does not match DATE_FORMAT,
	 * after printing the ParseException, so callers must handle null. A new formatter is made on
	 * each call, so no formatter instance is shared between threads; parsing uses the device's
	 * default time zone.
	 */
	public Date getDtSentDt()
	{
		SimpleDateFormat sdf = new SimpleDateFormat( DATE_FORMAT );
		Date out = null;
		if( dtSent != null && ! dtSent.equals( "" ) )
		{
			try
			{
				out = sdf.parse( dtSent );
			}
			catch( ParseException e )
			{
				e.printStackTrace();
			}
		}
		return out;
	}

	public void setDtSent( String dtSent )
	{
		this.dtSent = dtSent;
	}
	
	public void setDtSaved( String dtSaved )
	{
		this.dtSaved = dtSaved;
	}
	
	public String getDtSaved()
	{
		return dtSaved;
	}
	
	public void setSuccess( boolean success )
	{
		this.success = success;
	}
	
	public boolean getSuccess()
	{
		return success;
	}

	@Override
	public MessageVO setOwner( UserVO owner )
	{
		this.owner = owner;
		
		return this;
	}

	/**
	 * Reads the id through the owner object, so it throws NullPointerException when no owner was
	 * set or the owner came back null from a parcel.
	 */
	@Override
	public int getOwnerId()
	{
		return owner.getDBid();
	}
	
	/**
	 * The member's uuid is later sent as uuidUserTo by toMessagesXMLDataStructure. The recipient
	 * must not be null, and this is returned so that calls can be chained.
	 */
	public MessageVO setRecipient( MemberVO recipient )
	{
		setUuidUser( recipient.getUuid() );
		setSzForename( recipient.getSzForename() );
		setSzSurname( recipient.getSzSurname() );
		
		return this;
	}
	
	
	/* ===========================
	 * START OF XML PARSING METHODS
	 * ===========================*/
	
	/**
	 * Returns a MessageVO object, given an XML parser object. Steps through the xml document until an end tag is reached
	 * 
	 * @param xpp		The xml parser object configured to the response data
	 * @return 			A MessageVO instance
	 * @throws 				XmlPullParserException
	 * @throws IOException 
	 */
	public static MessageVO fromXMLParser( XmlPullParser xpp ) throws XmlPullParserException, IOException
	{
		// A message object is returned even when no message element is found; in that case every
		// field keeps its default.
		MessageVO out = new MessageVO();
		
		int eventType = xpp.getEventType();
		String xmlNodeName;
		Boolean isValidResponse = false;
		// The loop stops at the first end tag the parser rests on at the top of an iteration. Each
		// child handler leaves the parser on that child's end tag, and next() below steps past it,
		// so for a well-formed message the loop stops at the closing message tag. If the parser
		// already rests on an end tag, the body never runs.
		while( eventType != XmlPullParser.END_TAG )
		{
			switch( eventType )
			{
				case XmlPullParser.START_TAG:
					xmlNodeName = xpp.getName();
					
					if( MessageVO.ROOT_NODE.equalsIgnoreCase( xmlNodeName ) )
					{
						// Children are read only after the message start tag has been seen; any
						// start tags before it are passed over.
						isValidResponse = true;
					}
					else if( isValidResponse )
					{
						out.handleChildrenNodes( xpp.getName(), xpp );
					}
					break;
					
				case XmlPullParser.END_TAG:
					xmlNodeName = xpp.getName();
					
					if( MessageVO.ROOT_NODE.equalsIgnoreCase( xmlNodeName ) )
					{
						// wrapper end tag found, disable isValidResponse flag
						isValidResponse = false;
					}
					break;
			}
			
			eventType = xpp.next();
		}
		
		return out;
	}
	
	/**
	 * Method for setting message object fields from the cursored XML node
	 * 
	 * @param xpp						The xml parser object
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	@Override
	public void handleChildrenNodes( String xmlNodeName, XmlPullParser xpp ) throws XmlPullParserException, IOException
	{
		if( TAG_UUIDMESSAGE.equalsIgnoreCase( xmlNodeName ) )
		{
			setUuidMessage( xpp.nextText() );
		}
		else if( TAG_ISREAD.equalsIgnoreCase( xmlNodeName ) )
		{
			// The text must be an integer. A value of 1 marks the message read, any other number
			// such as 0 or 2 leaves it unread, and empty or non-numeric text throws
			// NumberFormatException.
			setIsRead( Integer.valueOf( xpp.nextText() ) == 1 );
		}
		else if( TAG_UUIDUSER.equalsIgnoreCase( xmlNodeName ) )
		{
			setUuidUser( xpp.nextText() );
		}
		else if( TAG_FORENAME.equalsIgnoreCase( xmlNodeName ) )
		{
			setSzForename( xpp.nextText() );
		}
		else if( TAG_SURNAME.equalsIgnoreCase( xmlNodeName ) )
		{
			setSzSurname( xpp.nextText() );
		}
		else if( TAG_SUBJECT.equalsIgnoreCase( xmlNodeName ) )
		{
			setSzSubject( xpp.nextText() );
		}
		else if( TAG_SZMESSAGE.equalsIgnoreCase( xmlNodeName ) )
		{
			setSzMessage( xpp.nextText() );
		}
		else if( TAG_DATE_SENT.equalsIgnoreCase( xmlNodeName ) )
		{
			setDtSent( xpp.nextText() );
		}
		else if( TAG_DATE_SAVED.equalsIgnoreCase( xmlNodeName ) )
		{
			setDtSaved( xpp.nextText() );
		}
		else if( TAG_SUCCESS.equalsIgnoreCase( xmlNodeName ) )
		{
			// Only the text true, in any case, sets success; false, 1 or an empty element all
			// leave it false.
			setSuccess( "true".equalsIgnoreCase( xpp.nextText() ) );
		}
		else
		{
			// An unrecognised child is read past through its own end tag, nested tags
			// included, so the loop goes on with the next sibling.
			XmlUtils.skipElement(xpp);
		}
	}
	
	@Override
	public void handleChildrenNodes( String jsonNodeName, JSONTokener jo ) throws JSONException
	{
		return;
		
	}

	/* ===========================
	 * END OF XML PARSING METHODS
	 * ===========================*/
	
	
	public StringBuilder toMessagesXMLDataStructure( String uuidCourse, boolean contactDiary )
	{
		// Subject and body go inside CDATA so markup in user text passes through; a "]]>" in them
		// is split so it cannot close the section. The uuids and course id are appended as they
		// are, and a null value appears as the text "null". The subject is sent as szMessageTitle
		// but is parsed from szSubject.
		return new StringBuilder( new StringBuilder( "<message>" )
				.append( "<uuidMessage>" )
					.append( getUuidMessage() )
				.append( "</uuidMessage>" )
				.append( "<szMessageTitle><![CDATA[" )
					.append( String.valueOf( getSzSubject() ).replace( "]]>", "]]]]><![CDATA[>" ) )
				.append( "]]></szMessageTitle>" )
				.append( "<szMessage><![CDATA[" )
					.append( String.valueOf( getSzMessage() ).replace( "]]>", "]]]]><![CDATA[>" ) )
				.append( "]]></szMessage>" )
				.append( "<uuidUserTo>" )
					.append( getUuidUser() )
				.append( "</uuidUserTo>" )
				.append( "<contactDiary>" )
					.append( contactDiary ? "true" : "false" )
				.append( "</contactDiary>" )
				.append( "<uuidCourse>" )
					.append( uuidCourse )
				.append( "</uuidCourse>" )
			.append( "</message>" )
		.toString() );
	}

	/* ===========================
	 * START OF PARCELING SECTION
	 * ===========================*/
	
	
	public MessageVO( Parcel parcel )
	{
		super();
		
		// Must read in exactly the order writeToParcel writes: id, uuidMessage, isRead, uuidUser,
		// forename, surname, subject, body, dtSent, owner, dtSaved, success. Booleans travel as
		// ints, with 1 meaning true.
		id = parcel.readInt();
		uuidMessage = parcel.readString();
		isRead = parcel.readInt() == 1;
		uuidUser = parcel.readString();
		szForename = parcel.readString();
		szSurname = parcel.readString();
		szSubject = parcel.readString();
		szMessage = parcel.readString();
		dtSent = parcel.readString();
		// The owner is rebuilt by UserVO's own parcel code through its class loader; a null owner
		// that was written comes back as null.
		owner = parcel.readParcelable( UserVO.class.getClassLoader() );
		dtSaved = parcel.readString();
		success = parcel.readInt() == 1;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeInt( id );
		dest.writeString( uuidMessage );
		dest.writeInt( isRead ? 1 : 0 );
		dest.writeString( uuidUser );
		dest.writeString( szForename );
		dest.writeString( szSurname );
		dest.writeString( szSubject );
		dest.writeString( szMessage );
		dest.writeString( dtSent );
		// Writes the whole owner rather than just its id, so UserVO's parcel form is nested inside
		// this one.
		dest.writeParcelable( owner, flags );
		dest.writeString( dtSaved );
		dest.writeInt( success ? 1 : 0 );
	}
	
	public static final Parcelable.Creator<MessageVO> CREATOR = new Parcelable.Creator<MessageVO>()
	{
		public MessageVO createFromParcel( Parcel in )
		{
			return new MessageVO( in );
		}
		
		public MessageVO[] newArray( int size )
		{
			return new MessageVO[size];
		}
	};
	
	/* ===========================
	 * END OF PARCELING SECTION
	 * ===========================*/
	
}
