package com.bririlor.android.handset.activities.evidence;

import android.os.Build;
import android.widget.Button;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.home.HomeBinderNavigation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Evidence version of the binder navigation, showing the evidence tab as selected.
 */
@EFragment(R.layout.home_binder_navigation)
public class EvidenceNavButtons extends HomeBinderNavigation {


    /**
     * The evidence tab, which this subclass marks as selected.
     */
    @ViewById(R.id.evidenceTabClickArea)
    protected Button button;


    /**
     * setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
     * setBackgroundDrawable.
     */
    @AfterViews
    @Override
    protected void afterViews() {
        // The base setup runs first, so the selected background below is applied after it.
        super.afterViews();
        //Change current one clicked to selected background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            button.setBackground(getResources().getDrawable(R.drawable.bg_tab_turkoise_sel));
        } else {
            //noinspection deprecation
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_turkoise_sel));
        }
    }

}
