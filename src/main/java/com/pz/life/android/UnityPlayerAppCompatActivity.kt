package com.pz.life.android

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.unity3d.player.UnityPlayer

/**
 * Hosts the Unity player as the content view, with the splash laid over it until
 * SplashScreenPlugin.finish hides it.
 */
open class UnityPlayerAppCompatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The player is the content view's first child, which UnityPlugin.rootView relies on.
        val unityPlayer = UnityPlayer(this)
        setContentView(unityPlayer)
        layoutInflater.inflate(R.layout.splash, findViewById<ViewGroup>(android.R.id.content))
        unityPlayer.requestFocus()
    }
}
