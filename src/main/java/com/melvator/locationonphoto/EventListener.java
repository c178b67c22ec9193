/*
 * Callback that ListenerList.dispatchEvent invokes once for each registered listener object.
 */
package com.melvator.locationonphoto;

public abstract interface EventListener 
{
	public abstract void onEvent(Object listener);
}
