package net.zkbc.p2p.fep.message.protocol;

public class SearchMoneyRecordListRequest extends RequestSupport {
    private String recordtype;
    private String timetype;
    private int pageno;
    private int pagesize;

    public void setRecordtype(String recordtype) { this.recordtype = recordtype; }
    public void setTimetype(String timetype) { this.timetype = timetype; }
    public void setPageno(int pageno) { this.pageno = pageno; }
    public void setPagesize(int pagesize) { this.pagesize = pagesize; }
}
