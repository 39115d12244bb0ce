/*
 * Wraps activity launches, plain or for a result, so each one plays the left_in and left_out slide
 * animations instead of the default transition.
 */
package com.veldania.ui.help;

import android.app.Activity;
import android.content.Intent;

import com.veldania.igupwyw.R;

public class IntentHelper
{
    public static void startActivityWithAnim(Activity ctx, Intent intent)
    {
        ctx.startActivity(intent);
        // Placed right after the start call so the override applies to that launch.
        ctx.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
    
    public static void startActivityForResultWithAnim(Activity ctx,
            Intent intent, int requestCode)
    {
        ctx.startActivityForResult(intent,requestCode);
        ctx.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
