package com.zenlarix.smartreach.chat;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrar el plugin de compartido directo antes de inicializar el puente
        registerPlugin(CompartirDirectoPlugin.class);
        // Plugins must be registered before super.onCreate, which initializes the bridge and loads
        // its plugin list.
        super.onCreate(savedInstanceState);
    }
}
