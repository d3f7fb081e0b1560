package net.quatenex.taxiclient2.entity;

/**
 * 一条推荐记录
 */
public class Recommend {
	private int id;
	private String creationTimeStrReadable;
	private String phone;
	private RecommendStateEnum state;
	private String stateStr;

	public void setId(int id) {
		this.id = id;
	}

	public String getCreationTimeStrReadable() {
		return creationTimeStrReadable;
	}

	public void setCreationTimeStrReadable(String creationTimeStrReadable) {
		this.creationTimeStrReadable = creationTimeStrReadable;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public RecommendStateEnum getState() {
		return state;
	}

	public void setState(RecommendStateEnum state) {
		this.state = state;
	}

	public String getStateStr() {
		return stateStr;
	}

	public void setStateStr(String stateStr) {
		this.stateStr = stateStr;
	}
}
