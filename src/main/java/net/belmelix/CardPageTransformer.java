package net.belmelix;

import android.view.View;

import java.util.Random;

final class CardPageTransformer implements android.support.v4.view.ch {
	final OffersFragment fragment;
	CardPageTransformer(OffersFragment fragment) {
		this.fragment = fragment;
		// Chosen once per transformer at random, so each opening of the offers screen may use
		// either effect.
		this.useCardEffect = new Random().nextBoolean();
	}
		
		private final boolean useCardEffect;

            @Override
            public void a(View view, float position) {
                if (useCardEffect) {
                    int pageWidth = view.getWidth();
                    int pageHeight = view.getHeight();

                    if (position < -1) { // [-Infinity,-1)
                        // This page is way off-screen to the left.
                        view.setAlpha(0);

                    } else if (position <= 1) { // [-1,1]

                        // Modify the default slide transition to shrink the page as well
                        float scaleFactor = Math.max(0.75f, 1 - Math.abs(position));
                        // Margins are the space freed by shrinking. For example, a width of 400 at
                        // scale 0.75 frees 50 px on each side.
                        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                        float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                        // Pulls the shrunk page toward the centre by the horizontal margin minus
                        // half the vertical one.
                        if (position < 0) {
                            view.setTranslationX(horzMargin - vertMargin / 2);
                        } else {
                            view.setTranslationX(-horzMargin + vertMargin / 2);
                        }

                        // Scale the page down (between 0.75 and 1)
                        view.setScaleX(scaleFactor);
                        // Scale reaches its 0.75 floor from |position| 0.25 onward. The alpha
                        // below maps scale 0.75 to 0.5 and scale 1 to 1.
                        view.setScaleY(scaleFactor);

                        // Fade the page relative to its size.
                        view.setAlpha(0.5f + (scaleFactor - 0.75f) / (1 - 0.75f) * (1 - 0.5f));

                    } else { // (1,+Infinity]
                        // This page is way off-screen to the right.
                        view.setAlpha(0);
                    }
                } else {
                    // Pages left of centre slide normally, while the page to the right fades and
                    // shrinks in place.
                    int pageWidth = view.getWidth();

                    // Far-left pages keep whatever alpha, scale and translation they were last
                    // given.
                    if (position < -1) { // [-Infinity,-1)
                        // This page is way off-screen to the left.

                    } else if (position <= 0) { // [-1,0]
                        // Use the default slide transition when moving to the left page
                        view.setAlpha(1);
                        view.setTranslationX(0);
                        view.setScaleX(1);
                        view.setScaleY(1);

                    } else if (position < 1) { // (0,1)
                        // Fade the page out.
                        view.setAlpha(1 - position);

                        // Counteract the default slide transition
                        view.setTranslationX(pageWidth * -position);

                        // Scale the page down (between 0.75 and 1)
                        float scaleFactor = 0.75f + (1 - 0.75f) * (1 - Math.abs(position));
                        // At position 0.5 this gives 0.875, nearing 0.75 as position approaches 1.
                        view.setScaleX(scaleFactor);
                        view.setScaleY(scaleFactor);

                    } else { // [1,+Infinity]
                        // This page is way off-screen to the right.
                        view.setTranslationX(pageWidth);
                    }
                }
            }
        }
