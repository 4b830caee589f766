package net.zkbc.p2p.fep.message.protocol;

public class GetPersonDataRequest extends RequestSupport {
}
