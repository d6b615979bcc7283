/*
 * Shows a URL in a WebView inside a CommonDialog, with a ProgressDialog spinner over page loads.
 * show() builds the spinner, the web view and the dialog only on its first call, so later calls
 * reshow the same dialog without reloading. The web view starts loading at once but stays hidden
 * until a page finishes. DialogWebViewClient drives the rest: it toggles the spinner, closes the
 * dialog on intercepted redirects, load errors or the app-request submit page, and cuts the access
 * token out of a login-success URL for the native onWebCallback.
 */
package com.dalrolio.ext;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrolio.ram.BattleAlert;

public class WebDialog  {
	
	/**
	 * Read only when the spinner is first built, so changing it later does not affect an existing
	 * spinner.
	 */
	public static String loading = "Loading...";

	private String mUrl = null;
	private String mFlag = null;
	private ProgressDialog mSpinner = null;
	private WebView mWebView = null;
	private CommonDialog mDialog = null;
	private Context theContext = null;
	
	/**
	 * Created on the thread that constructs the WebDialog, which must have a Looper; the delayed
	 * close runs on that thread.
	 */
	final Handler handler = new Handler();   
	  
	// Closes the dialog once, after a load error has been shown
	Runnable runnable = new Runnable() {   
	  
	    @Override  
	    public void run() {   
	    	handler.removeCallbacks(this); 
	    	mDialog.dismiss();
	    }   
	  
	};  
	
    /**
     * Only stores its arguments; nothing is built or loaded until show(), and flag is handed back
     * unchanged with the token.
     */
    public WebDialog(Context context, String url,String flag) {
        mUrl = url;
        mFlag = flag;
        theContext = context;
    }
    
    public void show() 
    {
    	if ( mSpinner == null) 
    	{
			mSpinner = new ProgressDialog(theContext);
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner.setMessage(loading);
		}
    	
    	if ( mWebView == null) 
    	{
			mWebView = new WebView(theContext);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new DialogWebViewClient());
			
			mWebView.loadUrl(mUrl);
			mWebView.setLayoutParams(CommonDialog.FILL);
			mWebView.setVisibility(View.INVISIBLE);
		}
    	
    	if ( mDialog == null) 
    	{
    		mDialog = new CommonDialog(theContext, mWebView);
    	}
    	
    	mDialog.show();
    }
    
    private class DialogWebViewClient extends WebViewClient 
	{
		private String m_baseUrl = null;

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) 
		{
			BattleAlert.log("Redirect URL: " + url);
			try
			{
				// Returning true stops the WebView from loading these URLs; a null url makes
				// indexOf throw and lands in the catch, which closes the dialog the same way.
				if(url.indexOf("elex://") >= 0 || url.indexOf("http://elex//") >= 0 )
				{
					mDialog.dismiss();
					return true;
				}
			}
			catch( Exception e )
			{
				mDialog.dismiss();
				return true;
			}
			return super.shouldOverrideUrlLoading(webview, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// While the spinner is up, the error text replaces its message and the dialog closes a
			// second later so the text stays readable; otherwise it closes at once.
			if( mSpinner.isShowing() ) {
				mSpinner.setMessage(description);
				handler.postDelayed(runnable, 1000); // 打开定时器  
			}
			else {
				mDialog.dismiss();
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// mUrl must hold at least 15 characters or substring throws here, before the spinner
			// is shown.
			m_baseUrl = mUrl.substring(0, 15);
			super.onPageStarted(view, url, favicon);
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mSpinner.isShowing()) {
				mSpinner.dismiss();
			}
			mWebView.setVisibility(View.VISIBLE);
			
			if (url.indexOf("m.facebook.com/dialog/app_requests/submit") != -1) {
				mDialog.dismiss();
			}
			else if (url.indexOf("www.facebook.com") != -1
					&& url.indexOf("login_success.html") != -1
					&& url.indexOf("#access_token") != -1)
			{
				// skip "#access_token=" to reach the token value
				int nStart  = url.indexOf("#access_token") + 14;
				// For ...login_success.html#access_token=ABC&expires_in=3600, nStart lands on A
				// and nEnd on the ampersand, giving ABC; without &expires_in the token runs to the
				// end of the url.
				int nEnd    = url.indexOf("&expires_in");
				if( nEnd == -1 ) {
					nEnd    = url.length();
				}
				
				String strToken = url.substring(nStart, nEnd);
				onWebCallback(strToken,mFlag);
				
				mDialog.dismiss();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
	}
    
    public native void onWebCallback(String strTag, String strMsg);
}
