package net.zkbc.p2p.fep.message.protocol;

public class GetScoreGoodsListRequest extends RequestSupport {
    private int pageno;
    private int pagesize;

    public void setPageno(int pageno) { this.pageno = pageno; }
    public void setPagesize(int pagesize) { this.pagesize = pagesize; }
}
