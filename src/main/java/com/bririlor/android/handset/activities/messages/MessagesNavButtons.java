/*
 * Shows the shared home navigation tabs with the messages tab drawn in its selected yellow
 * background.
 */
package com.bririlor.android.handset.activities.messages;

import android.os.Build;
import android.widget.Button;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.home.HomeBinderNavigation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.home_binder_navigation)
public class MessagesNavButtons extends HomeBinderNavigation{

	@ViewById(R.id.messageTabClickArea)
	protected Button button;
	
	@Override
	@AfterViews
	protected void afterViews()
	{
		super.afterViews();
		
	    // setBackground exists from API 16; older devices use the earlier setBackgroundDrawable
	    // with the same drawable.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	button.setBackground(getResources().getDrawable(R.drawable.bg_tab_yellow_sel));
	    } else {
	    	button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_yellow_sel));
	    }
	}
	
}
