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

        TopPushMessage TopPushMessage = new TopPushMessage();
        TopPushMessage.setTitle(intent.getData().getQueryParameter("title"));
        TopPushMessage.setContent(intent.getData().getQueryParameter("content"));
        TopPushMessage.setDescription(intent.getData().getQueryParameter("url"));
        TopPushMessage.setMessageType(2);

        DMPushManager.receiveMessage(TopPushMessage);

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
