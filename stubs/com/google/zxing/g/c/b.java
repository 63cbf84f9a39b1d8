// Stand-in for zxing's QR code ByteMatrix under its obfuscated name (com.google.zxing.g.c.b), as the
// mask penalty rules in com.google.zxing.g.c.e read it: a the cells by row, b the width, c the
// height. It hands on to the served com.google.zxing:core ByteMatrix, sharing its cells.
package com.google.zxing.g.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class b {

    final byte[][] a;
    final int b;
    final int c;

    b(ByteMatrix matrix) {
        a = matrix.getArray();
        b = matrix.getWidth();
        c = matrix.getHeight();
    }
}
