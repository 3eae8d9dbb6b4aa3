/**
 * Checked exception that TextScroller.paint throws when wrapText has not run yet.
 */
public class TextFormatException extends Exception {
    public TextFormatException(String s) {
        super(s);
    }
}
