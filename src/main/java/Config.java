/**
 * The settings the windows read, taken from Application's settings when the Application is made.
 */
public class Config
{
    final NoticeStyle noticeStyle;
    
    public Config() {
        this.noticeStyle = new NoticeStyle();
    }
}
