/*
 * Scores runs of five or more equal cells along the rows or the columns of a byte grid, and checks
 * whether a stretch of a byte array or of one grid column holds no value of 1.
 */
package com.google.zxing.g.c;

final class e {

    /**
     * A run of length n of at least 5 adds 3 + (n - 5), so a run of 7 adds 5; the check after the
     * inner loop counts a run that reaches the end of the line.
     */
    static int a(b matrix, boolean inRows) {
        int numLines = inRows ? matrix.c : matrix.b;
        int lineLen = inRows ? matrix.b : matrix.c;
        byte[][] grid = matrix.a;
        int penalty = 0;
        for (int i = 0; i < numLines; i++) {
            byte prevBit = (byte) -1;
            int run = 0;
            for (int j = 0; j < lineLen; j++) {
                byte bit = inRows ? grid[i][j] : grid[j][i];
                if (bit == prevBit) {
                    run++;
                } else {
                    if (run >= 5) {
                        penalty += (run - 5) + 3;
                    }
                    run = 1;
                    prevBit = bit;
                }
            }
            if (run >= 5) {
                penalty += (run - 5) + 3;
            }
        }
        return penalty;
    }

    /**
     * Indices outside the array are skipped, so an empty span or a span wholly out of range
     * returns true.
     */
    static boolean a(byte[] array, int start, int end) {
        boolean isClear = true;
        for (int i = start; i < end; i++) {
            if (i >= 0 && i < array.length && array[i] == (byte) 1) {
                isClear = false;
                break;
            }
        }
        return isClear;
    }

    static boolean a(byte[][] array, int col, int start, int end) {
        boolean isClear = true;
        for (int i = start; i < end; i++) {
            if (i >= 0 && i < array.length && array[i][col] == (byte) 1) {
                isClear = false;
                break;
            }
        }
        return isClear;
    }
}
