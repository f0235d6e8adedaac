// Stand-in for Android-PickerView's WheelView (not served): only its divider styles are named by the app.
package com.contrarywind.view;

public final class WheelView {
    public enum DividerType {
        FILL, WRAP
    }

    private WheelView() {
    }
}
