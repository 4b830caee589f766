package net.zkbc.p2p.fep.message.protocol;

public class SearchMyLoanListRequest extends RequestSupport {
    private String searchtype;
    private int pageno;
    private int pagesize;

    public void setSearchtype(String searchtype) { this.searchtype = searchtype; }
    public void setPageno(int pageno) { this.pageno = pageno; }
    public void setPagesize(int pagesize) { this.pagesize = pagesize; }
}
