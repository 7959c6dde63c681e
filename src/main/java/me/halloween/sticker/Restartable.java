/*
 * Declares a single restart callback that a screen implements so it can be relaunched.
 */
package me.halloween.sticker;

public interface Restartable {
    public void restart();
}
