package net.zkbc.p2p.fep.message.protocol;

public class ForgetPayPasswordRequest extends RequestSupport {
    private String newpaypass;
    private String verifycode;

    public void setNewpaypass(String newpaypass) { this.newpaypass = newpaypass; }
    public void setVerifycode(String verifycode) { this.verifycode = verifycode; }
}
