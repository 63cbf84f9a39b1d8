package io.rendazo.api;

/**
 * Receives range changes.
 */
public interface RangeListener {
    /**
     * Receives both the previous and the new range, so a listener can compare them.
     */
    void onRangeChanged(int oldRange, int newRange);
}
