/*
 * Creates the view models whose constructor takes a Context and a LifecycleOwner (the places
 * picker's PlacesPickerViewModel), so ViewModelProvider can keep them across configuration changes.
 */
package common

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val context: Context, private val lifecycleOwner: LifecycleOwner) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(Context::class.java, LifecycleOwner::class.java).newInstance(context, lifecycleOwner)
}
