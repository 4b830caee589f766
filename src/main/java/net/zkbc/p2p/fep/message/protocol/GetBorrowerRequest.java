package net.zkbc.p2p.fep.message.protocol;

public class GetBorrowerRequest extends RequestSupport {
    private String loanid;
    private int borrowid;

    public void setLoanid(String loanid) { this.loanid = loanid; }
    public void setBorrowid(int borrowid) { this.borrowid = borrowid; }
}
