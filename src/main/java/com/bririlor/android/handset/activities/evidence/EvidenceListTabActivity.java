/*
 * Plain activity shown with the list_view layout; its findViewById override only delegates to the
 * superclass.
 */
package com.bririlor.android.handset.activities.evidence;

import android.app.Activity;
import android.view.View;

import com.bririlor.android.handset.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.list_view)
public class EvidenceListTabActivity extends Activity {

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
