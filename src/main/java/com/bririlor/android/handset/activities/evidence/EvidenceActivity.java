/*
 * Activity that hosts an EvidenceFragment for editing one EvidenceVO and returns the result to its
 * caller. It takes the page type, identity, evidence and group from saved state or intent extras,
 * and creates an empty evidence when none is given. Compose validates through the fragment and
 * returns the evidence with RESULT_OK. Discard asks for confirmation and returns RESULT_CANCELED.
 * Back returns code 678 for group 2; otherwise it stores without validation and returns
 * RESULT_FIRST_USER. storeValues finds the fragment by the tag afterViews gave it.
 */
package com.bririlor.android.handset.activities.evidence;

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
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.simple_frame)
public class EvidenceActivity extends BaseActionBarActivity {
	
	 @ViewById(R.id.content)
     protected FrameLayout tabletViewSelectedContent;
    
	 protected EvidenceVO editedEvidenceVo;
	 
	 /**
	  * Read from "pgType", defaulting to 1. Value 3 allows the identity to be taken from the
	  * evidence's owner.
	  */
	 private int currentPageType;

	 private IdentityVO currentIdentity;
	 
	 /**
	  * Read from "evType", defaulting to 0. Group 2 selects the no-send menu and the short back
	  * path.
	  */
	 protected int evidenceGroup;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			currentPageType = savedInstanceState.getInt("pgType");
			currentIdentity = savedInstanceState.getParcelable("identity");
			editedEvidenceVo = savedInstanceState.getParcelable("edit");
			evidenceGroup = savedInstanceState.getInt("evType");
		} else {
			currentPageType = getIntent().getIntExtra("pgType", 1);
			currentIdentity = getIntent().getParcelableExtra("identity");
			editedEvidenceVo = getIntent().getParcelableExtra("edit");
			evidenceGroup = getIntent().getIntExtra("evType", 0);
		}

        // without an identity, take the owner of the edited evidence
		if(currentPageType==3 && currentIdentity==null){
            currentIdentity = editedEvidenceVo.getOwner();
        }

		// When no evidence was passed, a new one owned by the current identity is created, so
		// later code can rely on a non-null editedEvidenceVo.
		if (editedEvidenceVo == null) {
			editedEvidenceVo = new EvidenceVO().setOwner(currentIdentity);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pgType", currentPageType);
		outState.putParcelable("identity", currentIdentity);
		outState.putParcelable("edit", editedEvidenceVo);
		outState.putInt("evType", evidenceGroup);
	}

	@AfterViews
	protected void afterViews() {

		if (tabletViewSelectedContent != null) {
            tabletViewSelectedContent.setVisibility(View.GONE);
        }
		
		// While isOrientationJustChanged() is true, no new fragment is added, and whatever the
		// manager already holds under the tag is kept.
		if (!isOrientationJustChanged()) {
			// The tag used here is the one storeValues looks the fragment up by.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.frameContainer,
							EvidenceFragment.newInstance(currentIdentity,
									currentPageType, evidenceGroup,
									editedEvidenceVo),
							EvidenceFragment.class.getSimpleName())
					.setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		if (evidenceGroup == 2)
			getMenuInflater().inflate(R.menu.new_message_no_send_menu, menu);
		else
			getMenuInflater().inflate(R.menu.new_message_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@OptionsItem(R.id.menu_item_compose)
	public void handleCompose(MenuItem item) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The fragment validates before the result is built. The returned "pgType" becomes 2 when
		// getDtObservation() is non-null and 1 otherwise, replacing the incoming page type.
		boolean valid = this.storeValues(true);
		int dataTypeCommingFromMixedType = editedEvidenceVo.getDtObservation() != null ? 2
				: 1;
		if (!valid) {
			unableToSend();
		} else {
			// This branch is only reached when valid is true, so the result code is RESULT_OK.
			setResult(valid ? RESULT_OK : RESULT_FIRST_USER, new Intent().putExtra("edit", editedEvidenceVo)
                    .putExtra("pgType", dataTypeCommingFromMixedType));
			finish();
		}
	}

	@OptionsItem(R.id.menu_item_discard)
	public void handleDiscard(MenuItem item) {
   	 // The negative button has no listener, so "no" only dismisses the dialog.
   	 new AlertDialog.Builder(this)
     .setIcon(android.R.drawable.ic_dialog_alert)
     .setTitle(R.string.confirm_header)
     .setMessage(R.string.evidence_delete_confirm_message)
     .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) { 
        	 Intent i = new Intent();
             i.putExtra("edit", editedEvidenceVo);
             setResult(RESULT_CANCELED, i);
        	 finish();
         }

     })
     .setNegativeButton(R.string.confirm_no, null)
     .show();
	}

	public void onBackPressed() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Group 2 returns code 678 with no data and does not store values. Other groups store
		// without validation and return the evidence and the original page type.
		if (evidenceGroup == 2) {
			setResult(678);
			finish();
		} else {
			storeValues(false);
			Intent i = new Intent();
			i.putExtra("edit", editedEvidenceVo);
			i.putExtra("pgType", currentPageType);
			setResult(RESULT_FIRST_USER, i);
			finish();
		}
	}

	/**
	 * Stores the values of the evidence fragment.
	 * @param validate whether the values are validated
	 * @return the fragment's result
	 */
	protected boolean storeValues(boolean validate) {
		// Returns null if no fragment was added under this tag, and the next line then throws.
		EvidenceFragment mf = (EvidenceFragment)getSupportFragmentManager().findFragmentByTag(EvidenceFragment.class.getSimpleName());
		return mf.storeValues(validate);
	}	
}
