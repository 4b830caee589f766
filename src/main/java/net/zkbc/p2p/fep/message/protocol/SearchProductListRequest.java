/*
 * Request message for a product-list search; it carries one type value.
 */
package net.zkbc.p2p.fep.message.protocol;

public class SearchProductListRequest extends RequestSupport {
    private String type;

    public void setType(String type) { this.type = type; }
}
