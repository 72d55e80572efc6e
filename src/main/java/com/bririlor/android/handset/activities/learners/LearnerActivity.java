/*
 * Shows one learner's screen by putting a LearnerFragment, built from an IdentityVO, into the
 * frame container. The identity comes from the "identity" intent extra on first creation and from
 * saved state after recreation, and onSaveInstanceState writes it back under the same key.
 * afterViews runs after onCreate and decides both whether the content frame stays visible and
 * whether a new fragment is added.
 */
package com.bririlor.android.handset.activities.learners;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.vo.user.IdentityVO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.simple_frame)
public class LearnerActivity extends BaseActionBarActivity {

  @ViewById(R.id.content) FrameLayout contentFrame;

  private IdentityVO currentIdentity;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state means the activity is being recreated, for example after rotation, so the flag
    // is set and afterViews will not add a second fragment.
    if(savedInstanceState != null)
    {
      setOrientationJustChanged(true); 
      currentIdentity = savedInstanceState.getParcelable("identity");      
    }else{ 
        currentIdentity = getIntent().getParcelableExtra("identity");
    }  
  }

  @Override
  public void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    // The key must match the one read in onCreate, or the identity is lost on recreation.
    out.putParcelable("identity", currentIdentity); 
  }

  @AfterViews protected void afterViews() {
    IdentityVO own = getSettings().getCurrentIdentity();
    // The content frame is hidden when settings hold no current identity, or when its user or
    // course uuid differs from the shown identity; TextUtils.equals treats two nulls as equal.
    if((own == null || !TextUtils.equals(own.getUuidUser(), currentIdentity.getUuidUser())
        || !TextUtils.equals(own.getUuidCourse(), currentIdentity.getUuidCourse())) && contentFrame != null)
    {
      contentFrame.setVisibility(View.GONE); 
    } 
    // After recreation the fragment manager restores the earlier LearnerFragment under its tag, so
    // only a fresh start adds one.
    if(!isOrientationJustChanged()) {
      getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.frameContainer, LearnerFragment.newInstance(currentIdentity), LearnerFragment.class.getSimpleName())
      .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
      .commit();
      indicateOffline();    
    } 
  }
}
