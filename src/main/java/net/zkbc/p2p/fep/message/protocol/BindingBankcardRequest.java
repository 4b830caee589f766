package net.zkbc.p2p.fep.message.protocol;

public class BindingBankcardRequest extends RequestSupport {
    private String bankcode;
    private String bankname;
    private String accountbankname;
    private String bankcardno;

    public String getBankcode() { return bankcode; }
    public void setBankcode(String bankcode) { this.bankcode = bankcode; }
    public String getBankname() { return bankname; }
    public void setBankname(String bankname) { this.bankname = bankname; }
    public String getAccountbankname() { return accountbankname; }
    public void setAccountbankname(String accountbankname) { this.accountbankname = accountbankname; }
    public void setBankcardno(String bankcardno) { this.bankcardno = bankcardno; }
}
