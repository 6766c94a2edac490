/*
 * Named by MainActivity's start-up (AppInitializer.initialize() after the background services).
 * The first commit says nothing else about it: the start-up chores it could stand for (version,
 * device id, E2E keys, old-node clean-up, statuses) are MainViewModel.loadData/initialSync, so it
 * has no work of its own.
 */
package startup

object AppInitializer {

    @JvmStatic
    fun initialize() {
    }
}
