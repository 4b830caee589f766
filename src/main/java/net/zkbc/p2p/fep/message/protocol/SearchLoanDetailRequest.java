package net.zkbc.p2p.fep.message.protocol;

public class SearchLoanDetailRequest extends RequestSupport {
    private int loanid;

    public void setLoanid(int loanid) { this.loanid = loanid; }
}
