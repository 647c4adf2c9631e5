/*
 * Serializable bank-card record whose getters return stored fields and whose showCardnumber builds
 * a masked card number for display.
 */
package com.pelmetor.app.dgw.model;

import java.io.Serializable;

public class BankCard implements Serializable {

    private String id, bank;
    private String cardnumber;
    private String checkresult;

    public BankCard() {
    }

    public String getBank() {
        return bank;
    }

    public String getCardnumber() {
        return cardnumber;
    }

    /**
     * 银行卡号遮罩显示: **** **** 4410
     *
     * @return
     */
    public String showCardnumber() {
        if (cardnumber.length() < 5) {
            return cardnumber;
        }
        String str = "";
        // Each character except the last four becomes a star, with a space after every fourth
        // star; a 16-digit number gives "**** **** **** 4410". Under 5 characters it comes back
        // unmasked, and a null cardnumber throws NullPointerException at length().
        for (int i = 0; i < (cardnumber.length() - 4); i++) {
            str += "*";
            if ((i + 1) % 4 == 0)
                str += " ";
        }
        str += cardnumber.substring(cardnumber.length() - 4);
        return str;
    }

    public String getCheckresult() {
        return checkresult;
    }

    public String getId() {
        return id;
    }
}
