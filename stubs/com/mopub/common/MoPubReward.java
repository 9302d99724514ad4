// Stand-in for the MoPub ads SDK (ad services are not rebuilt here): plain, a load reports loaded
// and a show reports shown; failures come only from a caller of the listeners.
package com.mopub.common;

public class MoPubReward {
    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
