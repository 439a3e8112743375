// Stand-in for the TR OCR SDK's com.idcard.OcrEngineType: what the capture screen scans.
package com.idcard;

public enum OcrEngineType {
    /** a bank card */
    TIDBANK
}
