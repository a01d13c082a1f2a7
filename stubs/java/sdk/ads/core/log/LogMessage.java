// Stand-in for the Smaato SOMA SDK's LogMessage: tag, text and category (the debug level changes
// nothing here).
package sdk.ads.core.log;

public class LogMessage {

    public final String tag;
    public final String message;
    public final LogLevel category;

    public LogMessage(String tag, String message, int level, LogLevel category) {
        this.tag = tag;
        this.message = message;
        this.category = category;
    }
}
