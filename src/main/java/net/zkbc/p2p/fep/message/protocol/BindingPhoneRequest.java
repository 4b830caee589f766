package net.zkbc.p2p.fep.message.protocol;

public class BindingPhoneRequest extends RequestSupport {
    private String phonenumber;
    private String vfcode;

    public void setPhonenumber(String phonenumber) { this.phonenumber = phonenumber; }
    public void setVfcode(String vfcode) { this.vfcode = vfcode; }
}
