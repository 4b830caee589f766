package net.zkbc.p2p.fep.message.protocol;

import java.io.Serializable;

public class RegisterRequest extends RequestSupport implements Serializable {
    private String loginname;
    private String password;
    private String phonenumber;
    private String vfcode;
    private String tokentype;
    private String unionid;

    public String getLoginname() { return loginname; }
    public void setLoginname(String loginname) { this.loginname = loginname; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public void setPhonenumber(String phonenumber) { this.phonenumber = phonenumber; }
    public void setVfcode(String vfcode) { this.vfcode = vfcode; }
    public void setTokentype(String tokentype) { this.tokentype = tokentype; }
    public void setUnionid(String unionid) { this.unionid = unionid; }
}
