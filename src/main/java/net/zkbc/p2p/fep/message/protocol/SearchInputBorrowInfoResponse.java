package net.zkbc.p2p.fep.message.protocol;

import java.io.Serializable;

public class SearchInputBorrowInfoResponse extends ResponseSupport implements Serializable {
    private String corpprovice;
    private String corpcity;
    private String corpcounty;
    private String officejoindate;
    private String corpaddress;
    private String corpname;
    private String corptel;
    private String department;
    private String corpkind;
    private String title;
    private String housestatus;

    public String getCorpprovice() { return corpprovice; }
    public String getCorpcity() { return corpcity; }
    public String getCorpcounty() { return corpcounty; }
    public String getOfficejoindate() { return officejoindate; }
    public String getCorpaddress() { return corpaddress; }
    public String getCorpname() { return corpname; }
    public String getCorptel() { return corptel; }
    public String getDepartment() { return department; }
    public String getCorpkind() { return corpkind; }
    public String getTitle() { return title; }
    public String getHousestatus() { return housestatus; }
}
