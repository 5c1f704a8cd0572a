/*
 * Handles two WebView events. On a certificate error it shows a continue/cancel dialog on the main
 * activity. On link navigation it opens mailto: links as an email intent built from the parsed
 * recipient, subject, body and cc. All other URLs are loaded by hand in the same WebView. Because
 * shouldOverrideUrlLoading always returns true, the WebView never continues a navigation on its
 * own.
 */
package com.ixteza.precious;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PreciousWebViewClient extends WebViewClient {
	
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler,
			SslError e) {
		
		// Get the top activity
		final PreciousUiActivity activity =  PreciousJNI.GetMainActivity();
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setMessage(R.string.notification_error_ssl_cert_invalid);
		builder.setPositiveButton("continue",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Ignore SSL certificate errors
						handler.proceed();
					}
				});
		builder.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel request
						handler.cancel();
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	   public boolean shouldOverrideUrlLoading(WebView view, String url){
	       // Only links with the mailto: scheme are turned into an email intent; every other
	       // scheme is loaded in the same view.
	       if(url.startsWith("mailto:")){
	           // To send mail when clicked mailto: links

	           Activity activity = PreciousJNI.GetMainActivity();
	           // With no main activity the link is dropped: no intent is sent and the page stays
	           // as it is.
	           if(activity != null) {
	               MailTo mailTo = MailTo.parse(url);
	               String to = mailTo.getTo();
	               String subject = mailTo.getSubject();
	               String body = mailTo.getBody();
	               String cc = mailTo.getCc();
	               Intent intent = new Intent(Intent.ACTION_SEND);
	               // EXTRA_EMAIL and EXTRA_CC take string arrays, so the single parsed address is
	               // wrapped; a missing cc is passed as null rather than as an empty array.
	               intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
	               intent.putExtra(Intent.EXTRA_TEXT, body);
	               intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	               intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
	               // The message/rfc822 type makes the chooser offer apps that handle email
	               // messages.
	               intent.setType("message/rfc822");
	               activity.startActivity(intent);

	               view.reload();
	           }
	       } else {
	           view.loadUrl(url);
	       }

	       // Returning true hands the navigation to the code above, which is why the non-mailto
	       // case must call loadUrl itself.
	       return true;
	   }
}
