package net.zkbc.p2p.fep.message.protocol;

public class CheckCanInvestRequest extends RequestSupport {
    private String investamount;
    private String loanid;

    public void setInvestamount(String investamount) { this.investamount = investamount; }
    public void setLoanid(String loanid) { this.loanid = loanid; }
}
