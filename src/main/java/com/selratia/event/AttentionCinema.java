/*
 * Holds a position and an id as public fields set by the constructor.
 */
package com.selratia.event;

public class AttentionCinema {

    public int position;
    public String id;

    public AttentionCinema(int pos, String id) {
        this.position = pos;
        this.id = id;
    }
}
