/*
 * Subclasses SVGAImageView to give the app its own view type. Both constructors pass straight to
 * the parent, so creating the view in code and inflating it from XML behave alike.
 */
package com.jalnoren.widget.image;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGAImageView;

/** The app's image view: shows images and plays SVGA animations. */
public class BBImageView extends SVGAImageView {

    public BBImageView(Context context) {
        super(context);
    }

    public BBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
