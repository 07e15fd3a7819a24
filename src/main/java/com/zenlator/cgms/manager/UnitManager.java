/*
 * Holds the on-screen glucose unit in a static field, loaded from MMKV when the class initialises
 * and written back on each change; glucoseUnitByIndex turns a stored index back into a unit.
 */
package com.zenlator.cgms.manager;

import com.tencent.mmkv.MMKV;
import com.zenlator.cgms.constants.LocalPreference;

/**
 * The glucose unit shown on screen. Glucose is stored in mmol/L everywhere; mg/dL is mmol/L x 18.
 */
public class UnitManager {

    public enum GlucoseUnit {
        MMOL_PER_L(0, "mmol/L"),
        MG_PER_DL(1, "mg/dL");

        /**
         * The index is what gets persisted, so renumbering a constant would remap users' saved
         * choices.
         */
        private final int index;
        private final String text;

        GlucoseUnit(int index, String text) {
            this.index = index;
            this.text = text;
        }

        public int getIndex() {
            return index;
        }

        public String getText() {
            return text;
        }

        public String getUnit() {
            return text;
        }
    }

    /**
     * A missing key decodes to index 0, so mmol/L.
     */
    public static GlucoseUnit glucoseUnit = glucoseUnitByIndex(
            MMKV.defaultMMKV().decodeInt(LocalPreference.GLUCOSE_UNIT, GlucoseUnit.MMOL_PER_L.index));

    public static GlucoseUnit getGlucoseUnit() {
        return glucoseUnit;
    }

    public static void setGlucoseUnit(GlucoseUnit unit) {
        glucoseUnit = unit;
        MMKV.defaultMMKV().encode(LocalPreference.GLUCOSE_UNIT, unit.index);
    }

    /**
     * An unknown index gives mmol/L.
     */
    public static GlucoseUnit glucoseUnitByIndex(int index) {
        for (GlucoseUnit unit : GlucoseUnit.values()) {
            if (unit.index == index) {
                return unit;
            }
        }
        // For example, a stored index of 5 matches no constant and lands here.
        return GlucoseUnit.MMOL_PER_L;
    }
}
