package net.zkbc.p2p.fep.message.protocol;

public class GetEmailBoundVilidCodeRequest extends RequestSupport {
    private String email;

    public void setEmail(String email) { this.email = email; }
}
