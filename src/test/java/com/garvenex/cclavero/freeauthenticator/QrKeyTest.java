/*
 * Drives adding a key by QR code from the main screen, and the messages shown when permissions are
 * refused. scan gives handleResult real decoded results by drawing a text as a QR bitmap and
 * reading it back with ZXing. The scanner screen is built from the intent the main screen started
 * for a result. Once that screen has finished, returnResult passes its result back, and the list
 * then shows the key with its current code. Reflection into private fields of BarcodeScannerView
 * lets the test run the camera thread and check that the camera was released.
 */
package com.garvenex.cclavero.freeauthenticator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;

import com.garvenex.cclavero.freeauthenticator.activities.AddKeyQRActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrKeyTest extends AppTestBase {

    /**
     * What the scanner reads from a QR code of the text: the code is drawn, then decoded.
     */
    private static Result scan(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Pixels are row-major (y * 200 + x) and opaque ARGB: black for set modules, white
                // for the rest.
                pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // decode throws if no code is found, so a bad drawing fails the test instead of passing an
        // empty result.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels))));
    }

    private static Object scannerField(ZXingScannerView view, String name) throws Exception {
        // getDeclaredField does not see inherited fields, so the lookup is on BarcodeScannerView,
        // the class that declares them.
        Field field = BarcodeScannerView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    /**
     * Lets the scanner's camera thread open what it was asked to; the screen takes it on its
     * main thread.
     */
    private static void openCamera(ZXingScannerView view) throws Exception {
        shadowOf(((HandlerThread) scannerField(view, "mCameraHandlerThread")).getLooper()).idle();
    }

    private void chooseQrScanner() {
        main.findViewById(R.id.fab).performClick();
        latestDialog().getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void addsTheKeyOfAnOtpauthQrCode() throws Exception {
        // With CAMERA granted up front, the main screen starts the scanner without asking. The
        // second test asks and is refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startMain();
        chooseQrScanner();
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        // setup takes the screen through create, start and resume, as the system would.
        ActivityController<AddKeyQRActivity> controller = Robolectric.buildActivity(AddKeyQRActivity.class, started).setup();
        AddKeyQRActivity scanner = controller.get();

        // A URL that is not otpauth is refused with a toast, and the screen stays open to scan
        // again.
        scanner.handleResult(scan("https://example.com/"));
        assertEquals(scanner.getString(R.string.message_error_code_not_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        ZXingScannerView view = find(scanner.findViewById(R.id.content_frame), ZXingScannerView.class);
        openCamera(view);
        ShadowLooper.idleMainLooper();

        scanner.handleResult(scan("otpauth://totp/alice@example.com?secret=jbakq3syrdoz7pza&issuer=Example"));
        assertTrue(scanner.isFinishing());
        // Runs any camera work queued after finishing, so the null check below also covers a
        // reopen attempt.
        openCamera(view);
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // The camera is released when the screen goes and not opened again once the key is taken.
        assertNull(scannerField(view, "mCameraWrapper"));
        returnResult(scanner);
        waitFor(() -> listed().equals(Collections.singletonList("Example - alice@example.com")));
        assertTrue(isCurrentCode("JBSWY3DPEHPK3PXP", text(row(0), R.id.code)));
    }

    /**
     * Refuses the permission that the main screen asked for last, as the system does.
     */
    private void refuse(String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Only the first requested permission is checked, and the refusal below gives one result
        // for it.
        assertEquals(permission, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void refusedPermissionsShowTheirMessages() throws Exception {
        startMain();
        chooseQrScanner();
        refuse(Manifest.permission.CAMERA);
        assertEquals(main.getString(R.string.message_error_grant_camera_permission), ShadowToast.getTextOfLatestToast());

        // Restoring a backup asks for the write storage permission, which is refused next.
        shadowOf(main).clickMenuItem(R.id.action_restore_backup);
        refuse(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(main.getString(R.string.message_error_grant_write_external_storage_permission),
                ShadowToast.getTextOfLatestToast());
    }
}
