/*
 * Models one header under an element of a course template: a stored title, an owning element and
 * an in-memory list of criteria. Instances come from three paths. fromXMLParser reads a header tag
 * with its title and criteria children, the row constructor maps EvidenceHeadersUltimateTruth
 * results through RawRowMapper, and the Parcel constructor restores the id, title and criteria.
 * The criteria list holds the ticks that getTickCount, headerToLabels and
 * headerToTrainerTicksSubstring turn into counts and strings.
 */
package com.bririlor.android.handset.vo.courseTemplate;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririlor.android.handset.controller.response.IResponseVO;
import com.bririlor.android.handset.controller.response.ISelectableListElement;
import com.bririlor.android.handset.util.XmlUtils;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model representing a header of an Element in a CourseTemplate. 
 * 
 * <pre><code>
  &lt;header&gt;<br/>
	&lt;title&gt;Workplace requirements&lt;/title&gt;<br/>
		&lt;criteria&gt;...	&lt;criteria&gt;<br/>
		&lt;criteria&gt;...	&lt;criteria&gt;<br/>
		&lt;criteria&gt;...	&lt;criteria&gt;<br/>
	&lt;/header&gt;<br/>
 * </code></pre>
 *
 */
@DatabaseTable(tableName = "header")
public class HeaderVO implements IResponseVO, ISelectableListElement {
	
	public static final String ROOT_NODE = "header";
	public static final String TAG_TITLE = "title";
	
	/**
	 * Distinct headers (title, ownerID, id) that have criteria for the given
	 * identity, in course order. Rows are mapped by the
	 * (String[] columnNames, String[] resultColumns) constructor.
	 */
    public static final String EvidenceHeadersUltimateTruth =
            "SELECT DISTINCT" +
            "\t\t _hr.title" +
            "\t\t,_hr.ownerID" +
            "\t\t,_hr.id " +
            "FROM identity _id " +
            "   LEFT JOIN\t\tcourseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)" +
            " LEFT JOIN " +
            "\tcourseNode _cn" +
            "   ON (_id.id == _cn.ownerID)" +
            " LEFT JOIN " +
            "\tchapter _ch" +
            "      ON (_ct.id == _ch.ownerID)" +
            " LEFT JOIN " +
            "\tunit _ut" +
            "         ON (_ch.id == _ut.ownerID)" +
            " LEFT JOIN " +
            "\telement _el" +
            "      ON (_ut.id == _el.ownerID)" +
            " LEFT JOIN " +
            "\theader _hr" +
            "       ON (_el.id == _hr.ownerID)" +
            " LEFT JOIN " +
            "\tcriteria _cr" +
            "     ON (_hr.id == _cr.ownerID)" +
            " WHERE" +
            " _id.id == ? " +
            "        AND ( " +
            "\t\t\t\t(" +
            "               " +
            " \t_cn.intStatusCodeID in (10010, 10020, 10040, 10045)" +
            "               " +
            " \tAND " +
            "                \t_cr.title NOT LIKE \"\"" +
            "                )" +
            "OR(" +
            "                   (_cn.intAsmtTypeId == 30300 AND _cn.blnReleasedToCandidate == 1)" +
            "                   OR" +
            "                   (_cn.intAsmtTypeId == 30100 AND _cn.intStatusCodeID in (10010, 10020, 10040, 10045))" +
            "                )" +
            "        )" +
            "        AND (" +
            "_cn.uuidTemplateNode LIKE _el.uuid" +
            "                OR " +
            "_cn.uuidTemplateNode LIKE _el.uuidparent" +
            "        )" +
            "        AND _hr.id NOT NULL ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id, _cr.id, _cr.'index'";


	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	private @DatabaseField(canBeNull = false, columnName = "ownerID", foreign = true) ElementVO owner;

	private @DatabaseField(columnName = "title") String title;
    /**
     * Not a database column; it stays -1 unless setOwner(ElementVO) or the row constructor sets
     * it.
     */
    private int _ownerId = -1;

	/**
	 * Neither parcelled nor stored; the tick methods read each criterion's selection, not this
	 * flag.
	 */
	protected boolean selected;
	/**
	 * Has no database field: it is filled by addCriteria, the XML parser or a parcel, and every
	 * tick method reads it.
	 */
	protected List<CriteriaVO> listOfCriteria = new ArrayList<CriteriaVO>(5);

	/**
	 * Default constructor required by ORMLite.
	 */
	public HeaderVO() {
		// no op
	}

	public HeaderVO(Parcel parcel) {
		// Reads the id, the title and then the criteria list, in the order writeToParcel writes
		// them. The owner, _ownerId and selected are not restored, so _ownerId is -1 again.
		id = parcel.readInt();
		title = parcel.readString();
		
		parcel.readList(listOfCriteria, CriteriaVO.class.getClassLoader ());
	}

    /**
     * Constructor for mapping a row of EvidenceHeadersUltimateTruth
     * (title, ownerID, id) onto a header object.
     * @param resultColumns
     */
    public HeaderVO(String[] columnNames, String[] resultColumns) {
        // Columns 1 and 2 must hold integer text, or Integer.valueOf throws NumberFormatException.
        setTitle(resultColumns[0]);
        setOwnerId(Integer.valueOf(resultColumns[1]));
        setDBid(Integer.valueOf(resultColumns[2]));
    }
    
	@Override
	public int getDBid() {
		return id;
	}

	@Override
	public void setDBid(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Not allowed for HeaderVO
	 * 
	 * @see IResponseVO#setOwner(UserVO)
	 */
	@Override
	public IResponseVO setOwner(UserVO owner) {
		//not used for this query
		return null;
	}

	/**
	 * HeaderVO can set its own owner to be an Element
	 * 
	 * @param owner - the ElementVO to set as owner for this header
	 * @return this instance with the element set as owner
	 */
	public HeaderVO setOwner(ElementVO owner) {
		// owner must be non-null, since its DBid is copied into _ownerId at once; returning this
		// lets calls be chained.
		this.owner = owner;
		this._ownerId = owner.getDBid ();
		return this;
	}

	/**
	 * @see IResponseVO#getOwnerId()
	 */
	@Override
	public int getOwnerId() {
		return _ownerId;
	}

	private void setOwnerId(int val) {
		this._ownerId = val;
	}

	public List<CriteriaVO> getListOfCriteria() {
		return listOfCriteria;
	}

	public void setListOfCriteria(List<CriteriaVO> listOfCriteria) {
		this.listOfCriteria = listOfCriteria;
	}

	/**
	 * Compares criteria by DBid, so two objects with the same id count as one; the scan is linear
	 * in the list size. The XML path adds to the list directly and skips this check.
	 */
	public void addCriteria(CriteriaVO criteria) {
		//No Dups here, this is a check
		for(CriteriaVO cvo:listOfCriteria)
		{
			if(cvo.getDBid ()==criteria.getDBid ())
			return;
		}
		
		this.listOfCriteria.add(criteria);
	}

	/**
	 * Starts from the parser's current event, which should be the header's start tag, and stops at
	 * the first END_TAG event that xpp.next() yields. It therefore relies on handleChildrenNodes
	 * leaving the parser on each child's own end tag. The HeaderVO is created at the first child
	 * start tag, so a header with no child elements returns null, and text events between children
	 * are passed over.
	 */
	public static HeaderVO fromXMLParser(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		HeaderVO out = null;

		int eventType;
		eventType = xpp.getEventType();
		
		boolean isValidResponse=false;

		while (eventType != XmlPullParser.END_TAG) {
			String xmlNodeName = xpp.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
					// A self-closing header leaves isValidResponse false, and its matching end tag
					// ends the loop with out still null.
					if(xpp.isEmptyElementTag()){
                        isValidResponse = false;//empty header tag
						break;
					}
                    isValidResponse = true;
				} else if (isValidResponse) {
					if (out == null) {
						out = new HeaderVO();
					}
					out.handleChildrenNodes(xpp.getName(), xpp);
				}
				break;
			case XmlPullParser.END_TAG:
                if(ROOT_NODE.equalsIgnoreCase(xmlNodeName))
                    isValidResponse = false;
			}
			
			eventType = xpp.next();
		}

		return out;
	}

	@Override
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		// handles the children of the header tag
		if (TAG_TITLE.equalsIgnoreCase(xmlNodeName)) {
			// nextText reads the title text and leaves the parser on the title's end tag, so the
			// caller's next() moves on to the following sibling.
			this.setTitle(xpp.nextText());
		} else if("criteria".equalsIgnoreCase(xmlNodeName)){
			CriteriaVO c = CriteriaVO.fromXMLParser(xpp);
			
			// A null result from CriteriaVO.fromXMLParser is dropped rather than stored.
			if(c!=null){
				this.listOfCriteria.add(c);
			}
		} else {
			// An unrecognised child is read past through its own end tag, nested tags
			// included, so the loop goes on with the next sibling.
			XmlUtils.skipElement(xpp);
		}
	}

	@Override
	public void handleChildrenNodes(String jsonNodeName, JSONTokener jo)
			throws JSONException {
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Uses the same order the Parcel constructor reads. writeList stores each criterion with
		// its type, so readList can rebuild them with CriteriaVO's class loader.
		dest.writeInt(id);
		dest.writeString(title);
		
		dest.writeList(this.listOfCriteria);
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	public String getLabel() {
		return this.getTitle ();
	}
	
	/**
	 * Counts the selected criteria; for example, ticks 1,0,1 give 2, and an empty list gives 0.
	 */
	public int getTickCount(){
		int out = 0;
		
		for(CriteriaVO cr:getListOfCriteria ())
		{
			if(cr.isSelected ())
				out++;
		}
		
		return out;
	}
    
    /**
     * Returns null when no criterion is selected. Otherwise the string starts with the header id
     * and a colon, then adds a comma and the index of each selected criterion. For example, header
     * 12 with selected indexes 2 and 5 gives 12:,2,5.
     */
    public StringBuilder headerToLabels(){
        StringBuilder out = null;
        
		for(CriteriaVO cr:getListOfCriteria ())
		{
			if(cr.isSelected ()){
				if(out==null)
					out = new StringBuilder(getDBid () +":");
				
				out.append (",").append (cr.isSelected () ? cr.getIndex () : "");
			}
		}
        
        return out;
    }
    /**
     * Comma separated ticks of the criteria of this header,
     * "1" for a selected criteria and "0" otherwise, e.g. <code>1,0,0,1</code>.
     */
    public StringBuilder headerToTrainerTicksSubstring(){
        // Ticks follow listOfCriteria order; an empty list leaves out null, and that null is
        // returned.
        StringBuilder out=null;
        
        for(CriteriaVO cr:getListOfCriteria ())
        {
            if(out==null){
                out = new StringBuilder(cr.isSelected () ? "1" : "0");
            }
            else{
                out.append (",").append (cr.isSelected () ? "1" : "0");
            }
        }
       
       return out;
    }

    /**
     * Supplies an ORMLite mapper that ignores column names and uses the positional row
     * constructor, so it only fits EvidenceHeadersUltimateTruth's column order.
     */
    public static RawRowMapper<HeaderVO> RawRowMapper() {
        return new RawRowMapper<HeaderVO>() {
            @Override
            public HeaderVO mapRow(String[] columnNames, String[] resultColumns) {
                return new HeaderVO(columnNames, resultColumns);
            }
        };
    }

	public static final Parcelable.Creator<HeaderVO> CREATOR = new Parcelable.Creator<HeaderVO>() {
		@Override
		public HeaderVO createFromParcel(Parcel p) {
			return new HeaderVO(p);
		}

		@Override
		public HeaderVO[] newArray(int size) {
			return new HeaderVO[size];
		}
	};
}
