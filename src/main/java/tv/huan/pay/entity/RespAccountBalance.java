/*
 * Carries the result of an account balance query: the user identifier, the balance and the
 * RMB-to-virtual-currency ratio, filled by AccountBalance.queryAccount from the platform's XML
 * reply.
 */
package tv.huan.pay.entity;

public class RespAccountBalance {
	private String huanID;//用户标识
	private String accountBalance;
	private String rmbToHuan;//人民币兑换虚拟币比例
	
	public RespAccountBalance() {
		// The balance starts as "0.00"; queryAccount sets it to null on failure, which lets
		// callers tell a failed query from a zero balance.
		this.accountBalance = "0.00";
	}
	
	public String getAccountBalance() {
		return accountBalance;
	}
	public String getHuanID() {
		return huanID;
	}
	public String getRmbToHuan() {
		return rmbToHuan;
	}
	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}
	public void setHuanID(String huanID) {
		this.huanID = huanID;
	}
	public void setRmbToHuan(String rmbToHuan) {
		this.rmbToHuan = rmbToHuan;
	}

}
