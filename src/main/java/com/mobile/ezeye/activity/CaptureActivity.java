/*
 * Reads a QR code from live camera preview frames and returns its text to the caller under
 * "core_result". The camera is opened in onResume and released in onPause, while the surface
 * callbacks track whether a drawing surface exists. Preview starts in whichever of onResume or
 * surfaceCreated finds both the camera and the surface ready. Every preview frame goes through the
 * ZXing QRCodeReader as a luminance image. The first frame that decodes sets RESULT_OK and
 * finishes the activity, and the Back key instead finishes with RESULT_CANCELED.
 */
package com.mobile.ezeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mobile.ezeye.R;

import java.io.IOException;

/**
 * 扫描二维码：从相机预览帧解码，结果放在 "core_result" 中返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceView mSurfaceView;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	/**
	 * Set and cleared only by the surface callbacks, so onResume can tell whether the surface
	 * already exists and preview can start right away.
	 */
	private boolean mbHasSurface = false;
	private QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		// Read once for each camera open, because every frame's byte array is read with these
		// dimensions in onPreviewFrame.
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		mCamera.setPreviewCallback(this);
		if (mbHasSurface) {
			startPreview(mSurfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// The preview callback is detached first so no more frames are delivered while the camera
		// is stopped and released.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
		super.onPause();
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			// If attaching the surface fails, the exception is only printed and startPreview still
			// runs.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mbHasSurface = true;
		if (mCamera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mbHasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only the leading width*height luminance bytes of the frame are used; the crop covers the
		// full frame from (0, 0), and false means no horizontal mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				mPreviewSize.width, mPreviewSize.height, 0, 0,
				mPreviewSize.width, mPreviewSize.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(
					source)));
			Intent it = new Intent();
			it.putExtra("core_result", result.getText());
			setResult(RESULT_OK, it);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
		} finally {
			// Runs after both a hit and a miss, so no reader state carries over from one frame to
			// the next.
			mReader.reset();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
