/*
 * Holds mutable static colors read when drawing; each starts at zero, and highlightColors has
 * eight slots.
 */
package unnamed;

/**
 * Contains colors used in the application.
 */
public final class Colors {
    public static int backgroundColor = 0x000000;

    public static int[] highlightColors = new int[8];

    public static int borderColor = 0;

    public static int textColor = 0;

    public static int cursorColor = 0;

    public static int selectionColor = 0;
}
