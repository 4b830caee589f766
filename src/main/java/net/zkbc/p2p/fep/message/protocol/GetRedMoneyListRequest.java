package net.zkbc.p2p.fep.message.protocol;

public class GetRedMoneyListRequest extends RequestSupport {
    private String redtype;
    private int pageno;
    private int pagesize;

    public void setRedtype(String redtype) { this.redtype = redtype; }
    public void setPageno(int pageno) { this.pageno = pageno; }
    public void setPagesize(int pagesize) { this.pagesize = pagesize; }
}
