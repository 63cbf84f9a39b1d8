// Stand-in for zxing's EAN13Writer under its obfuscated name (com.google.zxing.e.i). It hands on to
// the served com.google.zxing:core EAN13Writer, which throws IllegalArgumentException for contents
// that are not an EAN-13 code.
package com.google.zxing.e;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Map;

public final class i implements r {

    private final EAN13Writer writer = new EAN13Writer();

    @Override
    public BitMatrix a(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException {
        return writer.encode(contents, format, width, height, hints);
    }
}
