// Stand-in for the TR OCR SDK's camera scan screen (com.turui.bank.ocr.CaptureActivity). No camera can
// read a card here, so the card number comes from the Intent extra "scan_number" or, failing that,
// the system property "ocr.bankcard.number". With a number it stores it in the engine it was given
// (extra "engine", which the app always sends) and finishes with RESULT_OK and that engine in the
// result's "engine" extra; without one it finishes with RESULT_CANCELED.
package com.turui.bank.ocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.idcard.OcrEngine;
import com.idcard.OcrEngineType;
import com.idcard.OcrField;

public class CaptureActivity extends Activity {
    public static final String EXTRA_ENGINE = "engine";
    public static final String EXTRA_SCAN_NUMBER = "scan_number";
    public static final String PROPERTY_SCAN_NUMBER = "ocr.bankcard.number";

    /** What to scan; set by the caller before starting this screen. */
    public static OcrEngineType engineType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        OcrEngine engine = (OcrEngine) intent.getSerializableExtra(EXTRA_ENGINE);
        String number = intent.getStringExtra(EXTRA_SCAN_NUMBER);
        if (TextUtils.isEmpty(number)) {
            number = System.getProperty(PROPERTY_SCAN_NUMBER);
        }
        if (TextUtils.isEmpty(number)) {
            setResult(RESULT_CANCELED);
        } else {
            engine.setField(OcrField.TBANK_NUM, number);
            Intent result = new Intent();
            result.putExtra(EXTRA_ENGINE, engine);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
