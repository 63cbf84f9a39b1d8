package com.google.a.a.e.a.a.a.a;

/**
 * Stand-in for the message formatting of the Google API client's repackaged preconditions
 * (obfuscated name com.google.a.a.e.a.a.a.a.a).
 */
public final class a {

  /** Puts the arguments in place of the %s marks in turn; any left over are appended in [ ]. */
  public static String a(String template, Object[] args) {
    StringBuilder out = new StringBuilder();
    int start = 0;
    int i = 0;
    for (int at; i < args.length && (at = template.indexOf("%s", start)) >= 0; start = at + 2) {
      out.append(template, start, at).append(args[i++]);
    }
    out.append(template.substring(start));
    if (i < args.length) {
      out.append(" [").append(args[i++]);
      while (i < args.length) {
        out.append(", ").append(args[i++]);
      }
      out.append(']');
    }
    return out.toString();
  }
}
