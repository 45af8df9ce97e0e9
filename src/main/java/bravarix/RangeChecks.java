package bravarix;

/**
 * Checks and bounds of values in a range, both ends included.
 */
public final class RangeChecks {
    private RangeChecks() {
    }

    public static boolean inRange(int min, int value, int max) {
        // Both ends included: inRange(1, 1, 1) is true.
        return min <= value && value <= max;
    }

    public static int clamp(int min, int value, int max) {
        // clamp(0, 15, 10) gives 10; with min above max the result is min.
        return Math.max(min, Math.min(value, max));
    }
}
