// Stand-in for MPAndroidChart 3.x Description: the chart's description text.
package com.github.mikephil.charting.components;

public class Description {
}
