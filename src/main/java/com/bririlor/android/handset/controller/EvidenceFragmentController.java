/*
 * Receiver for the evidence screen that handles GetNewUUID replies while EvidenceActivity_ is
 * current. A successful reply is handed as text to the EvidenceFragment. While the fragment's
 * setUUIDs returns true, a further GetNewUUIDIntent is started, so UUIDs are requested one reply
 * at a time. This stops when setUUIDs returns false or the fragment is not found.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.evidence.EvidenceActivity_;
import com.bririlor.android.handset.activities.evidence.EvidenceFragment;
import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.controller.response.GetAuthenticateResponseVO;
import com.bririlor.android.handset.util.Settings;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class EvidenceFragmentController extends BaseController {

	private Settings mSettings;
	
	protected GetAuthenticateResponseVO authResponseVO;
	
	@Override
	public void onReceive (final Context context, final Intent intent)
	{
		super.onReceive(context, intent);
		if(EvidenceActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName()))
		{
			// Cached on the first matching broadcast; its user's credentials supply the remote URL
			// for the follow-up requests.
			if(mSettings == null) mSettings = ((EvidenceActivity_) currentActivity).getSettings();
			if("GetNewUUID".equals(intent.getAction()))
			{
			    final BaseResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			    // A reply without a UUID (offline, or no answer) is a fault, not a cue to ask again.
			    if(responseVO == null || !responseVO.isSuccessful()) {
			        indicateFault("GetNewUUID");
			        return;
			    }
			    else
			    {
			        ((Activity)currentActivity).runOnUiThread(new Runnable()
			        {
			            @Override
			            public void run() {
			                // The fragment is looked up with its class simple name as the tag. If
			                // it is not attached, the reply is dropped and no further request is
			                // made.
			                EvidenceFragment mf = (EvidenceFragment) ((BaseActionBarActivity) currentActivity).getSupportFragmentManager().findFragmentByTag(EvidenceFragment.class.getSimpleName());
			                if(mf != null)
			                {
			                    // The whole reply is passed through toString(). A true result asks
			                    // for another UUID from the same remote URL.
			                    if(mf.setUUIDs(responseVO.toString()))
			                    {
			                        currentActivity.startService(new GetNewUUIDIntent(context, mSettings.getUser().getCredentials().getRemoteUrl()));
			                    }
			                }
			            }
			        });
			    }
			}
		    // This runs for every action that passed the activity check, except a failed
		    // GetNewUUID, which returns early.
		    indicateProgress(intent.getAction(), false);
		}
	}
	
}
