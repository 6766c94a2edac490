/*
 * Creates the view models whose only constructor argument is the Application (MainActivity's
 * MainViewModel), so ViewModelProvider can keep them across configuration changes.
 */
package factories

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(Application::class.java).newInstance(application)
}
