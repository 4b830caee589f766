/*
 * Request message that submits a list of uploaded pictures, each entry giving a picture name and a
 * picture type.
 */
package net.zkbc.p2p.fep.message.protocol;

import java.util.List;

public class SubmitUploadPicRequest extends RequestSupport {
    private List<ElementPicList> picList;

    /**
     * Keeps the caller's list reference as given, so later changes to that list show in this
     * request.
     */
    public void setPicList(List<ElementPicList> picList) { this.picList = picList; }

    public static class ElementPicList {
        private String picname;
        private String pictype;

        public void setPicname(String picname) { this.picname = picname; }
        public void setPictype(String pictype) { this.pictype = pictype; }
    }
}
