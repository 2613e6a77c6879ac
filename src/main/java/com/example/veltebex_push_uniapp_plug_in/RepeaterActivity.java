/*
 * Relays a push message that arrives as intent extras into the push SDK, then opens the app's
 * entry activity. onCreate reads title, content and URL into a TopPushMessage and hands it to the
 * SDK. onResume, which runs after onCreate, then launches the entry activity and finishes this
 * one.
 */
package com.example.veltebex_push_uniapp_plug_in;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;

import java.util.Objects;

/**
 * Reads the push message from the intent extras and hands it to the push SDK,
 * then starts the app's entry activity and finishes.
 */
public class RepeaterActivity extends Activity {

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Falls back to an empty Bundle when there are no extras, so the reads below yield ""
        // instead of failing.
        Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Log.d("data_uri_title", Objects.toString(bundle.get("title"), ""));
        Log.d("data_uri_content", Objects.toString(bundle.get("content"), ""));
        // The URL is logged under the same tag as content.
        Log.d("data_uri_content", Objects.toString(bundle.get("URL"), ""));

        TopPushMessage tpmsg = new TopPushMessage();
        tpmsg.setTitle(Objects.toString(bundle.get("title"), ""));
        tpmsg.setContent(Objects.toString(bundle.get("content"), ""));
        // The URL extra is carried in the description field; the plug-in module later exposes
        // description to JS as "url".
        tpmsg.setDescription(Objects.toString(bundle.get("URL"), ""));
        tpmsg.setMessageType(2);

        DMPushManager.receiveMessage(tpmsg);

    }

    @Override
    protected void onResume() {

        super.onResume();

        Class<?> PandoraEntry = null;

        try {

            // The entry activity is resolved by name through reflection rather than by a
            // compile-time class reference.
            PandoraEntry = Class.forName("io.dcloud.PandoraEntry");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(getApplicationContext(), PandoraEntry);
        Log.d("onResume", "readytostartMainActivity");
        startActivity(intent);
        // Finishing removes this relay activity from the back stack once the entry activity is
        // started.
        finish();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
