/*
 * Request message for a cash withdrawal. It carries the amount as text, the pay password and an
 * SMS verification code.
 */
package net.zkbc.p2p.fep.message.protocol;

public class WithdrawcashRequest extends RequestSupport {
    private String amount;
    private String paypassword;
    private String vcode;

    public void setAmount(String amount) { this.amount = amount; }
    public void setPaypassword(String paypassword) { this.paypassword = paypassword; }
    public void setVcode(String vcode) { this.vcode = vcode; }
}
