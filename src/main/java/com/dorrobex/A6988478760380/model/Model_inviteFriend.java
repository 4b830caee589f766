/*
 * Immutable record of one invited friend, keeping name, reward and time as the strings passed in.
 */
package com.dorrobex.A6988478760380.model;

/**
 * 邀请的好友：名称、奖励、时间
 */
public class Model_inviteFriend {

	private String name;
	private String rewardCount;
	private String time;

	public Model_inviteFriend(String name, String rewardCount, String time) {
		this.name = name;
		this.rewardCount = rewardCount;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public String getRewardCount() {
		return rewardCount;
	}

	public String getTime() {
		return time;
	}
}
