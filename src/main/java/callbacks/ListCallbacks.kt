/*
 * A screen hosting the list tabs: whether it is the main screen, and its cleanup when it goes.
 */
package callbacks

interface ListCallbacks {
    fun isMainScreen(): Boolean

    fun cleanUp()
}
