package net.quatenex.taxiclient2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	private ImageUtils() {
	}

	/**
	 * Reads the whole picture from in (and closes it), scales it down proportionally to fit
	 * within maxWidth x maxHeight, and writes it to outPath as JPEG. A smaller picture keeps its
	 * size. outPath may be the file that in reads; its folder is made when missing.
	 */
	public static void changeOppositeSize(InputStream in, String outPath, int maxWidth,
			int maxHeight) throws IOException {
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("not a picture");
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		double scale = Math.min(1.0, Math.min((double) maxWidth / w, (double) maxHeight / h));
		if (scale < 1.0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)),
					Math.max(1, (int) (h * scale)), true);
		}
		new File(outPath).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(outPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
