/*
 * Holds a label, a click listener and a bitmap as plain public fields.
 */
package com.zenvenor.sethmouth.share;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public View.OnClickListener listener;
	public Bitmap logo;
}
