package com.zenlarix.smartreach.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Plugin Capacitor para compartir texto directamente a una app concreta.
 *
 * Si se indica un paquete se intenta abrir esa app directamente; si no está
 * instalada o no acepta el texto, se recurre al selector de apps del sistema.
 */
@CapacitorPlugin(name = "CompartirDirecto")
public class CompartirDirectoPlugin extends Plugin {

    @PluginMethod
    public void compartir(PluginCall call) {
        String texto = call.getString("texto");
        String paquete = call.getString("paquete");
        // A blank or whitespace-only text is rejected before any intent is built, so neither share
        // attempt runs.
        if (texto == null || texto.trim().isEmpty()) {
            call.reject("Falta el texto a compartir");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, texto);
        // The plugin context may not be an activity, so starting without a new-task flag could
        // fail.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Intento 1: apuntado a la app concreta
        if (paquete != null && !paquete.isEmpty()) {
            // Targeting one package makes startActivity throw ActivityNotFoundException when that
            // app is absent or lacks a text/plain handler, which triggers the chooser fallback.
            intent.setPackage(paquete);
            try {
                getContext().startActivity(intent);
                JSObject ok = new JSObject();
                ok.put("abrioDirecto", true);
                call.resolve(ok);
                return;
            } catch (ActivityNotFoundException e) {
                // La app no está instalada o no admite compartir texto
                // -> quitamos el apuntado y probamos con el selector del sistema
                intent.setPackage(null);
            }
        }

        // Intento 2: selector de apps del sistema
        try {
            // The chooser is a fresh intent, so it needs its own new-task flag.
            Intent chooser = Intent.createChooser(intent, null);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(chooser);
            JSObject fb = new JSObject();
            fb.put("abrioDirecto", false);
            call.resolve(fb);
        } catch (ActivityNotFoundException e) {
            // Only reached when no installed app accepts text/plain sharing.
            call.reject("No se encontró ninguna app para compartir en este teléfono");
        }
    }
}
