/*
 * Loads bitmaps from a content URI, a file path or a URL, and converts or rotates existing images.
 * Both loadBitmap overloads first map the URL through GroovesharkClient.HostUrl and, when
 * connectionAvailable is false or some failures occur, return the bitmap of the drawable resource
 * ResourceIfNull. The stream-based network loaders copy the whole response into memory before
 * decoding, while the AndroidHttpClient overload decodes straight from the response.
 */
package com.app.groovemobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.galvetro.grooveshark.API.Base.GroovesharkClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class LazyLoad {
	static String TAG = "GM";

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		while (true) {
			int read = in.read(buffer);
			if (read == -1)
				break;
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Opening through the ContentResolver accepts content and file URIs; an IOException, including
	 * a missing file, is logged and yields null, as does data BitmapFactory cannot decode.
	 */
	public static Bitmap loadBitmap_local(Uri file, Context context) {

		Bitmap bitmap = null;

		try {
			InputStream in = context.getContentResolver().openInputStream(file);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			Log.e("Hej", "Could not load Bitmap from: " + file);
		}

		return bitmap;
	}

	public static Bitmap loadBitmap(String url, Context c, int allwaysNull,
			int ResourceIfNull, boolean connectionAvailable) {
		url = GroovesharkClient.HostUrl(url);
		Bitmap bitmap = null;
		if (connectionAvailable == false) {
			// The resource must be a BitmapDrawable or this cast throws ClassCastException.
			bitmap = ((BitmapDrawable) c.getResources().getDrawable(
					ResourceIfNull)).getBitmap();
		} else {
			try {
				if (url != null && url != "") {
					URL ul = new URL(url);

					InputStream in = new BufferedInputStream(ul.openStream());
					ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					BufferedOutputStream out = new BufferedOutputStream(dataStream);
					int byte_;
					// Bytes move one at a time; the buffered streams keep that from becoming one
					// system call each.
					while ((byte_ = in.read()) != -1)
						out.write(byte_);
					// Without this flush, bytes still held in the BufferedOutputStream would be
					// missing from toByteArray and the image would be cut short.
					out.flush();
					byte[] data = dataStream.toByteArray();

					BitmapFactory.Options options = new BitmapFactory.Options();
					Log.d(TAG, "Has started loading the image");
					// An undecodable response gives null here, not the fallback resource, since
					// decodeByteArray returns null instead of throwing.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
							options);
					dataStream.close();
					in.close();
					out.close();
				} else {
					try {

						InputStream in = new BufferedInputStream(new URL(url)
								.openStream());
						ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
						BufferedOutputStream out = new BufferedOutputStream(dataStream);
						Log.d(TAG, "Still loading");

						int byte_;
						while ((byte_ = in.read()) != -1)
							out.write(byte_);
						out.flush();
						byte[] data = dataStream.toByteArray();

						BitmapFactory.Options options = new BitmapFactory.Options();

						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
								options);

						Log.d(TAG, "Loading done!");
						dataStream.close();
						in.close();
						out.close();
					} catch (Exception e) {
						Log.e("DICActivity", e.getMessage());
					}
				}
			} catch (Exception e2) {
				// Any exception from the read path, such as a malformed URL or a failed
				// connection, lands here and swaps in the fallback bitmap.
				Log.e("DICActivity", "Could not load Bitmap from: " + url);
				Log.d(TAG, "Not loading corectly, maybe there where no cover?");
				bitmap = ((BitmapDrawable) c.getResources().getDrawable(
						ResourceIfNull)).getBitmap();
			}
		}
		return bitmap;
	}

	/**
	 * Fetches with a GET; any status other than 200, redirects included, returns the fallback, and
	 * so does a missing entity or any exception.
	 */
	public static Bitmap loadBitmap(String url, Context c, int ResourceIfNull,
			boolean connectionAvailable) {
		url = GroovesharkClient.HostUrl(url);
		Bitmap bitmap = null;
		if (connectionAvailable == false) {
			bitmap = ((BitmapDrawable) c.getResources().getDrawable(
					ResourceIfNull)).getBitmap();
		} else {
			// A new client per call; the outer finally closes it on every exit, the early returns
			// included.
			AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
			final HttpGet getRequest = new HttpGet(url);
			try {

				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {

					Header[] headers = response.getHeaders("Location");
					for (Header header : headers) {
					}
					if (headers == null || headers.length == 0) {
						bitmap = ((BitmapDrawable) c.getResources()
								.getDrawable(ResourceIfNull)).getBitmap();
					} else {
						String newUrl = headers[headers.length - 1].getValue();
						bitmap = ((BitmapDrawable) c.getResources()
								.getDrawable(ResourceIfNull)).getBitmap();
					}
					return bitmap;
				}

				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					Header[] headers = response.getHeaders("Location");
					for (Header header : headers) {
					}
					InputStream inputStream = null;
					try {
						inputStream = entity.getContent();
						// The decoded bitmap is returned as is, so an undecodable body yields null
						// rather than the fallback.
						bitmap = BitmapFactory.decodeStream(inputStream);
						return bitmap;
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						// Closing the stream and consuming the entity release the connection
						// before the client is closed.
						entity.consumeContent();
					}
				}
			} catch (Exception e) {

				// Aborting drops the connection of the failed request; control then reaches the
				// fallback below.
				getRequest.abort();
			} finally {
				if (client != null) {
					client.close();
				}
			}
			bitmap = ((BitmapDrawable) c.getResources().getDrawable(
					ResourceIfNull)).getBitmap();

		}
		return bitmap;
	}

	/**
	 * Same buffered download and decode as the first loadBitmap, without URL mapping or fallback:
	 * a failure leaves null and is logged with the URL.
	 */
	public static Bitmap Loading(String url) {
		Bitmap bitmap = null;
		try {
			if (url != null && url != "") {
				URL ul = new URL(url);

				InputStream in = new BufferedInputStream(ul.openStream());
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				BufferedOutputStream out = new BufferedOutputStream(dataStream);
				int byte_;
				while ((byte_ = in.read()) != -1)
					out.write(byte_);
				out.flush();
				byte[] data = dataStream.toByteArray();

				BitmapFactory.Options options = new BitmapFactory.Options();

				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
				dataStream.close();
				in.close();
				out.close();
			} else {
				try {

					InputStream in = new BufferedInputStream(new URL(url)
							.openStream());
					ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					BufferedOutputStream out = new BufferedOutputStream(dataStream);

					int byte_;
					while ((byte_ = in.read()) != -1)
						out.write(byte_);
					out.flush();
					byte[] data = dataStream.toByteArray();

					BitmapFactory.Options options = new BitmapFactory.Options();

					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
							options);

					dataStream.close();
					in.close();
					out.close();
				} catch (Exception e) {
					Log.e("DICActivity", e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e("DICActivity",
					"Could not load Bitmap from: " + url + e.getLocalizedMessage());

		}
		return bitmap;
	}

	/**
	 * A BitmapDrawable hands back its own bitmap; any other drawable is drawn at its intrinsic
	 * size, so one that reports -1 for it makes createBitmap throw.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	public static Bitmap LoadFromSD(String Absolutepath) {
		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(Absolutepath);

	}

	/**
	 * Rotates around the centre into a bitmap of the original size, so a 200×100 image turned 90°
	 * stands 200 tall in a canvas 100 high: 50 px are cut above and below and 50 px on each side
	 * stay transparent.
	 */
	public Bitmap RotateBitmap(int angle, Bitmap bm) {
		Bitmap bmpOriginal = bm;
		int width = bmpOriginal.getWidth();
		int height = bmpOriginal.getHeight();
		Bitmap bmResult = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bmResult);
		tempCanvas.rotate(angle, width / 2, height / 2);
		tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
		return bmResult;
	}
}
