/*
 * Checks that launching RunnerActivity fills its three static fields, with a handler on the main
 * looper and Amazon billing, and that the package name is com.dravinor.Shinobi.
 */
package com.dravinor.Shinobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunnerActivityTest
{
    @Test
    public void launchSetsTheActivityTheHandlerAndTheBilling()
    {
        RunnerActivity activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();

        assertSame(activity, RunnerActivity.CurrentActivity);
        assertSame(Looper.getMainLooper(), RunnerActivity.ViewHandler.getLooper());
        assertTrue(RunnerActivity.RunnerBilling instanceof AmazonBilling);
        assertEquals("com.dravinor.Shinobi", activity.getPackageName());
    }
}
