/*
 * Hides page chrome such as top bars and app-download banners on a handful of mobile sites by
 * running JavaScript in the page after a delay. injectPageCleanup tests the URL against each site
 * pattern and schedules the matching script through runScript or runScriptDelayed. Both share one
 * main-thread Handler, and each scheduling call first clears every pending task on it, so when
 * calls come within the delay only the script from the latest call runs.
 */
package com.nornedex.infomation.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import java.util.regex.Pattern;

/**
 * Injects JavaScript that hides headers and app banners on some mobile sites.
 */
public class WebViewScripts {
    /**
     * A single Handler on the main looper serves every WebView, so scripts run on the UI thread
     * and one call's scheduling cancels another call's pending script.
     */
    final static Handler mainHandler = new Handler(Looper.getMainLooper());;
    public static void injectPageCleanup(WebView webView, String url) {
        // Each check is independent, so a URL matching more than one pattern would schedule
        // several scripts, and only the last one scheduled would run.
        if (isWeiboUrl(url)) {
            // Scripts begin with "javascript:" so the same string also works through loadUrl on
            // older systems; each wraps its work in a function that runs immediately.
            String js_1 = "javascript: (function() {\n"
                    + "    var classElements = document.getElementsByClassName(\"lite-topbar lite-page-top\");\n"
                    + "    for (var i = 0; i < classElements.length; i++) {\n"
                    + "        classElements[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "    var classElements2 = document.getElementsByClassName(\"lite-page-editor\");\n"
                    + "    for (var i = 0; i < classElements2.length; i++) {\n"
                    + "        classElements2[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "    var classElements3 = document.getElementsByClassName(\"main\");\n"
                    + "    for (var i = 0; i < classElements3.length; i++) {\n"
                    + "        classElements3[i].style['margin-top'] = 0;\n"
                    + "    }\n"
                    + "\n"
                    + "})();";
            runScript(webView, js_1);
        }

        if (isZuiyouUrl(url)) {
            String js_1 = "javascript: (function() {\n"
                    + "    var classElements = document.getElementsByClassName(\"header\");\n"
                    + "    for (var i = 0; i < classElements.length; i++) {\n"
                    + "        classElements[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "    var classElements2 = document.getElementsByClassName(\"InviteBar\");\n"
                    + "    for (var i = 0; i < classElements2.length; i++) {\n"
                    + "        classElements2[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "    var parent = document.querySelector(\".SharePostPage\");\n"
                    + "    parent.removeChild(parent.lastChild);\n"
                    + "\n"
                    + "})();";
            runScript(webView, js_1);
        }
        if (isSogouUrl(url)) {
            String js_1 = "javascript: (function() {\n"
                    + "    var classElements = document.getElementsByClassName(\"ldapp ldapp-ios-an\");\n"
                    + "    for (var i = 0; i < classElements.length; i++) {\n"
                    + "        classElements[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "    var classElements2 = document.getElementById(\"ClickAPPContainer\");\n"
                    + "    classElements2.style.display = \"none\";\n"
                    + "\n"
                    + "})();";
            runScript(webView, js_1);
        }
        // This site's script is scheduled after 1000 ms instead of the 500 ms that runScript uses.
        if (isJikeUrl(url)) {
            String js_1 = "javascript: (function() {\n"
                    + "    var classElements = document.getElementsByClassName(\"top-banner__transition-wrap b\");\n"
                    + "    for (var i = 0; i < classElements.length; i++) {\n"
                    + "        classElements[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "    var classElements2 = document.getElementsByClassName(\"bottom-banner b\");\n"
                    + "    for (var i = 0; i < classElements2.length; i++) {\n"
                    + "        classElements2[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "\n"
                    + "    var classElements3 = document.getElementsByClassName(\"app-open-button jk-button\");\n"
                    + "    for (var i = 0; i < classElements3.length; i++) {\n"
                    + "        classElements3[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "\n"
                    + "})();";
            runScriptDelayed(1000, webView, js_1);
        }
        if (isToutiaoUrl(url)) {
            String js_1 = "javascript: (function() {\n"
                    + "    var classElements = document.getElementsByClassName(\"news-banner-container\");\n"
                    + "    for (var i = 0; i < classElements.length; i++) {\n"
                    + "        classElements[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "    var classElements2 = document.getElementsByClassName(\"bottom-banner-container\");\n"
                    + "    for (var i = 0; i < classElements2.length; i++) {\n"
                    + "        classElements2[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "\n"
                    + "    var classElements3 = document.getElementsByClassName(\"download-text\");\n"
                    + "    for (var i = 0; i < classElements3.length; i++) {\n"
                    + "        classElements3[i].style.display = \"none\";\n"
                    + "    }\n"
                    + "\n"
                    + "})();";
            runScript(webView, js_1);
        }
    }

    // Cancels any pending script before scheduling this one.
    public static void runScriptDelayed(long delayMilis, final WebView webView, final String script) {
        try {
            // Removing all callbacks and messages, not just this runnable, makes each call replace
            // whatever script was still pending.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // From API 19, evaluateJavascript runs the script without navigating; below
                    // that it is loaded as a "javascript:" URL. A null view or script is skipped.
                    if (webView != null && script != null) if (Build.VERSION.SDK_INT >= 19)
                        webView.evaluateJavascript(script, null);
                    else webView.loadUrl(script);

                }
            }, delayMilis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void runScript(WebView webView, String script) {
        // Fixed default delay of 500 ms after the call.
        runScriptDelayed(500, webView, script);
    }

    public static boolean isWeiboUrl(String url) {
        // find() accepts a match anywhere in the string, and http*[a-z] matches both "http" and
        // "https"; each site check below compiles its pattern anew on every call.
        Pattern expression = Pattern.compile("http*[a-z]://m.weibo.cn[\\s\\S]*");
        return expression.matcher(url).find();
    }

    public static boolean isZuiyouUrl(String url) {
        Pattern expression = Pattern.compile("http*[a-z]://share.izuiyou.com[\\s\\S]*");
        return expression.matcher(url).find();
    }

    public static boolean isSogouUrl(String url) {
        Pattern expression = Pattern.compile("http*[a-z]://ld.sogou.com/m[\\s\\S]*");
        return expression.matcher(url).find();
    }

    public static boolean isJikeUrl(String url) {
        Pattern expression = Pattern.compile("http*[a-z]://m.okjike.com[\\s\\S]*");
        return expression.matcher(url).find();
    }

    public static boolean isToutiaoUrl(String url) {
        Pattern expression = Pattern.compile("http*[a-z]://m.toutiao.com[\\s\\S]*");
        return expression.matcher(url).find();
    }
}
