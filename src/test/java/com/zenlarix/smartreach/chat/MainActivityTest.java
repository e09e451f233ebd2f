/*
 * Robolectric tests that boot the app's launcher activity as a Capacitor bridge, send the page's
 * "compartir" call to the CompartirDirecto plugin through the WebView's JavaScript interface, and
 * check which intent is started and what answer goes back to the page. A test first registers fake
 * receiving apps in the shared package manager, then calls the share helper. The helper builds the
 * bridge, posts the message, waits for the bridge thread, then drains the main looper before
 * reading the answer.
 */
package com.zenlarix.smartreach.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.MessageHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Start of Intent.toUri(0) for a text/plain SEND intent with FLAG_ACTIVITY_NEW_TASK
     * (0x10000000); tests append the package and text extras and ";end".
     */
    private static final String ENVIO = "#Intent;action=android.intent.action.SEND;type=text/plain;launchFlags=0x10000000;";

    private final Application app = RuntimeEnvironment.getApplication();

    private Bridge arrancar() throws Exception {
        // Gives the shadow a current WebView package before the activity is built, so code that
        // asks for the installed WebView gets one.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Intent lanzar = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Uses the manifest's launcher entry rather than a fixed class; asSubclass throws if that
        // class is not an Activity.
        Class<? extends Activity> actividad = Class.forName(lanzar.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through its start-up lifecycle; the cast fails unless the
        // launcher is a BridgeActivity.
        return ((BridgeActivity) Robolectric.buildActivity(actividad, lanzar).setup().get()).getBridge();
    }

    private void instalar(String paquete, IntentFilter filtro) {
        // startActivity resolves implicit intents only against filters carrying CATEGORY_DEFAULT.
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        // For "com.ejemplo.chat" this makes the component
        // com.ejemplo.chat/com.ejemplo.chat.Actividad.
        ComponentName actividad = new ComponentName(paquete, paquete + ".Actividad");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(actividad);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(actividad, filtro);
    }

    // Posts the page's call on the bridge and returns the answer that it evaluates on the WebView.
    private String compartir(String opciones) throws Exception {
        // Starting an activity that no registered filter matches now throws, so the plugin's
        // fallback and error paths run.
        shadowOf(app).checkActivities(true);
        Bridge bridge = arrancar();
        ((MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge")).postMessage(
                "{\"type\":\"message\",\"callbackId\":\"1\",\"pluginId\":\"CompartirDirecto\",\"methodName\":\"compartir\",\"options\":" + opciones + "}");
        // The bridge runs plugin calls on its own thread; a task queued after the message runs
        // only once the call is handled, failing the test after 10 seconds.
        CountDownLatch hecho = new CountDownLatch(1);
        bridge.execute(hecho::countDown);
        assertTrue(hecho.await(10, TimeUnit.SECONDS));
        // Runs work posted back to the main thread, such as evaluating the answer on the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void arrancaElPuenteConElPluginYLaPagina() throws Exception {
        Bridge bridge = arrancar();
        assertNotNull(bridge.getPlugin("CompartirDirecto"));
        assertEquals("https://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void comparteDirectoALaAppIndicada() throws Exception {
        instalar("com.ejemplo.chat", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        String respuesta = compartir("{\"texto\":\"Hola\",\"paquete\":\"com.ejemplo.chat\"}");
        assertEquals(ENVIO + "package=com.ejemplo.chat;S.android.intent.extra.TEXT=Hola;end", shadowOf(app).getNextStartedActivity().toUri(0));
        assertTrue(respuesta.contains("\"abrioDirecto\":true"));
    }

    @Test
    public void sinLaAppUsaElSelector() throws Exception {
        // Only a chooser handler exists, so sending straight to the missing package cannot
        // resolve.
        instalar("com.ejemplo.selector", new IntentFilter(Intent.ACTION_CHOOSER));
        String respuesta = compartir("{\"texto\":\"Hola\",\"paquete\":\"com.no.instalada\"}");
        Intent selector = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        assertTrue((selector.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The wrapped SEND intent has no package, unlike the direct case.
        assertEquals(ENVIO + "S.android.intent.extra.TEXT=Hola;end", selector.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).toUri(0));
        assertTrue(respuesta.contains("\"abrioDirecto\":false"));
    }

    @Test
    public void rechazaSinTextoOSinNadieQueLoReciba() throws Exception {
        // No SEND handler is installed yet and no package is given, so nothing can receive the
        // text.
        assertTrue(compartir("{\"texto\":\"Hola\"}").contains("No se encontró ninguna app para compartir en este teléfono"));
        instalar("com.ejemplo.chat", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        // Text of only spaces is rejected even though a matching app is now installed.
        assertTrue(compartir("{\"texto\":\"   \",\"paquete\":\"com.ejemplo.chat\"}").contains("Falta el texto a compartir"));
        // Neither rejected call started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
