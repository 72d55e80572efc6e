/*
 * Displays one message per list row, filling a subject line, a sender name, a date label, a queued
 * icon and the row wrapper's read state from each MessageVO. getView looks up the item and hands
 * it to getItemView, which inflates a row only when no recycled view is given and otherwise reuses
 * the MessageHolder stored in the view's tag. Sent and saved timestamps are parsed with the shared
 * DATE_FRMT pattern and shown as a time for today or a day and month for older dates.
 */
package com.bririlor.android.handset.activities.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.messages.extras.MessageLinearLayoutInterface;
import com.bririlor.android.handset.vo.MessageVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends ArrayAdapter<MessageVO>{

	protected LayoutInflater inflater;
	protected Context mContext;
    private int mResource;
	
	/**
	 * Pattern that every dtSent and dtSaved string must match; the two formats below only render
	 * the parsed Date.
	 */
	public static final SimpleDateFormat DATE_FRMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_NOW_FRMT = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat DATE_OLDER_FRMT = new SimpleDateFormat("dd MMM");

	public MessageListAdapter(Context context, int resource, List<MessageVO> objects){
		super(context, resource, objects);
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
        this.mResource = resource;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageVO messageVO = getItem(position);
 
        return getItemView(convertView, parent, messageVO);
	}

	/**
	 * Every field of the holder is overwritten on each call, including clearing to null, because a
	 * recycled row still shows the previous message's values.
	 */
	protected View getItemView(View convertView, ViewGroup parentView, MessageVO messageVO) {
		MessageHolder messageHolder = null;
        
        if (convertView == null) {
            convertView = inflater.inflate(mResource, parentView, false);
            
            TextView text1 = (TextView)convertView.findViewById(android.R.id.text1);
            TextView text2 = (TextView)convertView.findViewById(android.R.id.text2);
            TextView text3 = (TextView)convertView.findViewById(R.id.text3);
            
            ImageView qicon = (ImageView) convertView.findViewById(R.id.queuedIcon);
            
            messageHolder = new MessageHolder();
            messageHolder.text1View = text1;
            messageHolder.text2View = text2;
            messageHolder.text3View = text3;
            messageHolder.qicon = qicon;
            
            convertView.setTag(messageHolder);
        }
 
        if (null == messageHolder) {
            messageHolder = (MessageHolder) convertView.getTag();
        }
        
        messageHolder.text1View.setText(messageVO.getSzSubject());
		
		// Either part may be null and is then written as empty, so forename "Ann" with no surname
		// shows "Ann " with a trailing space.
		if(messageVO.getSzForename() != null || messageVO.getSzSurname() != null){
			StringBuilder sb = new StringBuilder();
			
			sb.append(messageVO.getSzForename() == null ? "" : messageVO.getSzForename());
			sb.append(" ");
			sb.append(messageVO.getSzSurname() == null ? "" : messageVO.getSzSurname());
			
			messageHolder.text2View.setText(sb.toString());
		} else {
			messageHolder.text2View.setText(null);
		}
		
		// Only messages with a sent date switch between bold (unread) and normal styles; unsent
		// ones are always normal.
		if(messageVO.getDtSent() != null){
			messageHolder.text1View.setTextAppearance(mContext, messageVO.isRead() ? R.style.textNormal : R.style.textBold);
			messageHolder.text2View.setTextAppearance(mContext, messageVO.isRead() ? R.style.textNormal : R.style.textBold);
			
			// Hours and minutes are zeroed but seconds and milliseconds are kept, so "today"
			// begins a few seconds after midnight; a message from yesterday shows e.g. "14 Mar",
			// one from today "09:15".
			Date today = new Date();
			today.setHours(0);
			today.setMinutes(0);
			
			try {
				Date date = DATE_FRMT.parse(messageVO.getDtSent());
				
				if(date.before(today)){
					messageHolder.text3View.setText(DATE_OLDER_FRMT.format(date));
				} else {
					messageHolder.text3View.setText(DATE_NOW_FRMT.format(date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			messageHolder.text1View.setTextAppearance(mContext, R.style.textNormal);
			messageHolder.text2View.setTextAppearance(mContext, R.style.textNormal);
			// The date is cleared here only when the saved-date block below will not set it.
			if (messageVO.getDtSaved() == null) messageHolder.text3View.setText(null);
		}
		
		// Runs after the sent-date block, so when both dates exist the saved date is the one
		// shown; a parse failure prints the trace and leaves text3 unchanged.
		if(messageVO.getDtSaved() != null){
			Date today = new Date();
			today.setHours(0);
			today.setMinutes(0);
			
			try {
				Date date = DATE_FRMT.parse(messageVO.getDtSaved());
				
				if(date.before(today)){
					messageHolder.text3View.setText(DATE_OLDER_FRMT.format(date));
				} else {
					messageHolder.text3View.setText(DATE_NOW_FRMT.format(date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// The icon shows only for messages that have no uuid yet.
		if(messageVO.getUuidMessage() == null){
			messageHolder.qicon.setVisibility(View.VISIBLE);
		} else {
			messageHolder.qicon.setVisibility(View.GONE);
		}
		
		// The row layout's wrapper view must implement MessageLinearLayoutInterface, or this cast
		// throws.
		MessageLinearLayoutInterface wrapper = (MessageLinearLayoutInterface)convertView.findViewById(R.id.wrapper);
		wrapper.setRead(messageVO.isRead());
		
		return convertView;
	}
	
    private static class MessageHolder {
        private TextView text1View;
        private TextView text2View;
        private TextView text3View;
        
        private ImageView qicon;
    }
}
