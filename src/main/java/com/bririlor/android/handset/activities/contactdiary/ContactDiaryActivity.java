package com.bririlor.android.handset.activities.contactdiary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.vo.ContactDiaryEntryTypeVO;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts a single ContactDiaryFragment that edits one diary entry, and hands the entry back to the
 * caller under "edit".
 */
@EActivity (R.layout.simple_frame)
public class ContactDiaryActivity extends BaseActionBarActivity {

	@ViewById(R.id.content)
	protected FrameLayout tabletViewSelectedContent;
	private int sectionSelected;
	protected ContactDiaryEntryVO editedCDEntryVo;
	protected IdentityVO currentIdentity;
	protected ArrayList<ContactDiaryEntryTypeVO> contactDiaryTypesList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Saved state wins over intent extras, so in-progress edits survive recreation.
        if (savedInstanceState != null) { 
        	sectionSelected = savedInstanceState.getInt("DiaryEntryType");
        	editedCDEntryVo = savedInstanceState.getParcelable("edit");
        	currentIdentity = savedInstanceState.getParcelable("identity");
        	contactDiaryTypesList = savedInstanceState.getParcelableArrayList("entryTypesList");
        } else {
        	// Without an extra the section defaults to 0, which gets an empty options menu.
        	sectionSelected =  getIntent().getIntExtra("DiaryEntryType", 0);
        	editedCDEntryVo = getIntent().getParcelableExtra("edit");
        	currentIdentity = getIntent().getParcelableExtra("identity");
        	contactDiaryTypesList = getIntent().getParcelableArrayListExtra("entryTypesList");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("DiaryEntryType", sectionSelected);
    	outState.putParcelable("edit", editedCDEntryVo);
    	outState.putParcelable("identity", currentIdentity);
    	outState.putParcelableArrayList("entryTypesList", contactDiaryTypesList);
    }

	/**
	 * Called after view injection
	 */
	@AfterViews
	protected void afterViews() {
		// The content frame is hidden only when the layout provides it.
		if (tabletViewSelectedContent != null) {
			tabletViewSelectedContent.setVisibility(View.GONE);
		}
		if (!isOrientationJustChanged()) {  // Prevent duplicate fragments from being added on orientation change
			// The tag must match the lookup in storeValues(), which finds the fragment by this
			// simple class name.
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameContainer ,
						ContactDiaryFragment.newInstance(editedCDEntryVo, sectionSelected, currentIdentity, contactDiaryTypesList),
						ContactDiaryFragment.class.getSimpleName())
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.commit();
		}
	}

    // Section 0 gets no items, section 2 gets a menu without send, and every other section gets
    // compose and discard.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Need a different menu depending on the selected section type.
		switch (sectionSelected) {
		case 0:
			// Don't add any menu items so that user cannot do anything with this menu
			break;
		case 2:
			// Menu without a send action
            getMenuInflater().inflate(R.menu.new_message_no_send_menu, menu);
			break;
		default:
			// Compose and discard menu items
            getMenuInflater().inflate(R.menu.new_message_menu, menu);
			break;
		}
		
        return super.onCreateOptionsMenu(menu);             
	}

	@SuppressWarnings("deprecation")
	@OptionsItem(R.id.compose)
	public void handleCompose(MenuItem item) {
		// Tell the activity to not start the input method
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Verify that all required values have been completed
		boolean valid = storeValues(true);
		// When validation fails the activity stays open and nothing is returned.
		if (!valid) {
			// Values are not valid.  Tell user and do not save changes
			unableToSend();
		} else {
			// Valid.  Pass the values back via this activity's result intent.
			setResult(valid ? RESULT_OK : RESULT_FIRST_USER, new Intent().putExtra("edit", editedCDEntryVo));
            finish();
		}
	}

	@OptionsItem(R.id.discard)
	public void handleDiscard(MenuItem item) {
		// Only the positive button returns RESULT_CANCELED together with the entry. The negative
		// button just dismisses the dialog.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.confirm_header)
		.setMessage(R.string.evidence_delete_confirm_message)
		.setPositiveButton(R.string.confirm_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.putExtra("edit", editedCDEntryVo);
						setResult(RESULT_CANCELED, i);
						finish();
					}					
				})

		.setNegativeButton(R.string.confirm_no, null) 
		.show();
		
		
	} 
	
	@Override
	public void onBackPressed() {
		// Sections 0 and 2 leave with result code 678 and no data.
		if (sectionSelected == 2 || sectionSelected == 0) {
			// Discard action.
            setResult(678); // Tell controller to ignore this intent
            finish();
			
		} else {
			// Try to save changes and finish
			boolean valid = storeValues(false);
			// If storeValues reports failure, the back press is swallowed and the activity stays
			// open.
			if (valid) {
				Intent i = new Intent();
				i.putExtra("edit", editedCDEntryVo);
				// RESULT_FIRST_USER keeps a back-press save distinct from compose, which returns
				// RESULT_OK (-1).
				setResult(RESULT_FIRST_USER, i);  // Changes saved
				finish();		
			}
		}		
	}

    
    /**
     * Validate and store the values from the form.
     * 
     * @param validate
     * 								<code>boolean</code> indicating whether or not validation should be performed.
     * @return			<code>boolean</code> indicating whether or not validation passed
     */
    protected boolean storeValues(boolean validate) {
    	// The fragment exists only once afterViews() has committed it. A null lookup makes the
    	// next line throw NullPointerException.
    	ContactDiaryFragment fragment = (ContactDiaryFragment) getSupportFragmentManager().findFragmentByTag(ContactDiaryFragment.class.getSimpleName());
    	return fragment.storeValues(validate);
    }
}
