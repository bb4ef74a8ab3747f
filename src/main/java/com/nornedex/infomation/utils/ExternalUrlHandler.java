/*
 * Decides whether a URL from a web view should be handed to another app. The URL is parsed as an
 * intent URI, and if no activity can take it, a store search for the named package is tried
 * instead. Otherwise web-like URLs leave only when a matching activity declares a data authority
 * and path, and other URIs are started directly.
 */
package com.nornedex.infomation.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;

import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalUrlHandler {
	static final Pattern urlPattern = Pattern
			.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|"
					+ "(?:.*:.*@))(.*)");

	private final Context context;

	public ExternalUrlHandler(Context context) {
		this.context = context;
	}

	public boolean handleUrl(WebView view, String url) {
		final Intent intent;
		try {
			// URI_INTENT_SCHEME accepts both plain URIs and the intent: form carrying extras and a
			// target package.
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException ex) {
			Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
			return false;
		}
		intent.setSelector(null);

		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			// try to find fallback
			String packagename = intent.getPackage();
			if (packagename != null) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://search?q=pname:" + packagename));
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			} else {
				return false;
			}
		} else {
			// Clearing the component and selector limits the launch to whatever matches the URI as
			// a browsable intent.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);

			if (view != null) {
				intent.putExtra(context.getPackageName() + ".Origin", 1);
			}

			// Matches http, https and file URLs, the inline, data, about and javascript schemes,
			// and any text with a colon before an @; a tel: URI does not match and is launched
			// directly.
			final Matcher matcher = urlPattern.matcher(url);
			if (!matcher.matches() || hasBrowsableFilter(intent)) {
				try {
					// Requires the context to be an Activity; a request code of -1 asks for no
					// result.
					if (((Activity) context).startActivityIfNeeded(intent, -1))
						return true;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * boolean true if filter exists, filter supports intent, filter has data
	 * authority & path specified
	 */
	private boolean hasBrowsableFilter(Intent intent) {
		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> resolved = pm
				.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
		if (resolved == null || resolved.isEmpty()) {
			return false;
		}

		for (ResolveInfo info : resolved) {
			final IntentFilter filter = info.filter;
			if (filter != null && filter.countDataAuthorities() != 0 && filter.countDataPaths() != 0) {
				return true;
			}
		}
		return false;
	}
}
