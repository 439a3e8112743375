// Stand-in for the TR OCR SDK's engine (com.idcard.OcrEngine). No recognizer runs here: the capture
// screen (com.turui.bank.ocr.CaptureActivity) stores the scanned fields with setField. Like the SDK's
// native engine, the fields of the last scan are held per process, so the engine instance the app
// kept reads them too, not only the copy that travelled in the Intent. The app and the capture screen
// use it on the main thread only.
package com.idcard;

import android.content.Context;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

public class OcrEngine implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Map<OcrField, String> lastScan = new EnumMap<>(OcrField.class);

    public void prepare() {
    }

    /** An opaque configuration, handed back to initEngine. */
    public Object getConfig() {
        return new Object();
    }

    /** Starts the engine; the fields of an earlier scan are dropped. */
    public OcrStatus initEngine(Context context, Object config) {
        lastScan.clear();
        return OcrStatus.TR_OK;
    }

    /** The field from the last scan, or null. */
    public String getField(OcrField field) {
        return lastScan.get(field);
    }

    /** Called by the capture screen with what it scanned. */
    public void setField(OcrField field, String value) {
        lastScan.put(field, value);
    }

    public void release() {
        lastScan.clear();
    }
}
