/*
 * Holds one course chapter as an ORMLite row in the chapter table; the chapter is owned by a
 * CourseTemplateVO and carries its units. A chapter comes from ORMLite loading with its units
 * filled eagerly, from fromXMLParser, which passes unit elements to UnitVO.fromXMLParser, from a
 * parcel, or from a row of one of the two SQL queries mapped by RawRowMapper. The owner id is kept
 * apart from the owner object, so its value depends on which of these routes built the chapter.
 */
package com.bririlor.android.handset.vo.courseTemplate;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@DatabaseTable( tableName = ChapterVO.ROOT_NODE )
public class ChapterVO implements IResponseVO {

	/**
	 * Returns chapters for the identity id bound to the placeholder, keeping rows where a course
	 * node's template-node uuid matches an element's uuid or its parent's uuid. Because these
	 * tests sit in WHERE, rows where a left join found nothing drop out. The four selected columns
	 * must stay in the order the raw-row constructor reads them.
	 */
	public static final String ContactDiaryChaptersUltimateTruth = "SELECT DISTINCT\t\t _ch.szchapterlabel\t\t,_ch.ownerID\t\t,_ch.intPosition\t\t,_ch.id FROM identity _id    LEFT JOIN\t\tcourseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID) LEFT JOIN \tcourseNode _cn   ON (_id.id == _cn.ownerID) LEFT JOIN \tchapter _ch      ON (_ct.id == _ch.ownerID) LEFT JOIN \tunit _ut         ON (_ch.id == _ut.ownerID) LEFT JOIN \telement _el      ON (_ut.id == _el.ownerID) WHERE _id.id == ?         AND (_cn.uuidTemplateNode LIKE _el.uuid                OR _cn.uuidTemplateNode LIKE _el.uuidparent        ) GROUP BY _el.id ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id";
	/**
	 * Selects the same four columns in the same order and adds header and criteria joins. A row is
	 * kept only when it also meets one of the listed combinations of status, assessment type,
	 * release flag and criteria title.
	 */
	public static final String EvidenceChaptersUltimateTruth = "SELECT DISTINCT\t\t _ch.szchapterlabel\t\t,_ch.ownerID\t\t,_ch.intPosition\t\t,_ch.id FROM identity _id    LEFT JOIN\t\tcourseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID) LEFT JOIN \tcourseNode _cn   ON (_id.id == _cn.ownerID) LEFT JOIN \tchapter _ch      ON (_ct.id == _ch.ownerID) LEFT JOIN \tunit _ut         ON (_ch.id == _ut.ownerID) LEFT JOIN \telement _el      ON (_ut.id == _el.ownerID) LEFT JOIN \theader _hr       ON (_el.id == _hr.ownerID) LEFT JOIN \tcriteria _cr     ON (_hr.id == _cr.ownerID) WHERE _id.id == ?         AND ( \t\t\t\t(                \t_cn.intStatusCodeID in (10010, 10020, 10040, 10045)                \tAND                 \t_cr.title NOT LIKE \"\"                )OR(                   (_cn.intAsmtTypeId == 30300 AND _cn.blnReleasedToCandidate == 1)                   OR                   (_cn.intAsmtTypeId == 30100 AND _cn.intStatusCodeID in (10010, 10020, 10040, 10045))                )        )        AND (_cn.uuidTemplateNode LIKE _el.uuid                OR _cn.uuidTemplateNode LIKE _el.uuidparent        ) ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id, _cr.id, _cr.'index'";

	public static final String ROOT_NODE = "chapter";
	
	public static final String TAG_SZCHAPTERLABEL = "szchapterlabel";
	public static final String TAG_INTPOSITION = "intPosition";

	/**
	 * Eager loading fills the units whenever a chapter is read, following nested eager collections
	 * up to four levels deep; UnitVO needs a field named owner that points back to the chapter.
	 * The starting empty list lets the XML parser add units.
	 */
	@ForeignCollectionField( maxEagerLevel = 4, eager = true, foreignFieldName = "owner" )
	protected Collection<UnitVO> listOfUnits = new ArrayList<UnitVO>( 1 );
	
	@DatabaseField( canBeNull = false, foreign = true, columnName = "ownerID" )
	private CourseTemplateVO owner;
	/**
	 * Not stored in the database; only setOwner(CourseTemplateVO) and the raw-row constructor set
	 * it. A chapter loaded by ORMLite or restored from a parcel therefore reports -1 from
	 * getOwnerId.
	 */
	private int _ownerId = -1;

	@DatabaseField( generatedId = true, columnName = "id" )
	private int id;
	
	@DatabaseField( columnName = ChapterVO.TAG_SZCHAPTERLABEL )
	private String szchapterlabel;
	
	@DatabaseField( columnName = ChapterVO.TAG_INTPOSITION )
	private int intPosition;

	/**
	 * Not stored in the database, but carried through parcels.
	 */
	protected boolean selected;

	public ChapterVO()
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

	public String getSzchapterlabel()
	{
		return szchapterlabel;
	}

	public void setSzchapterlabel( String szchapterlabel )
	{
		this.szchapterlabel = szchapterlabel;
	}

	public int getIntPosition()
	{
		return intPosition;
	}

	public void setIntPosition( int intPosition )
	{
		this.intPosition = intPosition;
	}

	public Collection<UnitVO> getListOfUnits()
	{
		return listOfUnits;
	}

	public void setListOfUnits( Collection<UnitVO> listOfUnits )
	{
		this.listOfUnits = listOfUnits;
	}

	@Override
	public IResponseVO setOwner( UserVO owner )
	{
		return null;
	}

	/**
	 * Copies the owner's id at the moment of the call, so the owner must not be null, and a later
	 * change to that id is not seen by getOwnerId.
	 */
	public ChapterVO setOwner(CourseTemplateVO owner )
	{
		this.owner = owner;
		_ownerId = owner.getDBid();
		
		return this;
	}

	@Override
	public int getOwnerId()
	{
		return _ownerId;
	}
	
	private void setOwnerId( int val )
	{
		_ownerId = val;
	}
	
	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected( boolean selected )
	{
		this.selected = selected;
	}

	public String getLabel()
	{
		return getSzchapterlabel();
	}
	/* ===========================
	 * START OF XML PARSING METHODS
	 * ===========================*/
	
	public static ChapterVO fromXMLParser( XmlPullParser xpp ) throws XmlPullParserException, IOException
	{
		// Stays null until a child start tag appears inside a chapter element. For example, a
		// self-closing chapter element sets the flag and clears it again, next() moves to its end
		// tag, and the method returns null.
		ChapterVO out = null;
		
		int eventType = xpp.getEventType();
		String xmlNodeName;
		Boolean isValidResponse = false;
		while( eventType != XmlPullParser.END_TAG )
		{
			xmlNodeName = xpp.getName();
			
			switch( eventType )
			{
				case XmlPullParser.START_TAG:
					if( ChapterVO.ROOT_NODE.equalsIgnoreCase( xmlNodeName ) )
					{
						isValidResponse = true;
						if( xpp.isEmptyElementTag() )
						{
							isValidResponse = false;
						}
					}
					else if( isValidResponse )
					{
						if( out == null )
						{
							out = new ChapterVO();
						}
						out.handleChildrenNodes( xpp.getName(), xpp );
					}
					break;
					
				case XmlPullParser.END_TAG:
					if( ChapterVO.ROOT_NODE.equalsIgnoreCase( xmlNodeName ) )
					{
						isValidResponse = false;
					}
					break;
			}
			
			eventType = xpp.next();
		}
		
		return out;
	}
	

	@Override
	public void handleChildrenNodes( String xmlNodeName, XmlPullParser xpp ) throws XmlPullParserException, IOException
	{
		if( TAG_SZCHAPTERLABEL.equalsIgnoreCase( xmlNodeName ) )
		{
			setSzchapterlabel( xpp.nextText() );
		}
		else if( TAG_INTPOSITION.equalsIgnoreCase( xmlNodeName ) )
		{
			// The position text must be an integer; empty or non-numeric text throws
			// NumberFormatException.
			setIntPosition( Integer.valueOf( xpp.nextText() ) );
		}
		else if( "unit".equalsIgnoreCase( xmlNodeName ) )
		{
			// The unit parser is called while the parser rests on the unit start tag; a null
			// result adds nothing to the list.
			UnitVO u = UnitVO.fromXMLParser( xpp );
			if( u != null )
			{
				listOfUnits.add( u );
			}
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

	/* ===========================
	 * START OF PARCELING SECTION
	 * ===========================*/
	
	public ChapterVO( Parcel parcel )
	{
		super();
		
		// Reads in the order writeToParcel writes: id, label, position, units, selected. The owner
		// is not parceled, so a restored chapter has no owner object and an owner id of -1.
		id = parcel.readInt();
		szchapterlabel = parcel.readString();
		intPosition = parcel.readInt();
		listOfUnits = ParcelableCollection.unparcelCollection( parcel, UnitVO.CREATOR );
		selected = parcel.readInt() == 1;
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
		dest.writeString( szchapterlabel );
		dest.writeInt( intPosition );
		ParcelableCollection.parcelCollection( dest, listOfUnits );
		dest.writeInt( selected ? 1 : 0 );
	}
	
	public static final Parcelable.Creator<ChapterVO> CREATOR = new Parcelable.Creator<ChapterVO>()
	{
		public ChapterVO createFromParcel( Parcel in )
		{
			return new ChapterVO( in );
		}
		
		public ChapterVO[] newArray( int size )
		{
			return new ChapterVO[size];
		}
	};
	
	/* ===========================
	 * END OF PARCELING SECTION
	 * ===========================*/

	/* ===========================
	 * START OF RAWROWMAPPER SECTION
	 * ===========================*/
	
	public ChapterVO( String[] columnNames, String[] resultColumns )
	{
		// The indexes follow the select lists of both queries. A null owner, position or id column
		// makes Integer.valueOf throw NumberFormatException. The owner object stays null and the
		// unit list stays empty.
		setSzchapterlabel( resultColumns[0] );
		setOwnerId( Integer.valueOf( resultColumns[1] ) );
		setIntPosition( Integer.valueOf( resultColumns[2] ) );
		setDBid( Integer.valueOf( resultColumns[3] ) );
	}
	
	/**
	 * Each call returns a new mapper that builds a chapter from each raw result row through the
	 * column constructor.
	 */
	public static RawRowMapper<ChapterVO> RawRowMapper()
	{
		return new RawRowMapper<ChapterVO>() {
			
			@Override
			public ChapterVO mapRow( String[] columnNames, String[] resultColumns )
			{
				return new ChapterVO( columnNames, resultColumns );
			}
		};
	}
	
	/* ===========================
	 * END OF RAWROWMAPPER SECTION
	 * ===========================*/
}
