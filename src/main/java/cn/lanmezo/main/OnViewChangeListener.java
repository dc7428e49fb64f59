/*
 * Callback receiving an int that identifies a changed view.
 */
package cn.lanmezo.main;

public interface OnViewChangeListener {
	void OnViewChange(int view);
}
