package net.zkbc.p2p.fep.message.protocol;

public class GetLoanCreditMateriaRequest extends RequestSupport {
    private String type;

    public void setType(String type) { this.type = type; }
}
