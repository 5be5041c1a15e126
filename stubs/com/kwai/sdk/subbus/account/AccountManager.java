/*
 * Stand-in for the SDK's account module, which signs users in through the maker's servers that
 * cannot be had here. It only holds the id of the user the host app reports as signed in.
 */
package com.kwai.sdk.subbus.account;

public class AccountManager {

  private static final AccountManager INSTANCE = new AccountManager();
  private volatile String userId = "";

  public static AccountManager getInstance() {
    return INSTANCE;
  }

  /**
   * The host app calls this once the user has signed in.
   */
  public void signIn(String userId) {
    this.userId = userId;
  }

  public String getUserId() {
    return userId;
  }
}
