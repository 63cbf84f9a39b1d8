package net.belmelix;

/**
 * The custom views' attribute sets, as aapt generates them from res/values/attrs.xml. Fonts:
 * index 0 is the font style, index 1 the family name. BelmelixURLImageView: index 0 is the scale
 * mode.
 */
public final class Styleables {
    public static final int[] Fonts = R.styleable.Fonts;
    public static final int[] BelmelixURLImageView = R.styleable.BelmelixURLImageView;
}
