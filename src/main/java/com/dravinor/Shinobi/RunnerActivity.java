package com.dravinor.Shinobi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

// The engine's activity: the engine draws the game, the store and the extensions reach the app through it.
public class RunnerActivity extends Activity
{
    public static RunnerActivity CurrentActivity;
    public static Handler ViewHandler;
    public static IRunnerBilling RunnerBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CurrentActivity = this;
        ViewHandler = new Handler(Looper.getMainLooper());
        RunnerBilling = new AmazonBilling(this);
    }

    @Override
    protected void onDestroy()
    {
        RunnerBilling.Destroy();
        super.onDestroy();
    }
}
