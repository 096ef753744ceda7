// Stand-in for the kankan wheel widget (Android-wheel): hears the wheel's current item change.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
