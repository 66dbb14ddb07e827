/*
 * Builds the about screen. It inflates the about layout, fills in the app's version name, and
 * wires four rows so each opens a link string from resources in an external viewer. It then hands
 * the view to mainPage.showLayerPage. Two panels, aboutGroup and webViewGroup, share the screen,
 * and exactly one is visible at a time. handleBack consumes the back press only while the web
 * panel is showing, and switches back to the about panel.
 */
package com.gt.yahoo.auctions.page;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

public class AboutPage extends HomePage{
	
	private WebView webView;
	/**
	 * webViewGroup and aboutGroup are alternative panels; showWebView and hidWebView each make one
	 * visible and the other GONE.
	 */
	private View webViewGroup;
	private View aboutGroup;
	public AboutPage(MainPage mainPage) {
		super(mainPage);
	}

	@Override
	public void show(Bundle bundle) {
		
		View contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.page_about, null);
		// If the package lookup throws NameNotFoundException the exception is swallowed, so
		// versionName stays null and is passed to the version format string as is.
		String versionName = null;
		try {
		    versionName = getApplication().getPackageManager().getPackageInfo(getApplication()
		        .getPackageName(), 0).versionName;
		} catch(PackageManager.NameNotFoundException e) {
		}
		((TextView)contentView.findViewById(R.id.page_about_version_text)).setText(
		        getContext().getString(R.string.version, versionName));
		
		View versionView = contentView.findViewById(R.id.page_about_version);
		View theTermsOfServiceView = contentView.findViewById(R.id.page_about_the_terms_of_service_item);
		View allRightsReservedView = contentView.findViewById(R.id.page_about_all_rights_reserved_item);
		View privateRightPolicyView = contentView.findViewById(R.id.page_about_private_right_policy_item);
		
		
		webViewGroup = contentView.findViewById(R.id.page_abount_webview_group);
		aboutGroup = contentView.findViewById(R.id.page_about_group);
		webView = (WebView)contentView.findViewById(R.id.page_about_webview);
		
		// Each of the four rows parses its link string resource and starts an ACTION_VIEW intent,
		// so the system picks the app that opens the link.
		versionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Uri uri = Uri.parse(getContext().getString(R.string.version_links));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(it);
			}
		});
		
		theTermsOfServiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Uri uri = Uri.parse(getContext().getString(R.string.the_terms_of_service_links));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(it);
			}
		});
		
		allRightsReservedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Uri uri = Uri.parse(getContext().getString(R.string.all_rights_reserved_links));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(it);
			}
		});
		
		privateRightPolicyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Uri uri = Uri.parse(getContext().getString(R.string.private_right_policy_links));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(it);
			}
		});
		// The page is shown as a layer over the main page rather than as the content page.
		mainPage.showLayerPage(contentView);
	}

	private void showWebView() {
		aboutGroup.setVisibility(View.GONE);
		webViewGroup.setVisibility(View.VISIBLE);
	}
	private void hidWebView() {
		aboutGroup.setVisibility(View.VISIBLE);
		webViewGroup.setVisibility(View.GONE);
	}
	@Override
	public boolean handleBack() {
		// The null check covers a back press that arrives before show() has inflated the layout.
		if(webViewGroup != null && webViewGroup.getVisibility() == View.VISIBLE) {
			hidWebView();
			return true;
		}
		return false;
	}

   /**
    * Nothing is refreshed when the page is renewed.
    */
   @Override
    public void renew() {
    }
}
