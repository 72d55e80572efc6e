package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririlor.android.handset.LAApplication;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.LoginActivity_;
import com.bririlor.android.handset.activities.WrapperActivity_;
import com.bririlor.android.handset.controller.db.GetAuthenticateDBIntent;
import com.bririlor.android.handset.controller.db.GetConfigDBIntent;
import com.bririlor.android.handset.controller.db.SetAuthenticateDBIntent;
import com.bririlor.android.handset.controller.db.SetConfigDBIntent;
import com.bririlor.android.handset.controller.response.GetAuthenticateResponseVO;
import com.bririlor.android.handset.controller.response.GetConfigResponseVO;
import com.bririlor.android.handset.controller.response.GetRemoteURLResponseVO;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.user.CredentialsVO;
import com.bririlor.android.handset.vo.user.UserVO;

import org.androidannotations.annotations.EReceiver;

/**
 * 
 * Handles LoginActivity responses once The service returns
 *
 */
@EReceiver
public class LoginActivityController extends BroadcastReceiver {
	private static final String TAG = LoginActivityController.class.getSimpleName();	
	protected GetAuthenticateResponseVO 	authResponseVO	= null;
	/**
	 * Context of the activity shown when the first broadcast arrived; it is resolved once from the
	 * application and reused for every later response.
	 */
	protected Context 						currentActivity;
	private Settings mSettings;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the first broadcast looks up the activity, so the receiver stays bound to that one
		// activity afterwards.
		if(currentActivity == null)
			currentActivity = ((LAApplication)context).getCurrentActivity();

		// Handle all responses here
		// Similar to onActivityResult and any routing to different activities must be handled here
		// If the class has any requests that have 3 parts GetX, SetXDB and SetX those responses must be handled here
		if(!"indicateProgress".equalsIgnoreCase(intent.getAction())){
			// Settings come from the login screen, so currentActivity must be a LoginActivity_
			// here or the cast fails.
			if(mSettings == null)
				mSettings = ((LoginActivity_)currentActivity).getSettings();
			// --- Authentication
	
			// Step 1: GetRemoteURL
			if("GetRemoteURL".equals(intent.getAction())){
				GetRemoteURLResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				CredentialsVO credentialsParcel = intent.getParcelableExtra("package");
				// The credentials from this broadcast are passed on, now carrying the remote URL,
				// so the authenticate step can reach the server.
				if(responseVO.isSuccessful()){
					//We got the remote and now we can log in
					credentialsParcel.setRemoteUrl(responseVO.getValue());
					currentActivity.startService(new GetAuthenticateIntent(currentActivity, credentialsParcel));
				} else { // We must be offline authentication
					indicateFault("GetRemoteURL");
					
					// The stored login is tried only in offline mode; otherwise the flow stops
					// once the fault is shown.
					if (mSettings.isOffline())
						currentActivity.startService(new GetAuthenticateDBIntent(context, credentialsParcel));
				}
			// Step 2: Authenticate
			} else if("Authenticate".equals(intent.getAction())){
	
				// If it succeeded set the parcelable otherwise call the Authenticate local
				this.authResponseVO = intent.getParcelableExtra("responseParcel");
	
				// On failure, the credentials carried in the response are checked against the
				// stored login instead.
				if(authResponseVO.isSuccessful()){
					UserVO user = authResponseVO.getValue();
					// The user goes into settings first because the save step reads it back from
					// there.
					mSettings.setUser(user);
					// Step 3: SetAuthenticate
					currentActivity.startService(new SetAuthenticateDBIntent(context, mSettings.getUser()));
				} else {
					currentActivity.startService(new GetAuthenticateDBIntent(context, authResponseVO.getCred()));
				}
			}
			else if("GetAuthenticateDB".equals(intent.getAction())){

				// If a stored user was found set it and load the stored config
				UserVO user = intent.getParcelableExtra("responseParcel");
	
				if(user != null){
					mSettings.setUser(user);
					currentActivity.startService(new GetConfigDBIntent(context, mSettings.getUser()));
				}

				// Otherwise call the indicateFault() method with the appropriate failure: online, the
				// server refused the login; offline, it was never stored
				else indicateFault(mSettings.isOffline() ? "GetAuthenticateDB" : "Authenticate");
			}
			else if("SetAuthenticateDB".equals(intent.getAction())){

				UserVO user = intent.getParcelableExtra("responseParcel");
				
				// The user returned by the save step replaces the one in settings before config is
				// requested from the server.
				mSettings.setUser(user);
				
				// Now that we are logged in lets load any data we need
				currentActivity.startService(new GetConfigIntent(context, mSettings.getUser()));
			}
	
			// Step 4: GetConfig
			else if("GetConfig".equals(intent.getAction()) || "GetConfigDB".equals(intent.getAction())){
				// Both the remote and the stored config replies use this extra key, not
				// responseParcel.
				GetConfigResponseVO responseVO = intent.getParcelableExtra("getConfigResponseParcel");
				if (responseVO.isSuccessful()){
					
					//Create Contact Diary List
					mSettings.setDiaryType(responseVO.getContactdiaryentrytypeslist());
					
					// If we were successfull then lets set the config into the DB
					if("GetConfig".equals(intent.getAction())){
						// Only config fetched from the server is written back; config read from
						// the database is not saved again.
						currentActivity.startService(new SetConfigDBIntent(context, responseVO, mSettings.getUser()));
					}
					// For now on success lets move on 

					((LoginActivity_)currentActivity).getProgressDialog().dismiss();
					// Move on to the main screen
					currentActivity.startActivity(new Intent(currentActivity, WrapperActivity_.class));

				} else {
					// The action decides which branch of indicateFault runs, GetConfig or
					// GetConfigDB.
					indicateFault(intent.getAction());
				}
			}
		}
	}

	/**
	 * Shows the failure of the given action on the login screen.
	 */
	protected void indicateFault(final String failure) {

		((Activity)currentActivity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Lets clear any errors or progress dialogs if they were there
				((LoginActivity_)currentActivity).getProgressDialog().dismiss();
				// GetRemoteURL and GetConfigDB only dismiss the progress dialog and show no
				// message.
				if ("GetRemoteURL".equals(failure)){
				
				} else if ("Authenticate".equals(failure)){
					// not able to authenticate with valid usr and pwd
					((LoginActivity_)currentActivity).setErrorMsg(currentActivity.getResources().getString(R.string.login_text_wrong_password));
	
				} else if ("GetAuthenticateDB".equals(failure)){
					// no valid user and pwd that has authenticated already prior to launching
					((LoginActivity_)currentActivity).setErrorMsg(currentActivity.getResources().getString(R.string.login_no_net_first_time));
				} else if ("GetConfig".equals(failure)){

					// Show the server error in the progress dialog
					((LoginActivity_)currentActivity).getProgressDialog().setTitle(R.string.dialog_error);
					((LoginActivity_)currentActivity).getProgressDialog().setMessage(currentActivity.getResources().getString(R.string.error_server));
					((LoginActivity_)currentActivity).getProgressDialog().setCancelable(true);
					((LoginActivity_)currentActivity).getProgressDialog().setCanceledOnTouchOutside(true);
					  ((LoginActivity_)currentActivity).getProgressDialog().show();
					
				} else if ("GetConfigDB".equals(failure)){
					
				}
			}
		});

	}


}
