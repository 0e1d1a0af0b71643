/*
 * Fetches the sponsor image for the welcome screen, caches it on external storage, and shows it
 * full screen with a click-through link. The background step POSTs to the sponsor service and
 * reads the target URL and the image URL. The last path segment of the image URL becomes the cache
 * file name. If preferences already hold that name and the file exists, the cached file is
 * decoded. Otherwise the image is downloaded, saved as JPEG and its name stored. onPostExecute
 * swaps the splash layout for the sponsor layout, or calls runAfterSponsor when the bitmap is
 * null. Clicking the image opens urlGoTo and sends an analytics event.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.WelcomeActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.service.http.HttpService;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.miviza.securitytaxialpha.util.ScalingUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GetImageSponsorFullScreenTask extends
		AsyncTask<String, Void, Bitmap> implements View.OnClickListener {
	Dialog message;
	WelcomeActivity activity;
	UserSecurity monitor = null;
	ImageView imgOfSponsor;
	JsonServiceHTTP serviceURL;
	JsonServiceHTTP serviceURLDownloadPic;
	/**
	 * Both URLs are set in doInBackground; onClick reads urlGoTo on the UI thread after the task
	 * has finished.
	 */
	String urlPic;
	String urlGoTo;

	public GetImageSponsorFullScreenTask(WelcomeActivity act,
			JsonServiceHTTP service, ImageView img) {
		this.activity = act;
		this.serviceURL = service;
		this.imgOfSponsor = img;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Bitmap doInBackground(String... params) {

		HttpServiceSimple service = new HttpServiceSimple(
				serviceURL.getString());
		Bitmap bitmap = null;
		try {
			service.execute(GeneralValues.POST);

			String response = service.getResponse();

			JSONObject responseJson;

			responseJson = new JSONObject(response);
			urlGoTo = responseJson
					.getString(JsonServiceHTTP.VAR_IN_SPONSOR_URL.getString());
			urlPic = responseJson.getString(JsonServiceHTTP.VAR_IN_SPONSOR_IMAGE_URL
					.getString());

			// Example: an image URL ending in "/ads/promo.jpg" gives a last token of "promo.jpg",
			// used both as the file name and as the cache key.
			String[] urlToken = urlPic.split("/");
			System.out.println(urlToken[urlToken.length - 1]);

			SharedPreferences prefs = activity.getSharedPreferences(
					GeneralValues.SECURITYTAXY_PREFS.getString(),
					Context.MODE_PRIVATE);
			String capturedImage;
			capturedImage = urlToken[urlToken.length - 1];
			File fileCheck = new File(Environment.getExternalStorageDirectory()
					+ "/security_ads/", capturedImage);
			// A cache hit needs the saved name to match exactly and the file to still exist; a
			// deleted file forces a new download.
			if (prefs.getString(
					GeneralValues.VAL_SPONSOR_SPLASH_IMG.toString(), "")
					.compareTo(capturedImage) == 0 && fileCheck.exists()) {
				System.out.println("image already exists");
				bitmap = GeneralUtilities
						.convertUriToBitmapFromCamera(
								activity,
								Uri.parse(Environment
										.getExternalStorageDirectory()
										+ "/"
										+ "security_ads/" + capturedImage));

			} else {
				System.out.println("saving new image");
				// The download service reads its address from this constant, so it is given the
				// image URL just before HttpService is built.
				serviceURLDownloadPic = JsonServiceHTTP.URL_DOWNLOAD_PIC;
				serviceURLDownloadPic.setString(urlPic);

				HttpService servicePic = new HttpService(
						serviceURLDownloadPic,
						GeneralValues.RESPONSE_BITMAP);

				servicePic.execute(GeneralValues.POST);

				bitmap = servicePic.getResponseBitmap();

				File filePath = new File(
						Environment.getExternalStorageDirectory()
								+ "/"
								+ "security_ads/");
				filePath.mkdirs();
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/" + "security_ads/", capturedImage);

				// A .nomedia file tells the Android media scanner to skip the folder;
				// createNewFile returns false when the file already exists, which is what gets
				// printed on later downloads.
				System.out.println("create empty nomedia: "
						+ new File(Environment.getExternalStorageDirectory()
								+ "/" + "security_ads/" + ".nomedia")
								.createNewFile());
				file.getAbsolutePath();

				// A null bitmap from the download throws here and ends in the generic catch, so a
				// null result is returned; the stream is closed on every path.
				try (OutputStream fOut = new FileOutputStream(file)) {
					// Re-encoded as JPEG at quality 80, so the cached file is not the downloaded
					// bytes as they were.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);

					fOut.flush();
				}
				System.gc();
				SharedPreferences.Editor editor = prefs.edit();
				// The name is stored only after the file is written, so a failed write keeps the
				// old name and the next run downloads again.
				editor.putString(
						GeneralValues.VAL_SPONSOR_SPLASH_IMG.toString(),
						urlToken[urlToken.length - 1]);
				editor.apply();

			}

		} catch (JSONException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (Exception e) {
			bitmap = null;
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Scaled with FIT to the ImageView's current size. The views are looked up in the first
		// child of the welcome flipper. The close icon gets the activity as its click listener,
		// while the sponsor image gets this task.
		if (bitmap != null) {
			imgOfSponsor.setImageBitmap(ScalingUtilities.createScaledBitmap(
					bitmap, imgOfSponsor.getWidth(),
					imgOfSponsor.getHeight(), GeneralValues.FIT));
			((ViewFlipper) activity.findViewById(R.id.flipper_welcome))
					.getChildAt(0).findViewById(R.id.layout_splash)
					.setVisibility(View.INVISIBLE);
			((ViewFlipper) activity.findViewById(R.id.flipper_welcome))
					.getChildAt(0)
					.findViewById(R.id.layout_sponsor_welcome)
					.setVisibility(View.VISIBLE);
			((ViewFlipper) activity.findViewById(R.id.flipper_welcome))
					.getChildAt(0).findViewById(R.id.img_close_sponsor)
					.setOnClickListener(activity);
			((ViewFlipper) activity.findViewById(R.id.flipper_welcome))
					.getChildAt(0).findViewById(R.id.img_sponsor)
					.setOnClickListener(this);
		} else
			activity.runAfterSponsor();

	}

	/**
	 * Opens the sponsor URL in whichever app handles ACTION_VIEW, with a request code so the
	 * activity learns when the user comes back, and records the URL as the event label with value
	 * 0.
	 */
	private void loadUrlSponsor(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivityForResult(i,
				GeneralValues.REQUEST_CODE_OPEN_SPONSOR_SPLASH.getInteger());

		activity.getmGaTracker().sendEvent(
				GeneralValues.TRACK_ANALYTICS_CATEG_SPONSOR.getString(),
				GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
				"image_open_to: " + url, 0l);
	}

	@Override
	public void onClick(View v) {
		// Only the sponsor image is handled; clicks from any other view given this listener do
		// nothing.
		switch (v.getId()) {
		case R.id.img_sponsor:
			loadUrlSponsor(urlGoTo);
			break;

		default:
			break;
		}

	}
}
