/*
 * Carries name, phone and addre strings, assigned in the constructor's argument order.
 */
package com.selratia.event;

public class DefultAddresAction {

    public String name;
    public String phone;
    public String addre;

    public DefultAddresAction(String name, String phone, String addre) {
        this.name = name;
        this.phone = phone;
        this.addre = addre;
    }
}
