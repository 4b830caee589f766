package net.zkbc.p2p.fep.message.protocol;

public class CheckRegisterRequest extends RequestSupport {
    private String nickname;

    public void setNickname(String nickname) { this.nickname = nickname; }
}
