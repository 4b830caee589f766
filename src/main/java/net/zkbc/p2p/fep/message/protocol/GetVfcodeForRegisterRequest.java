package net.zkbc.p2p.fep.message.protocol;

public class GetVfcodeForRegisterRequest extends RequestSupport {
    private String phonenumber;

    public void setPhonenumber(String phonenumber) { this.phonenumber = phonenumber; }
}
