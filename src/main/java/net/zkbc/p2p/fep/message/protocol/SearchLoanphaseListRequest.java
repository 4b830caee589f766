package net.zkbc.p2p.fep.message.protocol;

public class SearchLoanphaseListRequest extends RequestSupport {
    private String loanid;

    public void setLoanid(String loanid) { this.loanid = loanid; }
}
