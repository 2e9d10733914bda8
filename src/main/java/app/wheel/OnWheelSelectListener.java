/*
 * Callback for a wheel selection, handed the int index of the selected item.
 */
package app.wheel;

public interface OnWheelSelectListener {

  void onItemSelected(int index);
}
