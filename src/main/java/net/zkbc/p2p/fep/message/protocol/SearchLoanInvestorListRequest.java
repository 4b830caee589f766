package net.zkbc.p2p.fep.message.protocol;

public class SearchLoanInvestorListRequest extends RequestSupport {
    private String loanid;
    private int pageno;
    private int pagesize;

    public void setLoanid(String loanid) { this.loanid = loanid; }
    public void setPageno(int pageno) { this.pageno = pageno; }
    public void setPagesize(int pagesize) { this.pagesize = pagesize; }
}
