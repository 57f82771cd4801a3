package com.pz.life.android

import android.app.Application
import android.content.Context
import android.widget.FrameLayout
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

import com.unity3d.player.UnityPlayer

/**
 * Base class for Unity plugins that need access to the current activity context or lifecycle scope.
 */
abstract class UnityPlugin {

    /**
     * Returns the current activity running from UnityPlayer.
     *
     * @return The current activity of type AppCompatActivity.
     */
    protected val activity: AppCompatActivity get() = UnityPlayer.currentActivity as AppCompatActivity

    /**
     * Returns the application of the current activity.
     *
     * @return The Application object associated with the current activity.
     */
    protected val application: Application get() = activity.application

    /**
     * Returns the current activity as a context.
     */
    protected val context: Context get() = activity

    /**
     * Returns the lifecycle scope of the current activity.
     *
     * @return The LifecycleCoroutineScope associated with the current activity.
     */
    protected val lifecycleScope: LifecycleCoroutineScope get() = activity.lifecycleScope

    /**
     * Returns the first child of the activity's content view.
     */
    protected val rootView: FrameLayout
        get() = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as FrameLayout
}
