package com.example.veltebex_push_uniapp_plug_in;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;

/**
 * Reads the push message from the intent extras and hands it to the push SDK,
 * then starts the app's entry activity.
 */
public class RepeaterActivity extends Activity {

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        Log.d("data_uri_title", bundle.get("title").toString());
        Log.d("data_uri_content", bundle.get("content").toString());
        Log.d("data_uri_content", bundle.get("URL").toString());

        TopPushMessage tpmsg = new TopPushMessage();
        tpmsg.setTitle(bundle.get("title").toString());
        tpmsg.setContent(bundle.get("content").toString());
        tpmsg.setDescription(bundle.get("URL").toString());
        tpmsg.setMessageType(2);

        DMPushManager.receiveMessage(tpmsg);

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
        Log.d("onResume", "readytostartMainActivity");
        startActivity(intent);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
