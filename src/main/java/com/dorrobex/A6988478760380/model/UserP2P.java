/*
 * Holds the logged-in user's session and account data as one Serializable object. Account amounts
 * and status flags are all kept as the strings they are set with; roles is the only int. Four
 * fields are public and can be read or written directly as well as through their accessors; the
 * rest are reached only through accessors.
 */
package com.dorrobex.A6988478760380.model;

import java.io.Serializable;

/**
 * 当前登录用户：会话与账户信息（本地保存时整体序列化）
 */
public class UserP2P implements Serializable {

	/**
	 * Fixed at 1 so that a copy serialized earlier still deserializes after compatible changes,
	 * such as adding a field. Changing this number makes previously saved copies fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These four are public, so code elsewhere can set them without going through the setters
	 * below; the getters return the same fields.
	 */
	public String sessionId;
	public String loginname;
	public String loginPwd;
	public String isrealname;
	private int roles;
	/**
	 * Every field from here on is a string held exactly as given. Nothing in this class parses,
	 * validates or formats amounts, so "0.00" and "0" stay different values here.
	 */
	private String actualBorrowamount;
	private String authstat;
	private String balamount;
	private String borrowamount;
	private String email;
	private String frozenamount;
	private String interest;
	private String investamount;
	private String accountbankname;
	private String cardno;
	private String payaccountstat;
	private String phonenumber;
	private String principal;
	private String repayamount;
	private String bankid;
	private String realname;
	private String idcardnumber;
	private String payaccountname;
	private String websitename;
	private String toCollectRedmoneyInterest;
	private String totalmoney;
	private String totalearn;
	private String totalneed;
	private String userid;
	private String isnewinvestor;
	private String bankName;
	private String bankstat;

	/**
	 * Returns the same value as the public field. The list and password screens read it here when
	 * they put the session into a request.
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Plain assignment. Nothing in this class persists the change, so a saved copy stays as it was
	 * until it is written again.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getIsrealname() {
		return isrealname;
	}

	public void setIsrealname(String isrealname) {
		this.isrealname = isrealname;
	}

	public int getRoles() {
		return roles;
	}

	public void setRoles(int roles) {
		this.roles = roles;
	}

	public String getActualBorrowamount() {
		return actualBorrowamount;
	}

	public void setActualBorrowamount(String actualBorrowamount) {
		this.actualBorrowamount = actualBorrowamount;
	}


	public void setAuthstat(String authstat) {
		this.authstat = authstat;
	}

	public String getBalamount() {
		return balamount;
	}

	public void setBalamount(String balamount) {
		this.balamount = balamount;
	}

	public String getBorrowamount() {
		return borrowamount;
	}

	public void setBorrowamount(String borrowamount) {
		this.borrowamount = borrowamount;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFrozenamount() {
		return frozenamount;
	}

	public void setFrozenamount(String frozenamount) {
		this.frozenamount = frozenamount;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}


	public void setInvestamount(String investamount) {
		this.investamount = investamount;
	}

	public String getAccountbankname() {
		return accountbankname;
	}

	public void setAccountbankname(String accountbankname) {
		this.accountbankname = accountbankname;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getPayaccountstat() {
		return payaccountstat;
	}

	public void setPayaccountstat(String payaccountstat) {
		this.payaccountstat = payaccountstat;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getRepayamount() {
		return repayamount;
	}

	public void setRepayamount(String repayamount) {
		this.repayamount = repayamount;
	}

	public String getBankid() {
		return bankid;
	}

	public void setBankid(String bankid) {
		this.bankid = bankid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIdcardnumber() {
		return idcardnumber;
	}

	public void setIdcardnumber(String idcardnumber) {
		this.idcardnumber = idcardnumber;
	}

	public String getPayaccountname() {
		return payaccountname;
	}

	public void setPayaccountname(String payaccountname) {
		this.payaccountname = payaccountname;
	}

	public String getWebsitename() {
		return websitename;
	}

	public void setWebsitename(String websitename) {
		this.websitename = websitename;
	}

	public String getToCollectRedmoneyInterest() {
		return toCollectRedmoneyInterest;
	}

	public void setToCollectRedmoneyInterest(String toCollectRedmoneyInterest) {
		this.toCollectRedmoneyInterest = toCollectRedmoneyInterest;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}

	public String getTotalearn() {
		return totalearn;
	}

	public void setTotalearn(String totalearn) {
		this.totalearn = totalearn;
	}

	public String getTotalneed() {
		return totalneed;
	}

	public void setTotalneed(String totalneed) {
		this.totalneed = totalneed;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIsnewinvestor() {
		return isnewinvestor;
	}

	public void setIsnewinvestor(String isnewinvestor) {
		this.isnewinvestor = isnewinvestor;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankstat() {
		return bankstat;
	}

	public void setBankstat(String bankstat) {
		this.bankstat = bankstat;
	}
}
