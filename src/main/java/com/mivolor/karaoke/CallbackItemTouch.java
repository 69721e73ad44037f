/*
 * Callback told that a list item moved from oldPosition to newPosition.
 */
package com.mivolor.karaoke;

public interface CallbackItemTouch {
    void itemTouchOnMove(int oldPosition, int newPosition);
}
