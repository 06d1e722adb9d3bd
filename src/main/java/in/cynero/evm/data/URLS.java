/*
 * Collects fixed endpoint addresses as named constants for registration and leaderboard calls;
 * UserActivity writes its addresses inline instead.
 */
package in.cynero.evm.data;

public class URLS {
	
	// Evm registration
	public static final String LOGIN_URL = "http://portal.example/fest15/evm/evmmobile/loginevmuser";
	public static final String EVENT_REGISTER_URL = "http://portal.example/fest15/evm/evmmobile/loginevmuser";
	
	public static final String LEADERBOARD_URL = "http://events.example/mobile/getleaderboard";
	
	// leaderboard update
	public static final String LEADERBOARD_UPDATE_URL = "http://events.example/mobile/updateleaderboard";
	public static final String LEADERBOARD_UPDATE_CONFIRM_URL = "";
	
}
