package pushmode;

/**
 * Stand-in for the push SDK's data message: what the push platform delivers to the app, its
 * content (the JSON the server sent) and the platform's global id of the message.
 */
public class DataMessage {
    private String content;
    private String globalId;

    public DataMessage() {
    }

    public DataMessage(String content, String globalId) {
        this.content = content;
        this.globalId = globalId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGlobalId() {
        return globalId;
    }
}
