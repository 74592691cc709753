/**
 * How NoticeOverlay lays out its panel, from the settings entries that start with "notice.".
 */
public class NoticeStyle
{
    String panelStyle;
    String borderName;
    String prefix;
    String lineEnd;
    String separator;
    int width;
    int minHeight;
    int lineHeight;
    int separatorHeight;
    int topMargin;
    int bottomMargin;
    int rightMargin;
    
    /**
     * Each field is read once, here; a missing notice key leaves a text field null and makes
     * number throw NumberFormatException, since Integer.parseInt rejects null.
     */
    public NoticeStyle() {
        this.panelStyle = text("panelStyle");
        this.borderName = text("borderName");
        this.prefix = text("prefix");
        this.lineEnd = text("lineEnd");
        this.separator = text("separator");
        this.width = number("width");
        this.minHeight = number("minHeight");
        this.lineHeight = number("lineHeight");
        this.separatorHeight = number("separatorHeight");
        this.topMargin = number("topMargin");
        this.bottomMargin = number("bottomMargin");
        this.rightMargin = number("rightMargin");
    }
    
    private static String text(final String key) {
        return Application.settings.getProperty("notice." + key);
    }
    
    /**
     * Values must be plain decimal ints; an empty value or one with units such as "12px" throws
     * while the style is built.
     */
    private static int number(final String key) {
        return Integer.parseInt(text(key));
    }
}
