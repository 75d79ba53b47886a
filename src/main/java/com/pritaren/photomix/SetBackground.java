/*
 * Declares a single callback that hands one int to its implementer.
 */
package com.pritaren.photomix;

public interface SetBackground {
    public void setBackground(int n);
}
