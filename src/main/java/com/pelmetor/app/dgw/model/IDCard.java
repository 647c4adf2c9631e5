/*
 * ID-card record with getters only. getIdcardnumberDesc gives a masked form of the number for
 * display.
 */
package com.pelmetor.app.dgw.model;

public class IDCard {

    private String checkresult;
    private String address;
    private String idcardname;
    private String idcardnumber;
    private String name;
    private String sex;
    private String Birth;
    private String IDCard;
    private String nation;

    public String getCheckresult() {
        return checkresult;
    }

    public String getAddress() {
        return address;
    }

    public String getIdcardname() {
        return idcardname;
    }

    public String getIdcardnumber() {
        return idcardnumber;
    }

    public String getIdcardnumberDesc() {
        // keep only the first and last character visible
        String str = idcardnumber.substring(0, 1);
        // Stars fill every position between the first and last characters: "ABCDE" gives "A***E".
        // A single character is returned twice, "X" to "XX". An empty string makes substring(0, 1)
        // throw StringIndexOutOfBoundsException, and null throws NullPointerException.
        for (int i = 1; i < (idcardnumber.length() - 1); i++) {
            str += "*";
        }
        str += idcardnumber.substring(idcardnumber.length() - 1);
        return str;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getBirth() {
        return Birth;
    }

    public String getIDCard() {
        return IDCard;
    }

    public String getNation() {
        return nation;
    }
}
