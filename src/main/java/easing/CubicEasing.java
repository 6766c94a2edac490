/*
 * Computes cubic easing curves that move a value from begin toward begin plus change as time runs
 * to duration.
 */
package easing;

public class CubicEasing implements Easing  {
    @Override
    public double easeInOut(double time, double begin, double change, double duration) {
        // Time is rescaled so each half of duration spans 0 to 1; e.g. time 5 of 10 becomes 1,
        // takes the second branch, and returns begin plus change/2.
        time /= duration / 2;
        if (time < 1) return change / 2 * time * time * time + begin;
        time -= 2;
        return change / 2 * (time * time * time + 2) + begin;
    }

    @Override
    public double easeOut(double time, double begin, double change, double duration) {
        // Shifting normalized time to the range -1 to 0 makes the cube rise quickly and then
        // flatten out.
        time /= duration;
        time--;
        return change * (time * time * time + 1) + begin;
    }
}
