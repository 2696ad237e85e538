/*
 * Returns this phone's bind QR code as a bitmap. It reads a PNG cached under the receiver id, or
 * else encodes the code from the stored enrolment preferences, draws it pixel by pixel and writes
 * it back to the cache. Tasks' EnrollReceiverTask must run first, because it stores the id, bind
 * code and enrolled flag read here.
 */
package net.soltarel.childlock.crypto;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QR code that a controlling phone scans to bind this enrolled phone: JSON with receiverId,
 * receiverName (Base64 of UTF-8), receiverType and bindCode. It is kept as a file in the app's
 * folder.
 */
public final class BindQrCode {
	/**
	 * The same value is the QR matrix's width and height and the bitmap's, so each bitmap pixel
	 * reads exactly one matrix cell.
	 */
	private static final int size = 400;

	// Null while this phone is not enrolled.
	public static Bitmap loadOrCreateBitmap() {
		SharedPreferences prefs = ServerConfig.getPreferences();
		if (!prefs.getBoolean("is_receiver_enrolled", false)) return null;
		String receiverId = prefs.getString("receiver_id", "");

		// The id is in the file name, so a later enrolment with a new id draws a fresh code
		// instead of reusing the old file.
		File file = new File(AppUtils.getAppDir(), "bind_qrcode_" + receiverId + ".png");
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (IOException e) {
				// A read failure falls through and draws the code again.
				e.printStackTrace();
			}
		}

		Bitmap bitmap;
		try {
			JSONObject json = new JSONObject();
			json.put("receiverId", receiverId);
			json.put("receiverName", AppUtils.base64Encode(prefs.getString("receiver_device_name", "")));
			json.put("receiverType", AppUtils.getOsName());
			json.put("bindCode", prefs.getString("receiver_bind_code", ""));

			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(json.toString(), BarcodeFormat.QR_CODE,
					size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Rows are laid out one after another, so index = y * size + x; for example
					// x=3, y=2 gives 803.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}

		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// A failed write still returns the drawn bitmap, and the next call simply draws it
			// again.
			e.printStackTrace();
		}
		return bitmap;
	}
}
