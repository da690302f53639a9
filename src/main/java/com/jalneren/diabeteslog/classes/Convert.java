/*
 * Converts glucose, weight and hemoglobin values between unit pairs with fixed factors; the six
 * Integer fields number the six directions, but no method here reads them.
 */
package com.jalneren.diabeteslog.classes;

public class Convert {
    public static Integer WEIGHT_KG_TO_LBS = 0;
    public static Integer WEIGHT_LBS_TO_KG = 1;
    public static Integer GLUCOSE_MMOL_TO_MG = 2;
    public static Integer GLUCOSE_MG_TO_MMOL = 3;
    public static Integer HEMOGLOBIN_MMOL_TO_PERCENT = 4;
    public static Integer HEMOGLOBIN_PERCENT_TO_MMOL = 5;

    public static Double glucoseMmolToMg(Double mmol) {
        // Example: 5.5 × 18.0182 ≈ 99.1; the 0.0555 factor below is close to its inverse.
        return mmol * 18.0182;
    }

    public static Double glucoseMgToMmol(Double mg) {
        return mg * 0.0555;
    }

    public static Double weightKgToLbs(Double kgs) {
        return kgs / 0.453592;
    }

    public static Double weightLbsToKg(Double lbs) {
        return lbs * 0.453592;
    }

    public static Double hemoglobinMmolToPercentage(Double mmol) {
        // Example: 48 / 10.929 + 2.15 ≈ 6.54.
        return mmol / 10.929 + 2.15;
    }

    public static Double hemoglobinPercentageToMmol(Double percent) {
        return (percent-2.15) * 10.929;
    }

}
