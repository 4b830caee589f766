/*
 * Request message for a real-name submission that carries two ID picture references.
 */
package net.zkbc.p2p.fep.message.protocol;

public class SubmitRealnameRequest extends RequestSupport {
    private String idpica;
    private String idpicb;

    public void setIdpica(String idpica) { this.idpica = idpica; }
    public void setIdpicb(String idpicb) { this.idpicb = idpicb; }
}
