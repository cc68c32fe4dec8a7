/*
 * Contract for curves that map elapsed time over a duration to an eased value.
 */
package unnamed;

public interface Easing {
    double easeOut(double p_time, double p_start, double p_end, double p_duration);
    double easeInOut(double p_time, double p_start, double p_end, double p_duration);
}
