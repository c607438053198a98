/**
 * A single line of text that scrolls from right to left until it has
 * passed the left edge of the view.
 *
 * <p>{@link #tick(int)} should be called each frame to advance the
 * scroll position. {@link #running} becomes {@code false} once the
 * message has fully scrolled off the left edge.
 */
public final class Ticker {

    /**
     * The current scrolling text.
     *
     * @see #start(String)
     */
    static String text;

    /**
     * Scroll position in 1/64 pixels.
     *
     * <p>Initialised to {@code viewWidth << 6} on {@link #start(String)} so the text
     * begins at the right edge. Decremented each {@link #tick(int)} call; once the value
     * drops to or below {@link #threshold} the ticker is stopped.
     */
    static int scrollX;

    static int textY;

    static int bandHeight;

    /**
     * Scroll endpoint in 1/64 pixels.
     *
     * <p>Set to {@code -(textPixelWidth << 6)} on start, so the ticker runs until
     * the text's trailing edge clears the left side.
     */
    private static int threshold;

    /** {@code true} while the ticker is actively scrolling. */
    static boolean running;

    /**
     * Starts scrolling the given message.
     *
     * @param s the text to display
     */
    public static void start(String s) {
        running = true;
        text = s;
        GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 0));
        // The negative text width in 1/64 pixels marks the point where the trailing edge clears
        // the left side.
        threshold = -(GameCanvas2.instance.textWidth(text) << 6);
        // The text starts at the right edge of the view.
        scrollX = GameFlow.viewWidth << 6;
    }

    /**
     * Advances the scroll animation by 35 pixels per second.
     *
     * @param dt elapsed milliseconds since the previous frame
     */
    public static void tick(int dt) {
        if (!running) {
            return;
        }
        // Example: dt 16 gives 35840 / 1000 = 35 units. The fraction dropped each frame makes
        // short frames scroll slightly slower.
        scrollX -= (dt * 35 << 6) / 1000;
        if (scrollX <= threshold) {
            running = false;
        }
    }
}
