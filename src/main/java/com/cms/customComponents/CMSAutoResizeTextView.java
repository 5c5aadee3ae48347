/*
 * Subclass of AutofitTextView that adds nothing. Its three constructors are the standard view ones
 * (code, inflation, and inflation with a style) and pass straight through.
 */
package com.cms.customComponents;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

public class CMSAutoResizeTextView extends AutofitTextView {

    public CMSAutoResizeTextView(Context context) {
        super(context);
    }

    public CMSAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMSAutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
