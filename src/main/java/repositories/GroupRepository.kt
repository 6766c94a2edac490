package repositories

/** The network service's name for the group store: app.status.GroupManager. */
typealias GroupRepository = app.status.GroupManager
