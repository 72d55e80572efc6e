/*
 * Builds the settings screen from two lists: fixed contact and terms entries, and on/off options
 * read from default shared preferences. The option list is created in onCreate, either restored
 * from saved state or built from the settings_checklist keys, and then shown in afterViews
 * together with the app version. Tapping a contact entry starts an email chooser, a phone call or
 * the terms screen.
 */
package com.bririlor.android.handset.activities.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.android.handset.BaseCheckAdapter;
import com.bririlor.android.handset.BaseCheckItem;
import com.bririlor.android.handset.BaseNavAdapter;
import com.bririlor.android.handset.BaseNavItem;
import com.bririlor.android.handset.IBaseNavItem;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.response.ISelectableListElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.settings_activity)
@OptionsMenu(R.menu.logout_menu)
public class SettingsActivity extends BaseActionBarActivity {
	@ViewById(R.id.settings_nav_list)
	protected ListView settingsListView;
	
	@ViewById(R.id.settings_check_list)
	protected ListView checkListView;

	@ViewById(R.id.info_version)
	TextView version;

	protected List<IBaseNavItem> mSettingsList;

	protected ISelectableListElement[] mCheckList;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			Parcelable[] saved = savedInstanceState.getParcelableArray("checkList");
			// getParcelableArray returns Parcelable[], so the elements are copied into a typed
			// array; casting the array itself would throw ClassCastException.
			mCheckList = Arrays.copyOf(saved, saved.length, ISelectableListElement[].class);
		} else{
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			String[] checklist = getResources().getStringArray(
					R.array.settings_checklist);
			mCheckList = new ISelectableListElement[checklist.length];
			for (int i = 0; i < checklist.length; i++) {
				// Each string is both the label and the preference key, and a key never stored
				// reads as false.
				mCheckList[i] = BaseCheckItem.create(checklist[i],
						sp.getBoolean(checklist[i], false));
			}	
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelableArray("checkList", mCheckList);
	}
	
	@AfterViews
	protected void afterViews() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// On lookup failure the trace is printed and the version label is left empty.
			version.setText(getResources().getString(R.string.settings_version) + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
		}
		// The order of these entries must match the cases in navItemClick: 0 email, 1 phone, 2
		// terms.
		this.mSettingsList = new ArrayList<IBaseNavItem>();
		mSettingsList.add(BaseNavItem.create(R.string.settings_email,
				R.drawable.ic_messages));

		mSettingsList.add(BaseNavItem.create(R.string.settings_phone,
				android.R.drawable.ic_menu_call));
		
		mSettingsList.add(BaseNavItem.create(R.string.settings_tsandcs,
				android.R.drawable.ic_menu_agenda));

		settingsListView.setAdapter(new BaseNavAdapter(getSupportActionBar()
				.getThemedContext(), R.layout.base_nav_row, android.R.id.text1,
				mSettingsList));
		
		// The option list gets no adapter when settings_checklist is empty.
		if(mCheckList.length > 0){
			checkListView.setAdapter(new BaseCheckAdapter(getSupportActionBar()
					.getThemedContext(), R.layout.selectable_list_item, mCheckList));
		}
		
		indicateOffline();
	}
	
	@ItemClick(R.id.settings_nav_list)
	protected void navItemClick(int position) {
		switch (position) {
		case 0:
			Intent i = new Intent(Intent.ACTION_SEND);
			// The mailto URI with plain text type targets mail apps, and the chooser lets the user
			// pick one.
			i.setDataAndType(Uri.parse("mailto:"), "text/plain");
			i.putExtra(Intent.EXTRA_EMAIL,
					new String[] { getResources().getString(R.string.settings_email) });
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.settings_email_title));
			
			startActivity(Intent.createChooser(i, "Send Email..."));
			break;
		case 1:
			// ACTION_CALL dials straight away and needs the CALL_PHONE permission, unlike
			// ACTION_DIAL.
			Intent j = new Intent(Intent.ACTION_CALL);
			j.setData(Uri.parse("tel:" + getResources().getString(R.string.settings_phone)));
			startActivity(j);
			break;
		case 2:
			// The AndroidAnnotations subclass must be started so its layout and views are
			// injected.
			startActivity(new Intent(this, TnCActivity_.class));
			break;
		default:
			break;
		}
	}
}
