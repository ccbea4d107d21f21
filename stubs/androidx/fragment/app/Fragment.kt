// Stand-ins for androidx.fragment (its Fragment hides getEnterTransitionCallback()) and the
// internal classes of its special effects.
package androidx.fragment.app

import android.app.SharedElementCallback

open class Fragment {
    var enterTransitionCallback: SharedElementCallback? = null
}

// An operation on its fragment, with the effects that it still runs.
class Operation(val fragment: Fragment) {
    val running = mutableSetOf<AnimationEffect>()

    fun completeEffect(effect: AnimationEffect) {
        running.remove(effect)
    }
}

class AnimationEffect(val animationInfo: AnimationInfo)

class AnimationInfo(val operation: Operation)

class TransitionInfo(val isPop: Boolean)
