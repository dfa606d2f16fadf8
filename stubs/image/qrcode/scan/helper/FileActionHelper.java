// Stand-in for the QR-in-picture helper library (not served by any registry): decodes with ZXing.
package image.qrcode.scan.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class FileActionHelper {

    /** Looks for a QR code in the picture file; answers on the main thread. */
    public static void detectQrCode(String path, Context context, QrCodeCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String text = decode(path);
            main.post(() -> callback.isHaveQrCode(text != null, text == null ? "" : text));
        }).start();
    }

    private static String decode(String path) {
        try {
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
