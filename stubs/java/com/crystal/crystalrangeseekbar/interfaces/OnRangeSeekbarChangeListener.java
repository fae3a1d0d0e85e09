/*
 * Stand-in for the crystalrangeseekbar library, which no registry here serves: the listener of
 * CrystalRangeSeekbar, told the current pair of values.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
