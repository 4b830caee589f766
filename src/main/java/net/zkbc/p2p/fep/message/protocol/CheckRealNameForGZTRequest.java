package net.zkbc.p2p.fep.message.protocol;

public class CheckRealNameForGZTRequest extends RequestSupport {
    private String idcardno;
    private String realname;

    public void setIdcardno(String idcardno) { this.idcardno = idcardno; }
    public void setRealname(String realname) { this.realname = realname; }
}
