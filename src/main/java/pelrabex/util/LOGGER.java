package pelrabex.util;

/**
 * The server's log. A line is printed to stderr when its level is at or below the threshold.
 */
public class LOGGER {

    /**
     * Highest level that is printed: 1 = error ... 6 = debug.
     */
    public static int threshold = 4;

    /**
     * Print text with its level and the class name of the object that logs it.
     * @param level
     *  1 (error) to 6 (debug)
     * @param text
     *  the text to log
     * @param source
     *  the object that logs
     */
    public static void out(int level, String text, Object source) {
        if (level <= threshold) {
            System.err.println(level + " " + source.getClass().getName() + ": " + text);
        }
    }
}
