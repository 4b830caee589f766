package net.zkbc.p2p.fep.message.protocol;

public class BoundEmailByCodeRequest extends RequestSupport {
    private String email;
    private String verifycode;

    public void setEmail(String email) { this.email = email; }
    public void setVerifycode(String verifycode) { this.verifycode = verifycode; }
}
