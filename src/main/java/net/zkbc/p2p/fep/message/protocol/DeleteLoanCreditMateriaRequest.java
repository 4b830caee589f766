package net.zkbc.p2p.fep.message.protocol;

public class DeleteLoanCreditMateriaRequest extends RequestSupport {
    private String id;

    public void setId(String id) { this.id = id; }
}
