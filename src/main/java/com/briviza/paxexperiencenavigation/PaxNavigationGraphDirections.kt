/*
 * Builds the navigation action for the global main-fragment route. The companion factory wraps a
 * `FullScreenCardArgumentBundle` in a private `NavDirections` implementation. That object reports
 * the action id and, on request, packs the bundle into an Android `Bundle`. It stores the bundle
 * as Parcelable if the type implements Parcelable, otherwise as Serializable, and throws if it is
 * neither.
 */
package com.briviza.paxexperiencenavigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briviza.paxexperiencenavigation.ui.fullscreencard.FullScreenCardArgumentBundle
import java.io.Serializable

/**
 * The private constructor means callers reach the action only through the companion factory.
 */
class PaxNavigationGraphDirections private constructor() {
  private data class ActionGlobalMainFragment(
    public val argumentBundle: FullScreenCardArgumentBundle
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_mainFragment

    /**
     * The casts are checked only at runtime by the `isAssignableFrom` tests below.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(FullScreenCardArgumentBundle::class.java)) {
          // The key "argumentBundle" is the name under which the destination reads this argument.
          result.putParcelable("argumentBundle", this.argumentBundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FullScreenCardArgumentBundle::class.java)) {
          result.putSerializable("argumentBundle", this.argumentBundle as Serializable)
        } else {
          // Thrown when `getArguments()` is called, not when the action is created.
          throw UnsupportedOperationException(FullScreenCardArgumentBundle::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    public fun actionGlobalMainFragment(argumentBundle: FullScreenCardArgumentBundle): NavDirections
        = ActionGlobalMainFragment(argumentBundle)
  }
}
