/*
 * Carries an id and an isCollect flag, both set by the constructor.
 */
package com.selratia.event;

public class AttentionDetailCinema {

    public String id;
    public boolean isCollect;

    public AttentionDetailCinema(String id, boolean isCollect) {
        this.id = id;
        this.isCollect = isCollect;
    }
}
