/*
 * Navigation fragment that reuses the HomeBinderNavigation layout and setup, then marks the diary
 * tab as selected by giving it the pink selected background.
 */
package com.bririlor.android.handset.activities.contactdiary;

import android.os.Build;
import android.widget.Button;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.home.HomeBinderNavigation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.home_binder_navigation)
public class ContactdiaryNavButtons extends HomeBinderNavigation {

    @ViewById(R.id.diaryTabClickArea)
    protected Button button;

    @Override
    @AfterViews
    protected void afterViews() {
        // The base setup runs first, so the background set below is not overwritten by it.
        super.afterViews();

        // Change the background to reflect the fact that the contact diary is
        // the current binder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(getResources().getDrawable(
                    R.drawable.bg_tab_pink_sel));
        } else {
            button.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_tab_pink_sel));
        }
    }
}
