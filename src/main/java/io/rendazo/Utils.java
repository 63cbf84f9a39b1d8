/*
 * Static helpers for matching a byte pattern at an offset, parsing a long with a zero fallback,
 * hashing the signing certificate of an installed package, and turning a colon-separated hex MAC
 * string into bytes; they share no state and can be called in any order.
 */
package io.rendazo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class Utils {

  /**
   * Returns true only if every byte of pattern equals data starting at offset. An empty pattern
   * always matches. A pattern running past the end of data throws ArrayIndexOutOfBoundsException
   * instead of returning false.
   */
  public static boolean matchesAt(byte[] data, int offset, byte[] pattern) {
    for (byte b : pattern) {
      if (data[offset++] != b) {
        return false;
      }
    }
    return true;
  }

  /**
   * Any string Long.parseLong rejects, including null, yields 0, so a stored "0" and garbage look
   * the same to callers.
   */
  static long parseLongOrZero(String str) {
    long value = 0L;
    try {
      value = Long.parseLong(str);
    } catch (NumberFormatException e) {
      new StringBuilder("Failed parsing ").append(str).append(" as Long");
    }
    return value;
  }

  /**
   * Returns the SHA-1 digest of the first signature whose bytes parse as an X.509 certificate;
   * later signatures are never hashed. Returns null when the package is not found or when no
   * signature parses.
   */
  public static byte[] getSignatureHash(Context context, String pkg) {
    try {
      PackageInfo packageInfo = context.
          getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
      for (Signature signature : packageInfo.signatures) {
        ByteArrayInputStream certIn = new ByteArrayInputStream(signature.toByteArray());
        try {
          X509Certificate cert =
              (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(certIn);
          return MessageDigest.getInstance("SHA1").digest(cert.getEncoded());
        } catch (CertificateException | NoSuchAlgorithmException e) {
          e.getMessage();
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    return null;
  }

  /**
   * Parses exactly the first six colon-separated hex fields; extra fields are ignored and fewer
   * than six throw. For example "0a:FF:00:11:22:33" gives 10 and -1 first, because byteValue keeps
   * only the low eight bits of 255.
   */
  static byte[] parseMacAddress(String address) {
    String[] hex = address.split(":");
    byte[] bytes = new byte[6];
    for (int i = 0; i < 6; i++) {
      bytes[i] = Integer.valueOf(Integer.parseInt(hex[i], 16)).byteValue();
    }
    return bytes;
  }
}
