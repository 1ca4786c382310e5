package model;

/**
 * One user of the account's user tree (GetUserDevices).
 */
public class UserInfo {
	/**
	 * Plain holder; fields not in the reply keep 0 or null.
	 */
	public int userId;
	public String userName;
	public int parentId;
	public String loginName;
	/** The depth in the tree, 0 for the top. */
	public int level;
	/** 1 when the user's children are shown. */
	public int expanded;
}
