/*
 * Wraps a single fimName string in a public field.
 */
package com.selratia.event;

public class CinimeCompaEvent {
    public String fimName;

    public CinimeCompaEvent(String fimName) {
        this.fimName = fimName;
    }
}
