package net.zkbc.p2p.fep.message.protocol;

/** Base of every request: the messageId (class name without "Request") names the URL path and is not sent. */
public abstract class RequestSupport {
    private transient String messageId;
    private String sessionId;

    public String getMessageId() {
        if (messageId == null) {
            String name = getClass().getSimpleName().replaceFirst("Request$", "");
            messageId = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        }
        return messageId;
    }

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
}
