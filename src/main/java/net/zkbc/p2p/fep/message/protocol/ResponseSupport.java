package net.zkbc.p2p.fep.message.protocol;

/** Reply envelope shared by every reply. */
public class ResponseSupport {
    private String messageId;
    private String sessionId;
    private int statusCode;
    private String statusMessage;

    public ResponseSupport() {
    }

    public String getMessageId() { return messageId; }
    public String getSessionId() { return sessionId; }
    public int getStatusCode() { return statusCode; }
    public String getStatusMessage() { return statusMessage; }
}
