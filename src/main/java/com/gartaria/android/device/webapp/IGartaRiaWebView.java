/*
 * Lets callers load a web app by URL and call its JavaScript functions by name with arguments.
 */
package com.gartaria.android.device.webapp;

public interface IGartaRiaWebView {

    void loadTargetApp(String url);
    void callJavascriptFunction(String functionName, Object... args);

}
