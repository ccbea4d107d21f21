// Stand-ins for androidx.fragment (its Fragment hides getEnterTransitionCallback()) and its
// renamed classes.
package androidx.fragment.app

import android.app.SharedElementCallback

open class Fragment {
    var enterTransitionCallback: SharedElementCallback? = null
}

// An operation on its Fragment c, with the effects that it still runs.
class G0_2(val c: Fragment) {
    val running = mutableSetOf<f_2>()

    fun c(effect: f_2) {
        running.remove(effect)
    }
}

class f_2(val c: o_2)

class o_2(val a: G0_2, val o: Boolean)
