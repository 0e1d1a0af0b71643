package com.miviza.securitytaxialpha.service.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;

import java.net.HttpURLConnection;

/**
 * Fetches a picture: the URL is the string the JsonServiceHTTP holds (the sponsor task sets
 * URL_DOWNLOAD_PIC to the image's address), the body is decoded as a Bitmap.
 */
public class HttpService extends HttpServiceSimple {

	Bitmap responseBitmap;

	/**
	 * responseKind is RESPONSE_BITMAP, the only kind the app asks for.
	 */
	public HttpService(JsonServiceHTTP url, GeneralValues responseKind){
		super(url.getString());
	}

	/**
	 * Like HttpServiceSimple.execute; a body that is no picture leaves the bitmap null.
	 */
	@Override
	public void execute(GeneralValues method) throws Exception {
		// The same request as the parent sends, form params included.
		HttpURLConnection connection = connect(method);
		try {
			byte[] body = readAll(connection.getInputStream());
			// decodeByteArray returns null for bytes that are no image.
			responseBitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
		} finally {
			// In finally, so a failed read still releases the connection.
			connection.disconnect();
		}
	}

	public Bitmap getResponseBitmap(){
		return this.responseBitmap;
	}
}
