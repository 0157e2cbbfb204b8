/*
 * Turns a string into a QR code PNG. execute encodes it with ZXing at the requested square size,
 * copies the module matrix into a pixel array, and writes qrcode.png in the files directory. It
 * returns the file path, or null.
 */
package com.ralvarex.game.plugins;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * "generate" [url, size]: draws the QR code of url, size x size pixels, into qrcode.png in the
 * game's writable folder (getFilesDir), where the Lua side picks it up.
 */
public class QRCode extends Plugin {

    public static final String FILE_NAME = "qrcode.png";

    @Override
    public Object execute(String functionName, Vector params) {
        if ("generate".equals(functionName)) {
            String url = (String) params.get(0);
            int size = (Integer) params.get(1);
            File file = new File(mActivity.getFilesDir(), FILE_NAME);
            // The stream is opened before encoding, so a failed encode still leaves qrcode.png
            // emptied.
            try (OutputStream out = new FileOutputStream(file)) {
                BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size);
                int[] pixels = new int[size * size];
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        // Pixels are stored row by row at index y*size+x; with size 200 the point
                        // (3,1) lands at 203.
                        pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                return file.getPath();
            } catch (WriterException | IOException e) {
                // Encoding and write errors are only logged, and the call then returns null.
                Log.e("QRCode", "generate failed: " + url, e);
            }
        }
        return null;
    }
}
