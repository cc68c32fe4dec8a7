/*
 * Holds a reward's type and amount, fixed at construction. toString renders both, for example
 * "RewardItem type is coin, amount is 5".
 */
package com.tornerel.ads.exchange;

public class RewardItem {
  private String type;
  private int amount;

  public RewardItem(String type, int amount) {
    this.type = type;
    this.amount = amount;
  }

  public String getType() {
    return type;
  }

  public int getAmount() {
    return amount;
  }

  @Override
  public String toString() {
    return "RewardItem type is " + type + ", amount is " + amount;
  }
}
