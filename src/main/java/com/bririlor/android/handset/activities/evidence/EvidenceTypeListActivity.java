/*
 * Lets the user tick evidence types and hands the ticked list back to the caller when Back is
 * pressed. The list comes from saved state, or else from the "responseParcel" intent extra. If it
 * is empty, sync starts a database service, whose answer arrives as a "getEvidenceTypesDB" local
 * broadcast at the controller registered in onResume. The adapter writes each tick into the list
 * elements themselves, so the list returned as the result carries the selections.
 */
package com.bririlor.android.handset.activities.evidence;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.ListView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.EvidenceTypeListActivityController_;
import com.bririlor.android.handset.controller.db.IndexEvidenceTypeDBIntent;
import com.bririlor.android.handset.controller.response.ISelectableListElement;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

/**
 * Provide a list of evidence types that can be selected.
 */
@EActivity(R.layout.list_view)
@OptionsMenu(R.menu.sync_menu)
public class EvidenceTypeListActivity extends BaseActionBarActivity {

    /**
     * The saved instance state Bundle key under which the list content is stored.
     */
    public static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    @ViewById(android.R.id.list)
    public ListView listView;
    public List<ISelectableListElement> listViewContent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Despite its name, this key holds the whole list content written by
            // onSaveInstanceState.
            listViewContent = savedInstanceState.getParcelableArrayList(STATE_SELECTED_POSITION);
        }else{
            if(listViewContent == null) {
                listViewContent = getIntent().getParcelableArrayListExtra("responseParcel");
            }
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialize the current list content.
        outState.putParcelableArrayList(STATE_SELECTED_POSITION, (ArrayList) listViewContent);
    }

    @AfterViews
    protected void afterViews() {
        // The adapter wraps listViewContent directly, so checkbox changes update the same elements
        // that onBackPressed returns.
        listView.setAdapter(new SelectableTypeListAdapter(getSupportActionBar().getThemedContext(), R.layout.selectable_list_item, listViewContent));
        listView.setBackgroundColor(Color.WHITE);
        // Only an empty list triggers a load; a list passed in by the caller is shown as it is.
        if(listViewContent.size() == 0) {
            sync(false);
        }
        IdentityVO currentIdentity = getIntent().getParcelableExtra("identity");
        // Users in the Trainer group see the identity's forename and surname joined by a space as
        // the subtitle. Other users see the course name, but only when they have more than one
        // identity.
        if("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName())){
            getSupportActionBar().setSubtitle(new StringBuilder(currentIdentity.getSzForename()).append(" ").append(currentIdentity.getSzSurname()));
        }else if(getSettings().getIdentitiesSize() > 1){
            getSupportActionBar().setSubtitle(currentIdentity.getSzCourseName());
        }
    }

    @Override
        public void onResume() {
            // A new controller is created on each resume and assigned before super.onResume runs.
            // It is then registered for the "getEvidenceTypesDB" broadcast that the sync service
            // answers.
            receiver = new EvidenceTypeListActivityController_(); //Gets evidence types from dB
            super.onResume();
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    receiver, new IntentFilter("getEvidenceTypesDB"));
        }


    @Override
    public void sync(boolean synchDeep) {
        // synchDeep is not used, so every sync indexes the evidence types for the current user.
        startService(new IndexEvidenceTypeDBIntent(this, getSettings().getUser()));
    }

    @Override
    public void onBackPressed() {
        /*hide the soft keyboard*/
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent i = new Intent();

        // Returns the list under the same "responseParcel" key used to receive it, so the caller
        // reads the selections back with one key.
        i.putParcelableArrayListExtra("responseParcel", (ArrayList) listViewContent);

        setResult(RESULT_OK, i);
        finish();
    }

}
