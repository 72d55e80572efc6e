/*
 * Shows the terms and conditions page in a WebView, feeding load progress to the window and
 * showing load errors as a short toast.
 */
package com.bririlor.android.handset.activities.settings;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.web_view)
public class TnCActivity extends BaseActionBarActivity {
	@ViewById(R.id.webWiew)
	protected WebView mWebView;
	
	@AfterViews
	protected void afterViews(){
		final Activity activity = this;
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0 to 100 while the window progress runs 0 to 10000, so 50
				// percent becomes 5000.
				activity.setProgress(progress * 100);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// The toast shows the WebView's own error description.
				Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});
	
		// The page is fetched from the network each time views are set up, so it needs a
		// connection.
		mWebView
				.loadUrl("http://system.vendor.example/modules/terms-and-conditions/terms-and-conditions-V3.html");
	}
}
