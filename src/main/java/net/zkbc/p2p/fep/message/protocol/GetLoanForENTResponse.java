package net.zkbc.p2p.fep.message.protocol;

import java.util.List;

public class GetLoanForENTResponse extends ResponseSupport {
    private List<ElementEntpicList> entpicList;

    public List<ElementEntpicList> getEntpicList() { return entpicList; }

    public static class ElementEntpicList {
        private String picname;
        private String entpic;

        public String getPicname() { return picname; }
        public String getEntpic() { return entpic; }
    }
}
