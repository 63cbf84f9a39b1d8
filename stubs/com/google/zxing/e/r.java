// Stand-in for zxing's Writer interface under its obfuscated name (com.google.zxing.e.r).
package com.google.zxing.e;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public interface r {

    /** encode */
    BitMatrix a(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException;
}
