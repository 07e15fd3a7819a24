package com.zenlator.cgat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Continuous glucose analysis of a period. g[day][slot] holds one reading per 5-minute slot in
 * mmol/L, 0 where there is none. The "period" results hold one value per day and, last, the value
 * of the whole period.
 */
public class CGA {
    private final double[][] g;

    public CGA(double[][] g) {
        this.g = g;
    }

    /**
     * The readings of a day (or of every day for day = -1), missing slots left out.
     */
    private double[] readings(int day) {
        List<Double> list = new ArrayList<>();
        for (int d = 0; d < g.length; d++) {
            if (day >= 0 && d != day) {
                continue;
            }
            for (double v : g[d]) {
                if (v > 0) {
                    list.add(v);
                }
            }
        }
        double[] values = new double[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    /**
     * The readings of one slot over the days.
     */
    private double[] slot(int index) {
        List<Double> list = new ArrayList<>();
        for (double[] day : g) {
            if (index < day.length && day[index] > 0) {
                list.add(day[index]);
            }
        }
        double[] values = new double[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    private int slotCount() {
        int count = 0;
        for (double[] day : g) {
            count = Math.max(count, day.length);
        }
        return count;
    }

    private static double mean(double[] values) {
        if (values.length == 0) {
            return Double.NaN;
        }
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        return sum / values.length;
    }

    /**
     * The p-th percentile (0-100): the sorted i-th of n values stands at 100 (i - 0.5) / n, with
     * linear interpolation between and the end values beyond. NaN for no values.
     */
    private static double percentile(double[] values, double p) {
        int n = values.length;
        if (n == 0) {
            return Double.NaN;
        }
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        double rank = p / 100 * n + 0.5;
        if (rank <= 1) {
            return sorted[0];
        }
        if (rank >= n) {
            return sorted[n - 1];
        }
        int low = (int) Math.floor(rank);
        double fraction = rank - low;
        return sorted[low - 1] + fraction * (sorted[low] - sorted[low - 1]);
    }

    /**
     * The mean of each 5-minute slot over the days; NaN where no day has a reading.
     */
    public double[] getDailyTrendMean() {
        double[] result = new double[slotCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = mean(slot(i));
        }
        return result;
    }

    /**
     * The p-th percentile of each 5-minute slot over the days; NaN where no day has a reading.
     */
    public double[] getDailyTrendPrctile(double p) {
        double[] result = new double[slotCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = percentile(slot(i), p);
        }
        return result;
    }

    /**
     * The number of readings of each day, then of the period.
     */
    public double[] getPeriodNUM() {
        double[] result = new double[g.length + 1];
        for (int d = 0; d < g.length; d++) {
            result[d] = readings(d).length;
        }
        result[g.length] = readings(-1).length;
        return result;
    }

    /**
     * The mean glucose of each day, then of the period; NaN without readings.
     */
    public double[] getPeriodMBG() {
        double[] result = new double[g.length + 1];
        for (int d = 0; d < g.length; d++) {
            result[d] = mean(readings(d));
        }
        result[g.length] = mean(readings(-1));
        return result;
    }

    /**
     * The percent of time in each band between the thresholds thv (ascending, n thresholds make
     * n - 1 bands), per day and then for the period. The lowest band lies below its upper
     * threshold; each other band includes its upper threshold, so that {0, 3.9, 10, 30} gives
     * below 3.9, 3.9 to 10 and above 10. NaN for a day without readings.
     */
    public double[][] getPeriodPT(double[] thv) {
        int bands = thv.length - 1;
        double[][] result = new double[g.length + 1][bands];
        for (int d = 0; d <= g.length; d++) {
            double[] values = readings(d < g.length ? d : -1);
            int[] counts = new int[bands];
            for (double v : values) {
                int band = 0;
                if (bands > 1 && v >= thv[1]) {
                    band = 1;
                    while (band < bands - 1 && v > thv[band + 1]) {
                        band++;
                    }
                }
                counts[band]++;
            }
            for (int b = 0; b < bands; b++) {
                result[d][b] = values.length == 0 ? Double.NaN : counts[b] * 100.0 / values.length;
            }
        }
        return result;
    }

    /**
     * The low blood glucose index of the period (Kovatchev): the mean of 10 f(BG)^2 over the
     * readings where f(BG) = 1.509 ((ln BG)^1.084 - 5.381) < 0, BG in mg/dL (mmol/L x 18). NaN
     * without readings.
     */
    public double getLbgi() {
        double[] values = readings(-1);
        if (values.length == 0) {
            return Double.NaN;
        }
        double sum = 0;
        for (double v : values) {
            double f = 1.509 * (Math.pow(Math.log(v * 18), 1.084) - 5.381);
            if (f < 0) {
                sum += 10 * f * f;
            }
        }
        return sum / values.length;
    }

    /**
     * The HbA1c (%) estimated from the mean glucose of the period (ADAG): (mean mmol/L + 2.59) /
     * 1.59. NaN without readings.
     */
    public double getHBA1C() {
        return (mean(readings(-1)) + 2.59) / 1.59;
    }
}
