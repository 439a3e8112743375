// Stand-in for the TR OCR SDK's com.idcard.OcrStatus: the result of starting the engine.
package com.idcard;

public enum OcrStatus {
    TR_OK,
    TR_FAIL,
    TR_TIME_OUT
}
