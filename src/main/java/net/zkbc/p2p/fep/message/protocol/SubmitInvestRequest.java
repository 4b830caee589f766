/*
 * Request message for an investment in a loan, with an optional red-money id and the pay password.
 */
package net.zkbc.p2p.fep.message.protocol;

public class SubmitInvestRequest extends RequestSupport {
    /**
     * A primitive int, so it reads 0 when never set, while the String fields read null.
     */
    private int investamount;
    private String loanid;
    private String redmoneyid;
    private String paypassword;

    public void setInvestamount(int investamount) { this.investamount = investamount; }
    public void setLoanid(String loanid) { this.loanid = loanid; }
    public void setRedmoneyid(String redmoneyid) { this.redmoneyid = redmoneyid; }
    public void setPaypassword(String paypassword) { this.paypassword = paypassword; }
}
