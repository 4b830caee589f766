/*
 * Request message that submits a loan application. It carries the title, amount, term count and
 * unit, annual interest rate, product type and description. Amount and rate are boxed Doubles, so
 * they stay null until set, while the term count is kept as text. The class also declares
 * Serializable. It has setters only, so callers fill it field by field before it is sent.
 */
package net.zkbc.p2p.fep.message.protocol;

import java.io.Serializable;

public class SubmitBorrowRequest extends RequestSupport implements Serializable {
    private String borrowtype;
    private String title;
    private Double amount;
    private String termcount;
    private String termunit;
    private Double annualinterestrate;
    private String producttype;
    private String description;

    public void setBorrowtype(String borrowtype) { this.borrowtype = borrowtype; }
    public void setTitle(String title) { this.title = title; }
    public void setAmount(Double amount) { this.amount = amount; }
    public void setTermcount(String termcount) { this.termcount = termcount; }
    public void setTermunit(String termunit) { this.termunit = termunit; }
    public void setAnnualinterestrate(Double annualinterestrate) { this.annualinterestrate = annualinterestrate; }
    public void setProducttype(String producttype) { this.producttype = producttype; }
    public void setDescription(String description) { this.description = description; }
}
