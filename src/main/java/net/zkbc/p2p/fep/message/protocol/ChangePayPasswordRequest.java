package net.zkbc.p2p.fep.message.protocol;

public class ChangePayPasswordRequest extends RequestSupport {
    private String origpassword;
    private String newpassword;

    public void setOrigpassword(String origpassword) { this.origpassword = origpassword; }
    public void setNewpassword(String newpassword) { this.newpassword = newpassword; }
}
