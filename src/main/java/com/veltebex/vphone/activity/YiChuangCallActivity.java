/*
 * Full-screen intercom call screen: onCreate binds the views and reads the call type, name,
 * account and account type from the launching Intent, then setupCall prepares an incoming call
 * (type 0) or an outgoing one (type 1). Both types ask the open-door target device over HTTP to
 * start an MJPEG stream and show the returned URL in a WebView; type 1 falls back to a SIP video
 * call when no stream URL comes back. A call-state listener, registered while the screen is
 * resumed, shows the video surface and finishes the screen on release. Buttons open the door,
 * mute, answer, hang up and edit quick replies, which are kept in a private JSON file; sending a
 * reply or opening the door schedules a hang-up two seconds later through uiHandler.
 */
package com.veltebex.vphone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltebex.vphone.R;
import com.veltebex.vphone.adapter.QuickReplyAdapter;
import com.veltebex.vphone.config.DMCallState;
import com.veltebex.vphone.http.HttpHelper;
import com.veltebex.vphone.utils.DMSPUtils;
import com.veltebex.vphone.http.ToastUtil;
import com.veltebex.vphone.entity.VideoDeviceEntity;
import com.veltebex.vphone.handler.Run;
import com.veltebex.vphone.handler.runable.Action;
import com.veltebex.vphone.inter.DMModelCallBack.DMCallStateListener;
import com.veltebex.vphone.inter.DMVPhoneManager;
import com.veltebex.vphone.inter.DMVPhoneModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.BluetoothManager;
import org.linphone.LinphoneManager;

public class YiChuangCallActivity extends Activity implements View.OnClickListener{

	/**
	 * Intent extra "type": 0 sets up an incoming call, 1 an outgoing call, and -1 means the extra
	 * was missing.
	 */
	private int callType;
	private static String logTag = "YCCallActivity";
	private String callerName;
	private String callerAccount;

	/**
	 * Intent extra "accountType", default 2; passed on to callAccount and to the account-based
	 * sendTextMessage.
	 */
	private int accountType;
	private LinearLayout placeholderLayout = null;
	private SurfaceView videoSurface;
	private SurfaceView captureSurface;

	/**
	 * True while sound is on; toggleMute flips it and derives both the speaker and the microphone
	 * mute state from it.
	 */
	private boolean speakerOn = true;
	/**
	 * Set by showCallingState once setupCall has placed a SIP call, so answerCall does not dial a
	 * second time for type 1.
	 */
	private boolean directCallStarted = false;
	private LinearLayout endCallLayout;
	private LinearLayout answerCallLayout;
	private LinearLayout openDoorLayout;
	private LinearLayout muteLayout;

	private ImageView captureImage;

	private TextView titleText;
	private ImageView muteIcon;
	private Button exitButton;
	private TextView muteText;

	private WebView mjWebView;

	private boolean callConnected;
	private SeekBar volumeSeekBar;
	/**
	 * Last progress reported by the seek bar; it is saved and sent to the manager only when the
	 * user lets go of the thumb.
	 */
	private int volumeLevel;
	private RecyclerView quickReplyList;

	/**
	 * Backing list held by quickReplyAdapter; it is changed in place on the UI thread so
	 * notifyDataSetChanged sees the new contents.
	 */
	private List<String> quickReplies = new ArrayList<>();

	QuickReplyAdapter quickReplyAdapter;

	//快捷回复
	private ImageView quickReplySetting;
	/**
	 * True once the MJPEG stream is loaded into the WebView; StreamsRunning then leaves the SIP
	 * video surface hidden.
	 */
	private boolean videoStarted = false;
	/**
	 * Open-door target whose MJPEG stream started for a type 1 call; answerCall dials it over SIP
	 * when the user answers.
	 */
	private String deviceAddress;

	// 删除item 窗口
	private List<String> dialogReplies;
	/**
	 * Main-looper handler where message 1 hangs up. It is posted with a 2000 ms delay after a
	 * quick reply or a door opening, and cleared in hangUp and onDestroy so a pending message
	 * cannot fire on a finished screen.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					hangUp();
					break;
			}
		}
	};

	/**
	 * Fills the screen for the call type, then wires the controls both types share. Type 0 titles
	 * the screen with the connected device's name, else the display name, and shows the device
	 * snapshot. Type 1 uses the Intent name; with an open-door target, the stream request decides
	 * between MJPEG viewing and a SIP video call to that target, and with no target callAccount
	 * dials the account directly. The volume bar, quick-reply list and saved mute state are then
	 * restored.
	 */
	private void setupCall(int callType){
		if(callType == 0){
			String alias = DMVPhoneModel.getDisplayName(this);
			VideoDeviceEntity videoDevice = DMVPhoneModel.getCurConnDevice();
			if(videoDevice.dev_name != null && videoDevice.dev_name.length()>0){
				titleText.setText(videoDevice.dev_name);
			}else {
				if(alias != null && alias.length() > 0){
					titleText.setText(alias);
				}
			}
			if(videoDevice.bitmap != null){
				captureImage.setImageBitmap(videoDevice.bitmap);
			}

			callConnected = true;
			this.callerAccount = DMVPhoneModel.getCallFromAccount();
			Log.e(logTag, "getCallFromAccount:"+callerAccount);
			final String deviceIp = DMVPhoneManager.getInstance().getOpenDoorTarget();
			Log.e(logTag,"拿到查询设备的ip：" + deviceIp);
			if(deviceIp != null && deviceIp.length()>0){
				Run.onBackground(new Action() {
					@Override
					public void call() {
						JSONObject object = HttpHelper.httpGetJson("http://"+deviceIp.split(":")[0]+":18790/doorphone","operation=STARTMJPEG&pwd=DEVICE_PASSWORD",1000,1000);
						Log.e(logTag,"查询MJ结果：" + object);
						try {
							// Waits 500 ms after the reply before touching the UI; an interrupt is
							// only logged and the method carries on.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// optInt returns 0 when "ret" is absent, so a reply without it also
						// passes; a null reply leaves the device snapshot on screen.
						if(object != null && object.optInt("ret") == 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String url = object.optString("url");
									Log.e(logTag,"拿到MJ的地址：" + url);
									if(url != null && url.length()>0) {
										mjWebView.setVisibility(View.VISIBLE);
										WebSettings webSettings = mjWebView.getSettings();
										// Wide viewport plus overview mode scale the stream page
										// to fit the WebView's width.
										webSettings.setUseWideViewPort(true);
										webSettings.setLoadWithOverviewMode(true);
										mjWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
										mjWebView.loadUrl(url);
										videoStarted = true;
										captureImage.setVisibility(View.GONE);
									}
								}
							});

						}
					}
				});
			}
		}else if(callType == 1){
			titleText.setText(callerName);
			// Without an account nothing is dialled and only a toast appears, though the controls
			// below are still wired.
			if(this.callerAccount != null && callerAccount.length() > 0){
				final String deviceIp = DMVPhoneManager.getInstance().getOpenDoorTarget();
				Log.e(logTag,"拿到查询设备的ip：" + deviceIp);
				if(deviceIp != null && deviceIp.length()>0){
					Run.onBackground(new Action() {
						@Override
						public void call() {
						JSONObject object = HttpHelper.httpGetJson("http://"+deviceIp.split(":")[0]+":18790/doorphone","operation=STARTMJPEG&pwd=DEVICE_PASSWORD",1000,1000);
						Log.e(logTag,"查询MJ结果：" + object);
						// Any failure to get a stream (null reply, non-zero ret or an empty url)
						// ends in a SIP video call to the target instead.
						if(object != null && object.optInt("ret") == 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String url = object.optString("url");
									Log.e(logTag,"拿到MJ的地址：" + url);
									if(url != null && url.length()>0) {
										mjWebView.setVisibility(View.VISIBLE);
										WebSettings webSettings = mjWebView.getSettings();
										webSettings.setUseWideViewPort(true);
										webSettings.setLoadWithOverviewMode(true);
										mjWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
										mjWebView.loadUrl(url);
										videoStarted = true;
										captureImage.setVisibility(View.GONE);

										// SIP video is switched off because the MJPEG stream
										// already supplies the picture; the call itself waits
										// until answerCall dials deviceAddress.
										DMVPhoneModel.enableVideo(YiChuangCallActivity.this,false);
										deviceAddress = deviceIp;
									}else {
										DMVPhoneModel.enableVideo(YiChuangCallActivity.this,true);
										// Local call straight to the target's SIP URI;
										// showCallingState then marks it placed so answerCall will
										// not dial again.
										DMVPhoneModel.callAccountWithLocal("sip:"+deviceIp,"");
										showCallingState();
									}
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DMVPhoneModel.enableVideo(YiChuangCallActivity.this,true);
									DMVPhoneModel.callAccountWithLocal("sip:"+deviceIp,"");
									showCallingState();
								}
							});
						}
						}
					});
				}else {
					// No open-door target: the Intent account is dialled through the model with
					// accountType.
					DMVPhoneModel.callAccount(callerAccount, accountType);
					showCallingState();
				}
			}else {
				ToastUtil.show(this, "对讲账号为空");
			}
		}
		answerCallLayout.setOnClickListener(this);

		volumeSeekBar.getProgressDrawable().setColorFilter(Color.parseColor("#FFFFFF"),PorterDuff.Mode.SRC_IN);
		// Saved volume under "dm_volume", 60 on first use.
		int saveVolume = DMSPUtils.getInt("dm_volume",60,this);
		volumeSeekBar.setProgress(saveVolume);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.e(logTag,"onProgressChanged " + progress);
				volumeLevel = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 保存音量
				DMSPUtils.put("dm_volume", volumeLevel, YiChuangCallActivity.this);
				DMVPhoneManager.getInstance().notifyVolumeChanged(volumeLevel);
			}
		});

		//快捷回复列表
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		// Horizontal strip of replies; the adapter is handed quickReplies itself, so
		// loadQuickReplies can fill it after this point.
		quickReplyList.setLayoutManager(linearLayoutManager);
		quickReplyAdapter = new QuickReplyAdapter(quickReplies, quickReplyListener);
		quickReplyList.setAdapter(quickReplyAdapter);

		//恢复静音设置
		int isMute = DMSPUtils.getInt("dm_voice_ds",this);
		// Saved flag "dm_voice_ds" of 0 means sound on. Since speakerOn starts true, any other
		// value is restored by one toggleMute call, which flips it to false and saves 1 again.
		if(isMute == 0){
			DMVPhoneModel.muteMicro(false);
		}else {
			toggleMute();
		}

		//加载快捷回复
		loadQuickReplies();

	}

	/**
	 * Switches the bottom bar from Answer to End call and records that a call was placed directly.
	 */
	private void showCallingState() {
		directCallStarted = true;
		answerCallLayout.setVisibility(View.GONE);
		endCallLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads quick_reply.json, a JSON array of strings in the app's files directory, on a worker
	 * thread and appends its entries to quickReplies on the UI thread. If the file does not exist,
	 * three default replies are used; a read or parse error leaves the list empty. Entries are
	 * appended, not replaced, so a second call would duplicate them.
	 */
	private void loadQuickReplies() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(getFilesDir(), "quick_reply.json");
				if (file.exists()) {
					try {
						Log.e("test","loadJsonData");
						StringBuilder jsonBuilder = new StringBuilder();
						FileInputStream fis = openFileInput("quick_reply.json");
						InputStreamReader isr = new InputStreamReader(fis);
						BufferedReader br = new BufferedReader(isr);
						String line = "";
						// Lines are joined without separators, which keeps the JSON valid because
						// its line breaks are only whitespace.
						while ((line = br.readLine()) != null) {
							jsonBuilder.append(line);
						}
						br.close();
						Log.e("test","loadJsonData1 "+jsonBuilder.toString());
						JSONArray jsonArray = new JSONArray(jsonBuilder.toString());
						List<String> loaded = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							loaded.add(jsonArray.getString(i));
						}
						// The list is built off-thread and handed over in one step, so the
						// adapter's list changes only on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								quickReplies.addAll(loaded);
								quickReplyAdapter.notifyDataSetChanged();
							}
						});
					} catch (IOException | JSONException e) {
						e.printStackTrace();
					}
				}else {
					String[] arrays = {"请稍等","现在不方便，请稍后联系","快递请放门口"};
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							quickReplies.addAll(Arrays.asList(arrays));
							quickReplyAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Sends the tapped reply and schedules a hang-up 2 s later. Type 1 with an open-door target
	 * sends SIP text to that target, type 1 without one uses the account and accountType, and type
	 * 0 sends to callerAccount. The success toast is shown without checking any result.
	 */
	private QuickReplyAdapter.QuickReplyListener quickReplyListener = new QuickReplyAdapter.QuickReplyListener() {
		@Override
		public void onQuickReply(String message) {
			if(callerAccount != null && callerAccount.length()>0){
				if (callType == 1) {
					String target = DMVPhoneManager.getInstance().getOpenDoorTarget();
					Log.e(logTag,"拿到查询设备的ip：" + target);
					if(target!=null && target.length()>0){
						DMVPhoneManager.getInstance().sendTextToSip(message,"sip:"+target);
					}else {
						DMVPhoneModel.sendTextMessage(YiChuangCallActivity.this,callerAccount,message,accountType);
					}
				}else {
					DMVPhoneModel.sendTextMessage(message, callerAccount);
				}
				ToastUtil.show(YiChuangCallActivity.this,"发送成功");

				uiHandler.sendEmptyMessageDelayed(1,2000);
			}else {
				ToastUtil.show(YiChuangCallActivity.this,"发送失败，对讲账号为空");
			}
		}
	};

	/**
	 * Set once media flows; decides whether a release of a type 1 call means the other side is
	 * offline, and whether muting must still stop the ringing.
	 */
	private boolean streamsRunning = false;
	/**
	 * StreamsRunning shows the SIP video surface unless MJPEG is already playing, and hides the
	 * snapshot. CallReleased finishes the screen, except for a type 1 call that never reached
	 * StreamsRunning, where it only shows an offline toast and keeps the screen open.
	 */
	DMCallStateListener callStateListener = new DMCallStateListener() {
		@Override
		public void callState(DMCallState state, String message) {
			Log.d("CallStateLis calling", "value=" + state.value() + ",message=" + message);
			if (state == DMCallState.Connected) {
				callConnected = true;
			}else if (state == DMCallState.OutgoingRinging) {
				callConnected = true;
			}
			else if (state == DMCallState.StreamsRunning) {
				streamsRunning = true;
				if(!videoStarted) {
					videoSurface.setVisibility(View.VISIBLE);
				}
				captureImage.setVisibility(View.GONE);
				callConnected = true;

			} else if (state == DMCallState.Error) {
				callConnected = false;

			} else if (state == DMCallState.CallEnd) {
				callConnected = false;
			} else if (state == DMCallState.CallReleased) {
				callConnected = false;
				if (callType == 1 && !streamsRunning) {
					ToastUtil.show(YiChuangCallActivity.this, "对方不在线");
				}else {
					YiChuangCallActivity.this.finish();
				}
			} }
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// With an active call the model opens the door and its return code is shown, 0 meaning
		// success. Without one, a control text goes over SIP to the open-door target if one is
		// known, and a remote open is requested for the pending serial number. Either way the
		// screen hangs up 2 s later.
		if (id == R.id.opendoor_ly) {// 开门
			if(DMVPhoneModel.hasCall()){
				int errorCode = DMVPhoneModel.openDoor();
				String tip = errorCode==0?"开门成功":"开门失败："+errorCode;
				ToastUtil.show(this,tip);
			}else {
				String target = DMVPhoneManager.getInstance().getOpenDoorTarget();
				if(target!=null && target.length()>0){
					DMVPhoneManager.getInstance().sendTextToSip("ControlDevice:1:5:DEVICE_KEY","sip:"+target);
				}
				DMVPhoneManager.getInstance().remoteOpenDoor(DMVPhoneManager.getInstance().getPendingOpenDoorSn());
			}
			uiHandler.sendEmptyMessageDelayed(1,2000);
		}else if(id == R.id.end_call_ly){
			hangUp();
		}else if (id == R.id.mute_ly) { // 静音
			toggleMute();
		}else if (id == R.id.answer_call_ly) { // 接听
			answerCall();
		}else if (id == R.id.exit_btn) { // 退出
			hangUp();
		}else if(id == R.id.quick_reply_setting){
			showQuickReplyDialog();
		}
	}

	/**
	 * If the MJPEG view is showing, asks the target on a worker thread to stop the stream, whose
	 * reply is only logged, then calls refuseCall on the model and finishes the screen.
	 */
	private void hangUp() {
		if(mjWebView.getVisibility() == View.VISIBLE){
			Run.onBackground(new Action() {
				@Override
				public void call() {
					JSONObject object = HttpHelper.httpGetJson("http://"+DMVPhoneManager.getInstance().getOpenDoorTarget().split(":")[0]+":18790/doorphone","operation=STOPTMJPEG&pwd=DEVICE_PASSWORD",1000,1000);
					Log.e(logTag,"关闭MJ结果：" + object);
				}
			});
		}
		DMVPhoneModel.refuseCall();
		YiChuangCallActivity.this.finish();
		// Drops any delayed hang-up still queued so it does not run again after this one.
		uiHandler.removeMessages(1);
	}

	/**
	 * Writes quickReplies as a JSON array over quick_reply.json in private mode on the calling
	 * thread, here the UI thread from the dialog's Save button; toasts report success or the
	 * exception message. An empty list saves "[]", so the next load shows no replies instead of
	 * the defaults.
	 */
	private void saveQuickReplies() {
		try {
			JSONArray jsonArray = new JSONArray();
			if (quickReplies != null && quickReplies.size() > 0) {
				for (String reply : quickReplies) {
					jsonArray.put(reply);
				}
			}
			Log.e(logTag, "saveJsonData "+jsonArray.toString());
			try {
				// 将完整的 JSON 字符串存储为文件
				FileOutputStream fos = openFileOutput("quick_reply.json", MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				osw.write(jsonArray.toString());
				osw.flush();
				osw.close();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(YiChuangCallActivity.this, "数据保存成功", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(YiChuangCallActivity.this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(YiChuangCallActivity.this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// 删除item 窗口
	// 显示对话框
	private void showQuickReplyDialog() {
		// 初始化数据
		dialogReplies = new ArrayList<>();
		// dialogReplies is a fresh copy on every opening, so edits that were never saved are gone
		// the next time the dialog opens.
		if (quickReplies != null && quickReplies.size() > 0) {
			dialogReplies.addAll(quickReplies);
		}

		// 创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("编辑快捷回复（长按内容可删除）");

		// 加载自定义布局
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dm_yc_quick_reply_dialog, null);

		// 初始化组件
		EditText etNewItem = dialogView.findViewById(R.id.et_new_item);
		Button btnAdd = dialogView.findViewById(R.id.btn_add);
		ListView dialogList = dialogView.findViewById(R.id.dialog_list);
		Button save = dialogView.findViewById(R.id.btn_save);

		// 设置适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				this,
				android.R.layout.simple_list_item_1,
				dialogReplies
		);
		dialogList.setAdapter(adapter);

		// 添加按钮点击事件
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newItem = etNewItem.getText().toString().trim();
				// Input is trimmed and blank entries are ignored, but duplicates are allowed.
				if (!newItem.isEmpty()) {
					dialogReplies.add(newItem);
					adapter.notifyDataSetChanged();
					etNewItem.setText("");
				}
			}
		});

		// 保存按钮点击事件
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quickReplies == null) {
					quickReplies = new ArrayList<>();
				}
				// Copies the dialog list into the shared list in place, so quickReplyAdapter,
				// which holds that list, shows the new replies before they are saved; the dialog
				// stays open afterwards.
				quickReplies.clear();
				quickReplies.addAll(dialogReplies);
				quickReplyAdapter.notifyDataSetChanged();

				saveQuickReplies();
			}
		});

		//  设置列表长按删除
		dialogList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 删除选中的项目
				dialogReplies.remove(position);
				adapter.notifyDataSetChanged();
				return true;
			}
		});


		// 设置对话框布局
		builder.setView(dialogView);

		// 添加关闭按钮
		builder.setPositiveButton("关闭", null);

		// 显示对话框
		builder.show();
	}

	/**
	 * Type 0 answers the ringing call. Type 1 acts only if setupCall has not already dialled: with
	 * a stream target in deviceAddress it answers an incoming call if one exists, otherwise dials
	 * the target over SIP. The bar switches to End call in every case, even when nothing was
	 * dialled.
	 */
	private void answerCall() {
		if (callType == 0){
			DMVPhoneModel.answerCall();
		}else {
			if(callType == 1 && !directCallStarted){
				String target = deviceAddress;
				if (target != null && target.length() > 0) {
					if (!DMVPhoneModel.hasIncomingCall()) {
						DMVPhoneModel.callAccountWithLocal("sip:" + target,"");
					} else {
						DMVPhoneModel.answerCall();
					}
				}
			}
		}
		answerCallLayout.setVisibility(View.GONE);
		endCallLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Flips speakerOn and drives both outputs from it: sound on enables the speaker, unmutes the
	 * mic and saves 0; muted disables the speaker, mutes the mic and saves 1. For an incoming call
	 * whose media has not started it also stops ringing, and any error from that is only logged.
	 */
	private void toggleMute() {
		speakerOn = !speakerOn;
		int voice;
		if(speakerOn){
			muteIcon.setImageResource(R.mipmap.yc_play_on);
			muteText.setText("一键静音");
			voice = 0;

		}else{
			muteIcon.setImageResource(R.mipmap.yc_play_off);
			muteText.setText("取消静音");
			voice = 1;
		}
		DMSPUtils.put("dm_voice_ds",voice,YiChuangCallActivity.this);
		DMVPhoneModel.enableSpeaker(speakerOn);
		DMVPhoneModel.muteMicro(!speakerOn);

		if(callType==0&&!streamsRunning){
			// 暂停振铃
			try {
				LinphoneManager.getInstance().stopRinging();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Views are bound before setupCall, which writes to them, and the call-state listener is
	 * registered first so states from a call placed there reach it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_yichuang_call);
		
		// Bluetooth is set up only when no headset is already available; once the call is set up,
		// audio is routed to a headset if one is.
		if (!BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
			BluetoothManager.getInstance().initBluetooth();
		}
		DMVPhoneModel.addCallStateListener(callStateListener);
		videoSurface = findViewById(R.id.videoSurface);
		mjWebView = findViewById(R.id.mj_video_view);
		captureSurface =  findViewById(R.id.videoCaptureSurface);
		captureSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		captureImage = findViewById(R.id.captureIm);
		endCallLayout = findViewById(R.id.end_call_ly);
		answerCallLayout = findViewById(R.id.answer_call_ly);
		openDoorLayout = findViewById(R.id.opendoor_ly);
		muteLayout = findViewById(R.id.mute_ly);

		titleText = findViewById(R.id.title);
		muteIcon = findViewById(R.id.mute_iv);
		muteText = findViewById(R.id.mute_tv);
		exitButton = findViewById(R.id.exit_btn);
		volumeSeekBar = findViewById(R.id.yc_volume_sb);
		quickReplyList = findViewById(R.id.quick_reply_rv);
		quickReplySetting = findViewById(R.id.quick_reply_setting);

		endCallLayout.setOnClickListener(this);
		answerCallLayout.setOnClickListener(this);
		openDoorLayout.setOnClickListener(this);
		muteLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		quickReplySetting.setOnClickListener(this);

		Intent call = getIntent();
		this.callType = call.getIntExtra("type",-1);
		if(callType == -1){
			ToastUtil.show(this, "通话状态异常");
			finish();
		}
		this.callerName = call.getStringExtra("name");
		this.callerAccount = call.getStringExtra("account");
		this.accountType = call.getIntExtra("accountType",2);
		setupCall(callType);

		// Lets the call screen appear over the lock screen, dismiss the keyguard and turn the
		// display on.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
			BluetoothManager.getInstance().routeAudioToBluetooth();
		}
		DMVPhoneModel.fixZOrder(videoSurface, captureSurface);
	}

	/**
	 * Drops queued hang-ups, then blanks the WebView, detaches it from its parent and destroys it
	 * so its stream stops loading.
	 */
	@Override
	protected void onDestroy() {
		uiHandler.removeMessages(1);
		DMVPhoneModel.onVideoDestroy();
		if (mjWebView != null){
			mjWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mjWebView.clearHistory();

			((ViewGroup) mjWebView.getParent()).removeView(mjWebView);
			mjWebView.destroy();
			mjWebView = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Back, Home and the pound key all hang up, and the key is still passed to the superclass
	 * afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_HOME||keyCode == KeyEvent.KEYCODE_POUND) {
        	hangUp();
        }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The listener is removed while paused and added again in onResume, so call states that arrive
	 * in the background are not handled here.
	 */
	@Override
	protected void onPause() {
		DMVPhoneModel.onVideoPause();
		DMVPhoneModel.removeCallStateListener(callStateListener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		DMVPhoneModel.onVideoResume();
		DMVPhoneModel.addCallStateListener(callStateListener);
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
