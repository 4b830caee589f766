package net.zkbc.p2p.fep.message.protocol;

public class LoginRequest extends RequestSupport {
    private String loginname;
    private String password;
    private String deviceid;
    private String tokentype;
    private String unionid;

    public void setLoginname(String loginname) { this.loginname = loginname; }
    public void setPassword(String password) { this.password = password; }
    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
    public void setTokentype(String tokentype) { this.tokentype = tokentype; }
    public void setUnionid(String unionid) { this.unionid = unionid; }
}
