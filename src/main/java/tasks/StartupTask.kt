/*
 * Named by MainActivity's start-up (StartupTask(context).run() after AppInitializer). The first
 * commit says nothing else about it: the start-up chores are MainViewModel.loadData/initialSync,
 * so it has no work of its own.
 */
package tasks

import android.content.Context

class StartupTask(private val context: Context) : Runnable {

    override fun run() {
    }
}
