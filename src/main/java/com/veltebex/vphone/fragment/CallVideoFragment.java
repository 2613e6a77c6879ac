/*
 * Shows the remote video and local camera preview of a call, and turns touch gestures into zoom
 * and pan on the current call. onAttach stores the host Act_Call and registers this fragment with
 * it. onCreateView binds both views to the Core, and onResume binds them again and builds the
 * gesture detectors from that activity, so attach must come first. onPause unbinds the views.
 * Pinch, scroll and double-tap all change the shared mZoomFactor and zoom centre, then push them
 * to Call.zoom.
 */
package com.veltebex.vphone.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.veltebex.vphone.R;
import com.veltebex.vphone.activity.Act_Call;
import com.veltebex.vphone.utils.DMLogUtils;

import org.linphone.CallManager;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.compatibility.Compatibility;
import org.linphone.compatibility.CompatibilityScaleGestureDetector;
import org.linphone.compatibility.CompatibilityScaleGestureListener;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.mediastream.video.capture.CaptureTextureView;

public class CallVideoFragment extends Fragment implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
		CompatibilityScaleGestureListener {
	private TextureView mVideoView;
	private CaptureTextureView mCaptureView;
	private Act_Call callActivity;
	private GestureDetector mGestureDetector;
	/**
	 * 1 means no zoom, and zoomVideo tests for exactly 1. The centre fields are fractions in 0..1
	 * and start at 0 until resetZoom sets them to 0.5.
	 */
	private float mZoomFactor = 1;
	private float mZoomCenterX, mZoomCenterY;
	private CompatibilityScaleGestureDetector mScaleDetector;
	private int width;
	private static String TAG= "CallVideoFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dm_video, container, false);

		mVideoView = view.findViewById( R.id.videoSurface);
		mCaptureView = view.findViewById(R.id.videoCaptureSurface);

		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		DMLogUtils.d(TAG,"width="+width+",height="+height);
		// The remote view spans the full width and half the display height, for example 960 px on
		// a 1920 px tall display.
		mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height/2));
		// The preview is brought to the front so it draws over the remote video.
		fixZOrder(mVideoView, mCaptureView);

		// The Core may be null once the manager is destroyed. Binding is then skipped here, and
		// onResume tries it again.
		Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.setNativeVideoWindowId(mVideoView);
			lc.setNativePreviewWindowId(mCaptureView);
		}

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each event goes to the scale detector, then to the gesture detector. Returning
				// true consumes the whole sequence, so both detectors see every event.
				if (mScaleDetector != null) {
					mScaleDetector.onTouchEvent(event);
				}
				mGestureDetector.onTouchEvent(event);

				if (callActivity != null) {
					callActivity.displayVideoCallControlsIfHidden();
				}
				return true;
			}
		});

		// wait until the video view has been laid out
		new ZoomWaitThread().start();
		
		return view;
	}

	private void fixZOrder(TextureView video, TextureView preview) {
		preview.bringToFront();
	}

	public void switchCamera() {
		try {
			// The camera moves to the next entry in the list, wrapping around. With [A,B,C] and C
			// current, index 2 becomes 3 % 3 = 0, so A is chosen. If the current device is not in
			// the list, index stays 0 and B is chosen. The call is then updated and the preview
			// rebound.
			String[] cameras = LinphoneManager.getLc().getVideoDevicesList();
			if (cameras == null || cameras.length == 0) {
				DMLogUtils.e("Cannot swtich camera : no camera");
				return;
			}
			String camera = LinphoneManager.getLc().getVideoDevice();
			int index = 0;
			for (int i = 0; i < cameras.length; i++) {
				String c = cameras[i];
				if (c != null && c.equals(camera)) {
					index = i;
					break;
				}
			}

			index++;
			index %= cameras.length;

			LinphoneManager.getLc().setVideoDevice(cameras[index]);
			CallManager.getInstance().updateCall();

			if (mCaptureView != null)
				LinphoneManager.getLc().setNativePreviewWindowId(mCaptureView);
		} catch (ArithmeticException ae) {
			DMLogUtils.e("Cannot swtich camera : no camera");
		}
	}

	/**
	 * Bound to the looper of the thread that builds the fragment. Message 0 rebinds the preview
	 * window, and any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DMLogUtils.e(TAG,"time1="+System.currentTimeMillis());
				LinphoneManager.getLc().setNativePreviewWindowId(mCaptureView);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.setNativeVideoWindowId(mVideoView);
			lc.setNativePreviewWindowId(mCaptureView);
		}
		// The detectors are rebuilt on every resume from the activity stored in onAttach.
		mGestureDetector = new GestureDetector(callActivity, this);
		mScaleDetector = Compatibility.getScaleGestureDetector(callActivity,
				this);
	}

	@Override
	public void onPause() {
		// The views are unbound before super.onPause, so the Core stops rendering into them while
		// the fragment is paused.
		Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.setNativeVideoWindowId(null);
			lc.setNativePreviewWindowId(null);
		}
		super.onPause();
	}

	@Override
	public boolean onScale(CompatibilityScaleGestureDetector detector) {
		// The stored factor is multiplied by each event's incremental scale. It is then clamped
		// between 0.1 and the larger of h/(w*3/4) and w/(h*3/4). With a 1080x960 view, integer
		// maths gives 960/810 ≈ 1.19 and 1080/720 = 1.5, so the cap is 1.5.
		mZoomFactor *= detector.getScaleFactor();

		DMLogUtils.d("CallVideoFragment", "Height="+mVideoView.getHeight()+",Width="+mVideoView.getWidth());
		float widthZoom = ((float)mVideoView.getHeight() / (float)(mVideoView.getWidth()*3/4));
		float heightZoom = ((float)mVideoView.getWidth() / (float)(mVideoView.getHeight()*3/4));
		mZoomFactor = Math.max(0.1f, Math.min(mZoomFactor, Math.max(widthZoom, heightZoom)));
		Call call = LinphoneManager.getLc().getCurrentCall();
		if (call != null) {
			call.zoom(mZoomFactor, mZoomCenterX, mZoomCenterY);
			return true;
		}
		// With no current call the clamped factor is still kept, and false is returned.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Panning is only allowed during an established call that is zoomed in.
		if (!(LinphoneUtils.isCallEstablished(LinphoneManager.getLc()
				.getCurrentCall()) && mZoomFactor > 1))
			return false;

		// Each scroll event moves the centre by a fixed 0.01, whatever the distance. A positive
		// distanceX raises X, but a negative distanceY raises Y.
		if (distanceX > 0 && mZoomCenterX < 1) {
			mZoomCenterX += 0.01;
		} else if (distanceX < 0 && mZoomCenterX > 0) {
			mZoomCenterX -= 0.01;
		}

		if (distanceY < 0 && mZoomCenterY < 1) {
			mZoomCenterY += 0.01;
		} else if (distanceY > 0 && mZoomCenterY > 0) {
			mZoomCenterY -= 0.01;
		}

		// The fixed steps can overshoot, for example 0.995 + 0.01 = 1.005, so both coordinates are
		// clamped back into [0,1].
		if (mZoomCenterX > 1)
			mZoomCenterX = 1;
		if (mZoomCenterX < 0)
			mZoomCenterX = 0;

		if (mZoomCenterY > 1)
			mZoomCenterY = 1;
		if (mZoomCenterY < 0)
			mZoomCenterY = 0;

		LinphoneManager.getLc()
				.getCurrentCall()
				.zoom(mZoomFactor, mZoomCenterX, mZoomCenterY);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (!(LinphoneUtils.isCallEstablished(LinphoneManager.getLc()
				.getCurrentCall())))
			return false;
		zoomVideo();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	private void zoomVideo() {
		// Double-tap toggles the zoom. At exactly 1 it jumps to the same cap onScale uses. Any
		// other factor, for example 1.2 left by a pinch, resets to 1 and recentres.
		if (mZoomFactor == 1) {
			DMLogUtils.d("CallVideoFragment", "Height="+mVideoView.getHeight()+",Width="+mVideoView.getWidth());
			float widthZoom = ((float)mVideoView.getHeight() / (float)(mVideoView.getWidth()*3/4));
			float heightZoom = ((float)mVideoView.getWidth() / (float)(mVideoView.getHeight()*3/4));
			DMLogUtils.d("CallVideoFragment","portraitZoomFactor="+widthZoom+",landscapeZoomFactor="+heightZoom);
			mZoomFactor = Math.max(widthZoom, heightZoom);
		} else {
			resetZoom();
		}

		if (LinphoneManager.getLc().getCurrentCall() != null) {
			LinphoneManager.getLc()
					.getCurrentCall()
					.zoom(mZoomFactor, mZoomCenterX, mZoomCenterY);
		}
	}

	/**
	 * This is the only place the centre becomes 0.5.
	 */
	private void resetZoom() {
		mZoomFactor = 1;
		mZoomCenterX = mZoomCenterY = 0.5f;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the detector go on to report scroll and double-tap.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onDestroy() {
		// The views and detectors are released, and the double-tap listener is cleared, so nothing
		// calls back into a destroyed fragment.
		callActivity = null;
		mCaptureView = null;

		if (mVideoView != null) {
			mVideoView.setOnTouchListener(null);
			mVideoView = null;
		}
		if (mGestureDetector != null) {
			mGestureDetector.setOnDoubleTapListener(null);
			mGestureDetector = null;
		}
		if (mScaleDetector != null) {
			mScaleDetector.destroy();
			mScaleDetector = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not an Act_Call. The activity then
		// keeps a reference to this fragment.
		callActivity = (Act_Call) activity;
		if (callActivity != null)
			callActivity.bindVideoFragment(this);
	}

	// TODO : RISK OF MEMORY LEAKS
	private class ZoomWaitThread extends Thread {
		@Override
		public void run() {
			// Polls every 300 ms until the video view is at least 10 px wide, or onDestroy has
			// cleared it, then the thread ends. An interrupt is turned into a RuntimeException on
			// this thread.
			TextureView videoView;
			while ((videoView = mVideoView) != null && videoView.getWidth() < 10) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					throw new RuntimeException(
							"waiting thread sleep() has been interrupted");
				}
			}
		}
	}
}
