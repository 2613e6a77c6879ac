package com.example.veltebex_push_uniapp_plug_in;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;

/**
 * Reads the push message from the query parameters of the launching URI and
 * hands it to the push SDK, then starts the app's entry activity and finishes.
 */

public class MessageActivity extends Activity {
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        TopPushMessage message = new TopPushMessage();
        message.setTitle(intent.getData().getQueryParameter("title"));
        message.setContent(intent.getData().getQueryParameter("content"));
        message.setDescription(intent.getData().getQueryParameter("url"));
        message.setMessageType(2);

        DMPushManager.receiveMessage(message);

    }

    @Override
    protected void onResume() {
        super.onResume();

        Class<?> PandoraEntry = null;

        try {

            PandoraEntry = Class.forName("io.dcloud.PandoraEntry");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(getApplicationContext(), PandoraEntry);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
