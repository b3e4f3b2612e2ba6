/*
 * WebView that loads a web app by URL and calls the app's JavaScript functions by building a
 * javascript: URL from a function name and Java arguments. configure gives an instance a
 * transparent background and reports the network as available to the page. Both loading methods
 * request focus after loading.
 */
package com.gartaria.android.device.webapp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class GartaRiaWebView extends WebView implements IGartaRiaWebView {

    private static final String TAG = "GartaRiaWebView";

    public GartaRiaWebView(Context context) {
        super(context);
    }

    public GartaRiaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GartaRiaWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public static GartaRiaWebView configure(GartaRiaWebView mWebView) {
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Sets the page's navigator.onLine to true, whatever the real connection state.
        mWebView.setNetworkAvailable(true); // control network for the web app

        return mWebView;
    }

    @Override
    public void loadTargetApp(String url) {
        loadUrl(url);
        requestFocus();
    }

    @Override
    public void callJavascriptFunction(String methodName, Object... params) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:");
        stringBuilder.append(methodName);
        stringBuilder.append("(");
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            if (param == null) {
                stringBuilder.append("null");
            } else if (param instanceof int[]) {
                // int arrays are not passed: their slot holds undefined
                stringBuilder.append("undefined");
            } else if (param instanceof Number) {
                // int, float, etc...
                stringBuilder.append(param.toString());
            } else {
                stringBuilder.append("'");
                // Backslashes are escaped first, so the backslashes added for quotes and line
                // breaks are not doubled and the text stays inside the single-quoted JavaScript
                // literal.
                stringBuilder.append(param.toString()
                        .replace("\\", "\\\\")
                        .replace("'", "\\'")
                        .replace("\n", "\\n")
                        .replace("\r", "\\r"));
                stringBuilder.append("'");
            }
            if (i < params.length - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(")");
        stringBuilder.append(";");
        String cmd = stringBuilder.toString();
        Log.d(TAG, "Calling " + cmd);
        loadUrl(cmd);
        requestFocus();
        Log.d(TAG, "Refresh html: " + cmd);
    }
}
