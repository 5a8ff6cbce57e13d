/*
 * Turns a screenshot request into a global action on the service passed in and returns what
 * performGlobalAction reports. The constructor keeps no context, so the service must be supplied
 * on every call.
 */
package com.talvelor.Controllers;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.Build;

import com.talvelor.services.MAccessibilityService;

public class ScreenShotController {

    public ScreenShotController(Context context) {
    }

    /**
     * The accessibility service takes the screenshot; below API 28 it can't.
     */
    public boolean takeScreenShot(MAccessibilityService service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
        }
        return false;
    }
}
