/*
 * Callbacks for orientation changes, zone selection and a back press in landscape.
 */
package com.elnoto.utv.interfaces;

public interface OnActivityEventHappen {

	public void onOrientationPortrait();

	public void onOrientationLandspace();

	public void onZoneSelect();

	public void onBackPressOnLandspace();
}
