/*
 * Opens the camera once the preview surface exists, sets its picture size, format and preview
 * rotation, and returns one JPEG photo to the calling activity. onCreate labels the button from
 * the stored language and registers this class as the surface callback. surfaceCreated opens the
 * camera and surfaceDestroyed releases it through releaseCamera, so the camera field is non-null
 * only while the surface lives. A click hands jpegCallback to the camera, which puts the bytes
 * into the result intent and finishes the activity.
 */
package net.drarilin.babytika;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.util.List;

import net.drarilin.babytika.shared_preferences.SessionManager;

/**
 * Shows the camera preview with a capture button. The photo goes back to the caller as JPEG bytes
 * in the "imageByteArray" extra with RESULT_OK; leaving without a photo gives RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class CaptureImage extends Activity implements SurfaceHolder.Callback {

	SurfaceView surfaceCamera;
	Button btnCapture;
	/**
	 * Set in surfaceCreated and cleared by releaseCamera; the click listener checks it for null
	 * because a click can come before the surface exists or after opening failed.
	 */
	Camera camera;

	void Initialize() {
		surfaceCamera = (SurfaceView) findViewById(R.id.capture_image_surfaceCamera);
		btnCapture = (Button) findViewById(R.id.capture_image_btnCapture);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_image);
		Initialize();

		SessionManager session = new SessionManager(getApplicationContext());
		String lang = session.GetLanguageFromSharedPreferences();
		// Any stored value other than these two leaves the text given in the layout.
		if (lang.equals("বাংলা")) {
			btnCapture.setText("ছবি তুলুন");
		}
		if (lang.equals("English")) {
			btnCapture.setText("Capture");
		}

		// The camera is opened only when the surface reports that it was created, not here in
		// onCreate, because the preview needs a ready surface.
		surfaceCamera.getHolder().addCallback(this);

		btnCapture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera != null) {
					// One picture at a time: the preview stops until the photo is delivered.
					btnCapture.setEnabled(false);
					camera.takePicture(null, null, jpegCallback);
				}
			}
		});
	}

	/**
	 * Runs once the camera has encoded the photo; the activity finishes at once, so only one photo
	 * is returned per launch.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Intent intent = new Intent();
			intent.putExtra("imageByteArray", data);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// The bytes travel back inside an Intent, which must stay well under the binder's 1 MB
			// limit, so the largest picture size no wider than 1280 pixels is used.
			Camera.Size pictureSize = null;
			List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
			if (sizes != null) {
				for (Camera.Size size : sizes) {
					// Keeps the widest size not over 1280. For widths 1920, 1280 and 640, 1920 is
					// skipped and 1280 beats 640, so 1280 is kept; if every size is wider than
					// 1280, pictureSize stays null and the camera's default size is left.
					if (size.width <= 1280 && (pictureSize == null || size.width > pictureSize.width)) {
						pictureSize = size;
					}
				}
			}
			if (pictureSize != null) {
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
			}
			parameters.setPictureFormat(ImageFormat.JPEG);
			camera.setParameters(parameters);
			// The screen is upright while the sensor is landscape. The saved picture is not
			// rotated; the callers turn it by 90 degrees themselves.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.e("CaptureImage", "Camera not available", e);
			releaseCamera();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * Does nothing when camera is already null, so both the failure path and surfaceDestroyed can
	 * call it.
	 */
	void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
