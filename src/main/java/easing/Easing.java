/*
 * Declares two easing functions that map elapsed time within a duration onto a value starting at
 * begin; implementations choose the curve shape, as CubicEasing does with a cubic, and easeInOut
 * and easeOut differ in where the curve changes slowly or quickly.
 */
package easing;

public interface Easing {

    /**
     * easeInOut
     *
     * @param time   elapsed time
     * @param begin  value when time is 0.0
     * @param change difference from the begin value, summed to begin when time equals duration.
     * @param duration total duration
     * @return calculated value
     */
    double easeInOut(double time, double begin, double change, double duration);

    /**
     * easeOut
     *
     * @param time   elapsed time
     * @param begin  value when time is 0.0
     * @param change difference from the begin value, summed to begin when time equals duration.
     * @param duration total duration
     * @return calculated value
     */
    double easeOut(double time, double begin, double change, double duration);
}
