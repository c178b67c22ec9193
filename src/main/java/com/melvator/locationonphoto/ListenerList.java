/*
 * Holds untyped listener objects and hands each one to an EventListener. Iterating a copy lets
 * callbacks add or remove listeners without a ConcurrentModificationException.
 */
package com.melvator.locationonphoto;

import java.util.ArrayList;
import java.util.List;

final class ListenerList {
    List listeners = new ArrayList();

    public final void dispatchEvent(EventListener eventListener) {
    	//new一个ArrayList类型的对象，参数是现有的ArrayList
        for (Object listener : new ArrayList(listeners)) {
            eventListener.onEvent(listener);
        }
    }
}
