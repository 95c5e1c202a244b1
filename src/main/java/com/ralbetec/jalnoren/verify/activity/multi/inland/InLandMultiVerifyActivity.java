/*
 * Same puzzle and logic as MultiVerifyActivity with only the layout changed, so that layout must
 * hold every view id the parent looks up.
 */
package com.ralbetec.jalnoren.verify.activity.multi.inland;

import com.ralbetec.jalnoren.verify.R;
import com.ralbetec.jalnoren.verify.activity.multi.MultiVerifyActivity;

/** The arithmetic verify in its other layout: the question beside the answers. */
public class InLandMultiVerifyActivity extends MultiVerifyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.verify_multi_inland;
    }
}
