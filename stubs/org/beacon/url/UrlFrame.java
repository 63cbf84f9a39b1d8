// Stand-in for a URI-beacon parsing library's frame class (here under the package org.beacon.url):
// parses a URI beacon's service data into its tx power and URL.
package org.beacon.url;

/**
 * URI beacon frame: service data for the 16-bit UUID 0xFED8 holding a flags byte, a tx power byte,
 * a URL scheme prefix byte and the encoded URL, in which bytes 0 to 13 stand for common endings.
 */
public final class UrlFrame {
    private static final String[] SCHEMES = { "http://www.", "https://www.", "http://", "https://", "urn:uuid:" };
    private static final String[] EXPANSIONS = { ".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
            ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov" };

    public byte txPower;
    /**
     * Null when the frame carries no URL or an unknown scheme prefix.
     */
    public String url;

    /**
     * Walks the length-prefixed structures of a whole advertisement and decodes the first URI
     * beacon service data. Returns null when there is none.
     */
    public static UrlFrame parse(byte[] record) {
        int i = 0;
        while (i < record.length) {
            int length = record[i] & 0xff;
            int end = i + 1 + length;
            if (length == 0 || end > record.length) {
                break;
            }
            // type 0x16 service data, then the UUID 0xFED8 little-endian, a flags byte and tx power
            if (length >= 5 && record[i + 1] == 0x16 && (record[i + 2] & 0xff) == 0xD8 && (record[i + 3] & 0xff) == 0xFE) {
                UrlFrame frame = new UrlFrame();
                frame.txPower = record[i + 5];
                int scheme = i + 6;
                if (scheme < end && (record[scheme] & 0xff) < SCHEMES.length) {
                    StringBuilder url = new StringBuilder(SCHEMES[record[scheme]]);
                    for (int pos = scheme + 1; pos < end; pos++) {
                        int b = record[pos] & 0xff;
                        if (b < EXPANSIONS.length) {
                            url.append(EXPANSIONS[b]);
                        } else {
                            url.append((char) b);
                        }
                    }
                    frame.url = url.toString();
                }
                return frame;
            }
            i = end;
        }
        return null;
    }
}
