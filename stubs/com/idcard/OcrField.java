// Stand-in for the TR OCR SDK's com.idcard.OcrField: the fields a scan can return.
package com.idcard;

public enum OcrField {
    /** the bank card number */
    TBANK_NUM
}
