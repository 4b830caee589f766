package net.zkbc.p2p.fep.message.protocol;

public class SearchInvestListRequest extends RequestSupport {
    private String searchtype;
    private String searchname;
    private String isindex;
    private int pageno;
    private int pagesize;

    public void setSearchtype(String searchtype) { this.searchtype = searchtype; }
    public void setSearchname(String searchname) { this.searchname = searchname; }
    public void setIsindex(String isindex) { this.isindex = isindex; }
    public void setPageno(int pageno) { this.pageno = pageno; }
    public void setPagesize(int pagesize) { this.pagesize = pagesize; }
}
