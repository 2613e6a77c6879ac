/*
 * Shows a dialog that cannot be cancelled, with a message built from the caller's content followed
 * by two string resources, an optional title and snapshot bitmap, and a 20-second countdown.
 * Button taps go to the OnCloseListener, with true for submit and false for cancel. When the
 * countdown ends and the dialog is still showing, it dismisses itself and stops ringing through
 * LinphoneManager, while the back key finishes the host Activity instead of closing the dialog.
 */
package com.veltebex.vphone.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltebex.vphone.R;

import org.linphone.LinphoneManager;

public class CommomDialog extends Dialog implements
        View.OnClickListener {

    /**
     * context must be an Activity, because onBackPressed casts it. content and bm are only read
     * when the views are set up in onCreate.
     */
    public CommomDialog(Context context, int themeResId, String content, Bitmap bm, OnCloseListener listener) {
        super(context, themeResId);
        this.context = context;
        this.content = content;
        this.bm = bm;
        this.listener = listener;
    }

    private OnCloseListener listener;
    private String positiveName;
    private String negativeName;
    private String content;
    private String title;
    private Bitmap bm;
    private Context context;
    private Button submitBtn;
    private Button cancelBtn;
    private TextView contentTxt;
    private TextView titleTxt;
    private TextView countDown;
    private ImageView snapPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_dialog_commom);
        //close the touch outside view
        setCanceledOnTouchOutside(false);
        //close the touch key 'back'
        setCancelable(false);
        // init the components
        initView();
    }

    /**
     * Takes effect only if called before the dialog is first created, since the title is applied
     * once in initView from onCreate. Returns this for chaining.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void onBackPressed() {
        // Throws ClassCastException if the dialog was built with a context that is not an
        // Activity.
        Activity act = (Activity) context;
        act.finish();
    }

    private void initView() {
        countDown = findViewById(R.id.tv_count_down);
        contentTxt = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        submitBtn = findViewById(R.id.submit);
        snapPhoto = findViewById(R.id.iv_snapPhoto);
        submitBtn.setOnClickListener(this);
        cancelBtn = findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(this);
        // For example, content "Unit 3 " gives "Unit 3 " plus the request string, a blank line,
        // then the connection string. Null or empty content leaves the layout's default text.
        if (!TextUtils.isEmpty(content)) {
            StringBuffer c = new StringBuffer();
            c.append(content);
            c.append(context.getResources().getString(R.string.dm_request_to_open_the_door)).append("\n\n");
            c.append(context.getResources().getString(R.string.dm_the_call_is_in_the_connection));
            contentTxt.setText(c);
        }
        if (!TextUtils.isEmpty(positiveName)) {
            submitBtn.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelBtn.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        if (null != bm) {
            snapPhoto.setImageBitmap(bm);
        }
        //for 20s call data dialog will auto dimiss
        CountDownTimer count = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long l) {
                // Converts the remaining milliseconds to whole seconds, truncating, then pads to
                // two digits: 9500 ms gives 9, shown as "09s", and 15000 ms gives "15s".
                String time = String.valueOf(l / 1000);
                if (time.length() == 1) {
                    time = "0" + time;
                }
                countDown.setText(time + "s");
            }

            @Override
            public void onFinish() {
                // Guards against the dialog having already been closed by a button or by the host;
                // in that case ringing is left alone.
                if (isShowing()) {
                    dismiss();
                    LinphoneManager.getInstance().stopRinging();
                }
            }
        };
        count.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            // Cancel dismisses the dialog itself after notifying the listener. Submit only
            // notifies, so any dismissal is up to the listener.
            this.dismiss();
        } else if (id == R.id.submit) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        }
    }

    /**
     * define the close action
     */
    public interface OnCloseListener {
        /**
         * dialog is this CommomDialog; confirm is true for the submit button and false for cancel.
         */
        void onClick(Dialog dialog, boolean confirm);
    }
}
