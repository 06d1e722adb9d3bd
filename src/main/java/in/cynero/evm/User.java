/*
 * Holds one user row parsed from the user-list response: id, name, phone and an on-event flag.
 */
package in.cynero.evm;

public class User {
	String id, name, phone;
	/**
	 * UserActivity reads 1 as on and 0 as off; any other value lands in neither list.
	 */
	int onEvent;

	void User() {
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setOnEvent(int onEvent) {
		this.onEvent = onEvent;
	}

	public int getOnEvent() {
		return this.onEvent;
	}
}
