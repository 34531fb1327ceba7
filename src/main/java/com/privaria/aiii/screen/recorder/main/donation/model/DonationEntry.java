package com.privaria.aiii.screen.recorder.main.donation.model;

/** One donor on the leader board: name, amount (dollars) and the donation's type. */
public class DonationEntry {

    private String name;
    /**
     * Printed through float-to-string after "$", so 5f shows as "$5.0".
     */
    private float amount;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
