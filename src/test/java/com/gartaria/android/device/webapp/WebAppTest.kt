/*
 * Checks how AppPathParser and ConfigAppPathToUrl turn config app paths into URLs, and which
 * exception each bad path raises. Paths starting with `$0` to `$4` pick a base, and a path with no
 * prefix becomes an http URL. Files are written under Robolectric's external storage directory,
 * and ShadowEnvironment sets the storage state before parsing. The last test checks
 * GartaRiaWebView's setup, page loading and the javascript: URLs built for function calls.
 */
package com.gartaria.android.device.webapp

import android.graphics.Color
import android.net.Uri
import android.os.Environment
import com.gartaria.android.device.webapp.exception.AppFileNotFoundException
import com.gartaria.android.device.webapp.exception.InvalidConfigAppException
import com.gartaria.android.device.webapp.exception.NoExternalStorageAvailable
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebAppTest {

    /**
     * Creates the file and its parent folders, so the parser finds a real file.
     */
    private fun appFile(relative: String): File =
        File(Environment.getExternalStorageDirectory(), relative).apply {
            parentFile!!.mkdirs()
            writeText("<html></html>")
        }

    /**
     * The fail() AssertionError is itself caught, and it is rethrown because it is not an E unless
     * E is AssertionError.
     */
    private inline fun <reified E : Throwable> assertThrows(block: () -> Unit) {
        try {
            block()
            fail("expected " + E::class.simpleName)
        } catch (e: Throwable) {
            if (e !is E) throw e
        }
    }

    @Test
    fun appPathsBecomeUrls() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val internal = appFile("GartaRia/app/index.html")
        val external = appFile("ext/index.html")

        // `$0` is expected to point into the "GartaRia" folder on external storage.
        val internalUrl = AppPathParser("\$0/app/index.html").getURL()
        val uri = Uri.parse(internalUrl)
        assertEquals("file", uri.scheme)
        // Compared as canonical files, because the URL's path form may differ from the File's.
        assertEquals(internal.canonicalFile, File(uri.path!!).canonicalFile)

        // `$1` followed by an id becomes a user URL on the cloud host.
        assertEquals("http://user.cloud.example/users/42/app", AppPathParser("\$1/42/app").getURL())
        assertEquals("http://example.com/app", AppPathParser("\$2/example.com/app").getURL())
        assertEquals("https://example.com/app", AppPathParser("\$2/https://example.com/app").getURL())
        assertEquals("file:///" + external.absolutePath, AppPathParser("\$3/ext/index.html").getURL())
        // `$4` maps into the app's android_asset folder.
        assertEquals("file:///android_asset/app/index.html", AppPathParser("\$4/app/index.html").getURL())
        assertEquals("http://example.com", AppPathParser("example.com").getURL())
    }

    @Test
    fun badAppPathsRaiseTheirExceptions() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // A `$0` path to a file that does not exist raises AppFileNotFoundException, and an empty
        // path raises InvalidConfigAppException.
        assertThrows<AppFileNotFoundException> { ConfigAppPathToUrl.createFromConfigPath("\$0/missing/index.html") }
        assertThrows<InvalidConfigAppException> { ConfigAppPathToUrl.createFromConfigPath("") }
        // getURLWithDefault returns the given default instead of throwing for the missing file.
        assertEquals("fallback", AppPathParser("\$0/missing.html").getURLWithDefault("fallback"))

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        // With storage removed, an external `$3` path raises NoExternalStorageAvailable.
        assertThrows<NoExternalStorageAvailable> { ConfigAppPathToUrl.createFromConfigPath("\$3/ext/index.html") }
    }

    @Test
    fun webViewLoadsTheAppAndCallsJavascript() {
        val webView = GartaRiaWebView.configure(GartaRiaWebView(RuntimeEnvironment.getApplication()))
        // configure() is expected to make the view's background transparent.
        assertEquals(Color.TRANSPARENT, shadowOf(webView).backgroundColor)

        webView.loadTargetApp("file:///android_asset/index.html")
        assertEquals("file:///android_asset/index.html", shadowOf(webView).lastLoadedUrl)

        webView.callJavascriptFunction("onValue", 12, null, "it's\\ a\nline", 1.5)
        // Numbers and null are written as they are, and strings are single-quoted with backslash,
        // quote and newline escaped: `it's\ a` plus a newline plus `line` becomes `'it\'s\\
        // a\nline'`.
        assertEquals("javascript:onValue(12,null,'it\\'s\\\\ a\\nline',1.5);", shadowOf(webView).lastLoadedUrl)
        webView.callJavascriptFunction("onValues", intArrayOf(1), 2)
        // An argument type the builder does not handle, such as IntArray, becomes `undefined`, and
        // the remaining arguments follow.
        assertEquals("javascript:onValues(undefined,2);", shadowOf(webView).lastLoadedUrl)
    }
}
