/*
 * Asks ZXing's QRCodeWriter for a 400 by 400 module matrix and copies each cell into an ARGB pixel
 * array that becomes the bitmap.
 */
package com.synevel.config;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class EerweiMaCreate {

	private static final int SIZE = 400;

	/** Returns a QR code of the text, black on white, or null when it cannot be made. */
	public static Bitmap createEerweimaBitmap(String text) {
		// Empty text is turned away here rather than passed to the encoder.
		if (text == null || text.isEmpty()) {
			return null;
		}
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The index is row-major: x 3, y 2 in a 400-wide matrix lands at 803.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
