/*
 * Starts MainActivity under Robolectric, takes its Capacitor Bridge, and asks the bridge's local
 * server to serve the URL the WebView last loaded, checking that the returned page contains
 * "nativeBridge".
 */
package edu.umich.michigan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import com.getcapacitor.Bridge;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startsBridgeAndServesApp() throws Exception {
    // Registers a current WebView package with a version name before activity setup, so code that
    // queries it then finds one.
    PackageInfo webView = new PackageInfo();
    webView.versionName = "120.0";
    ShadowWebView.setCurrentWebViewPackage(webView);
    Bridge bridge = Robolectric.setupActivity(MainActivity.class).getBridge();
    Uri url = Uri.parse(shadowOf(bridge.getWebView()).getLastLoadedUrl() + "/");
    // A dynamic proxy stands in for the request: getUrl returns the parsed URL, and every other
    // method returns an empty map, such as getRequestHeaders.
    Object request = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {WebResourceRequest.class},
        (p, m, a) -> m.getName().equals("getUrl") ? url : new java.util.HashMap<>());
    byte[] page = bridge.getLocalServer().shouldInterceptRequest((WebResourceRequest) request).getData().readAllBytes();
    assertTrue(new String(page).contains("nativeBridge"));
  }
}
