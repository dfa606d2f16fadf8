// Stand-in for the QR-in-picture helper library's callback (not served by any registry).
package image.qrcode.scan.helper;

public interface QrCodeCallback {
    void isHaveQrCode(boolean isHaveQrCode, String result);
}
