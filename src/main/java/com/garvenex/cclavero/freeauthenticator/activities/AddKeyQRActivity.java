/*
 * Scans camera frames for QR codes and, when one holds an otpauth TOTP URI, returns its secret and
 * label to the activity that started this one. onCreate builds the scanner view and limits it to
 * QR codes. onResume registers this activity as the result handler and starts the camera, and
 * onPause stops it. Each decoded result goes through parseOtpAuthUri, which fills the key and
 * description fields. Only on success does submitKey put them into a RESULT_OK intent and finish;
 * otherwise a toast is shown and scanning restarts.
 */
package com.garvenex.cclavero.freeauthenticator.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.garvenex.cclavero.freeauthenticator.R;

import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class AddKeyQRActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scanner;

    /**
     * Only QR codes are decoded, so the scanner ignores other barcode types.
     */
    private final List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.QR_CODE);

    /**
     * parseOtpAuthUri sets this and the description, and submitKey reads both; they stay null
     * until a scan parses.
     */
    private String key;
    private String description;

    /**
     * Parses an otpauth URI and stores its secret key and description
     * @param authUri
     * @return Whether the parsing was succesfull
     */
    private boolean parseOtpAuthUri(String authUri) {
        Uri otpUri = Uri.parse(authUri);

        try {
            // A null scheme or host makes equals throw, which the catch turns into the same
            // invalid-code toast as a wrong value.
            if(!otpUri.getScheme().equals("otpauth")) throw new Exception();
            if(!otpUri.getHost().equals("totp")) throw new Exception();

            String key = otpUri.getQueryParameter("secret");
            String description = otpUri.getPath().substring(1);
            String serviceDescription = otpUri.getQueryParameter("issuer");

            if(serviceDescription != null)
                description = serviceDescription + " - " + description;

            this.description = description;
            // A URI without a secret parameter gives a null key here, so toUpperCase throws into
            // the catch and the scan is rejected.
            this.key = key.toUpperCase();

            return true;
        } catch(Exception e) {
            // QR content is not valid
            Toast.makeText(this, R.string.message_error_code_not_valid, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Returns the added key to the calling intent
     */
    private void submitKey() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("KEY", key);
        resultIntent.putExtra("DESCRIPTION", description);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void handleResult(Result rawResult) {
        if(parseOtpAuthUri(rawResult.getText())) {
            submitKey();
            return;
        }

        // After a rejected code, the handler is registered again and the camera restarted so
        // another code can be scanned.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scan);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scanner = new ZXingScannerView(this);
        contentFrame.addView(scanner);
        scanner.setLaserEnabled(false);
        scanner.setSquareViewFinder(true);
        scanner.setFormats(this.formats);
        setTitle(R.string.title_new_key_qr_activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.setResultHandler(this);
        scanner.startCamera();
    }
}
