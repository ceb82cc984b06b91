/*
 * Holds the signed-in user's profile and bank card details in one process-wide instance returned
 * by getInstance. Other code fills it through the setters and empties it with clearInfo, and a
 * static helper turns a two-digit risk code into a display label.
 */
package com.selrelia.android.tty.bean;

public class PersonInfo {
	private String name;
	private String id;
	private String mobilenumber;
	private String riskType;
	private String bankName;
	private String bankCard;
	private boolean isBindCard;
	private String usrCustId;

	private static PersonInfo mPersonInfo;

	/**
	 * Created on the first call; every later call returns the same object, since nothing here sets
	 * mPersonInfo back to null.
	 */
	public static PersonInfo getInstance() {
		if (mPersonInfo == null) {
			mPersonInfo = new PersonInfo();
		}
		return mPersonInfo;
	}


	public String getUsrCustId() {
		return usrCustId;
	}

	public void setUsrCustId(String usrCustId) {
		this.usrCustId = usrCustId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobilenumber() {
		return mobilenumber;
	}

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}

	public String getRiskType() {
		return riskType;
	}

	public void setRiskType(String riskType) {
		this.riskType = riskType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public boolean getIsBindCard() {
		return isBindCard;
	}

	public void setIsBindCard(boolean isBindCard) {
		this.isBindCard = isBindCard;
	}

	/**
	 * Nulls every String field; isBindCard is not touched and keeps its last value.
	 */
	public void clearInfo() {
		name = null;
		id = null;
		mobilenumber = null;
		riskType = null;
		bankName = null;
		bankCard = null;
		usrCustId = null;
	}

	@Override
	public String toString() {
		// The text leaves out usrCustId and isBindCard.
		return "PersonInfo [name=" + name + ", id=" + id + ", mobilenumber="
				+ mobilenumber + ", riskType=" + riskType + ", bankName="
				+ bankName + ", bankCard=" + bankCard + "]";
	}

	/**
	 * Maps codes "01" to "05" to risk type labels. Empty, null or unknown codes give "".
	 */
	public static String converRiskType(String riskLevel) {
		String risk_level = "";
		// equals runs on the literals, so a null riskLevel passes this check, matches no code and
		// returns the "" default without throwing.
		if (!"".equals(riskLevel)) {
			if ("01".equals(riskLevel)) {
				risk_level = "安逸型";
			} else if ("02".equals(riskLevel)) {
				risk_level = "保守型";
			} else if ("03".equals(riskLevel)) {
				risk_level = "稳健型";
			} else if ("04".equals(riskLevel)) {
				risk_level = "积极型";
			} else if ("05".equals(riskLevel)) {
				risk_level = "激进型";
			}

		}
		return risk_level;
	}

}
