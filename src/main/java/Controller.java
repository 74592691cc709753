/**
 * Contract for accepting messages with an int, creating items, and opening and closing.
 */
public interface Controller
{
    void accept(final Message p0, final int p1);
    
    Item createItem(final String p0, final int p1, final String p2, final boolean p3, final String p4, final int p5, final boolean p6);
    
    void open();
    
    void close();
}
