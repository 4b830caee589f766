package net.zkbc.p2p.fep.message.protocol;

public class RepayRequest extends RequestSupport {
    private Integer loanid;
    private String phasenumber;

    public void setLoanid(Integer loanid) { this.loanid = loanid; }
    public void setPhasenumber(String phasenumber) { this.phasenumber = phasenumber; }
}
