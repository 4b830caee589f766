package net.zkbc.p2p.fep.message.protocol;

public class GetLoanForENTRequest extends RequestSupport {
    private Integer loanid;

    public void setLoanid(Integer loanid) { this.loanid = loanid; }
}
