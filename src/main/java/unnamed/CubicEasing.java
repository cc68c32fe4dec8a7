/*
 * Cubic ease-out and ease-in-out curves in which p_end is the change added to p_start, not the
 * target.
 */
package unnamed;

public class CubicEasing implements Easing {
    @Override
    public double easeOut(double p_time, double p_start, double p_end, double p_duration) {
        // Example: start 10, end 100, time 0.5 of 1 gives 100*0.875+10 = 97.5.
        return p_end * ((p_time = p_time / p_duration - 1) * p_time * p_time + 1) + p_start;
    }
    @Override
    public double easeInOut(double p_time, double p_start, double p_end, double p_duration) {
        double p = p_time / (p_duration / 2);

        if (p < 1) {
            return p_end / 2 * p * p * p + p_start;
        }

        p -= 2;

        return p_end / 2 * (p * p * p + 2) + p_start;
    }
}
