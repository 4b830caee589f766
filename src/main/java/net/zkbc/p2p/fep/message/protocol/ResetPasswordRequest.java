package net.zkbc.p2p.fep.message.protocol;

public class ResetPasswordRequest extends RequestSupport {
    private String phonenumber;
    private String vfcode;
    private String password;

    public void setPhonenumber(String phonenumber) { this.phonenumber = phonenumber; }
    public void setVfcode(String vfcode) { this.vfcode = vfcode; }
    public void setPassword(String password) { this.password = password; }
}
