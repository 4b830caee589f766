package net.zkbc.p2p.fep.message.protocol;

public class ChangePasswordRequest extends RequestSupport {
    private String loginname;
    private String origpassword;
    private String newpassword;

    public void setLoginname(String loginname) { this.loginname = loginname; }
    public void setOrigpassword(String origpassword) { this.origpassword = origpassword; }
    public void setNewpassword(String newpassword) { this.newpassword = newpassword; }
}
