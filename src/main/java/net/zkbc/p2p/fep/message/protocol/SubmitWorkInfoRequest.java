/*
 * Request message that submits the applicant's work information: company kind, title, location,
 * name, join date, address, phone and department. Every field is a String, so dates and phone
 * numbers travel as text. Only the province, city and county have getters as well as setters. The
 * other seven fields can be set but not read back through this class.
 */
package net.zkbc.p2p.fep.message.protocol;

public class SubmitWorkInfoRequest extends RequestSupport {
    private String corpkind;
    private String title;
    private String corpprovice;
    private String corpcity;
    private String corpcounty;
    private String corpname;
    private String officejoindate;
    private String corpaddress;
    private String corptel;
    private String department;

    public void setCorpkind(String corpkind) { this.corpkind = corpkind; }
    public void setTitle(String title) { this.title = title; }
    public String getCorpprovice() { return corpprovice; }
    public void setCorpprovice(String corpprovice) { this.corpprovice = corpprovice; }
    public String getCorpcity() { return corpcity; }
    public void setCorpcity(String corpcity) { this.corpcity = corpcity; }
    public String getCorpcounty() { return corpcounty; }
    public void setCorpcounty(String corpcounty) { this.corpcounty = corpcounty; }
    public void setCorpname(String corpname) { this.corpname = corpname; }
    public void setOfficejoindate(String officejoindate) { this.officejoindate = officejoindate; }
    public void setCorpaddress(String corpaddress) { this.corpaddress = corpaddress; }
    public void setCorptel(String corptel) { this.corptel = corptel; }
    public void setDepartment(String department) { this.department = department; }
}
